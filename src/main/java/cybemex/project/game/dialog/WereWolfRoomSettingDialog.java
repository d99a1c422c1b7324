/*
 * Room settings dialog built on WereWolfBaseDialog with a single confirm button. It offers a
 * password toggle, a four-character password field mirrored into four one-character boxes, a
 * level-limit dropdown and, in high-king mode, god and wolf part dropdowns. Each dropdown keeps
 * the chosen raw value in its anchor TextView's tag and shows localized text for it. Confirm reads
 * those tags and the password, calls WereWolfRoomHelper.updateRoomConfig, hides the keyboard and
 * dismisses. The dropdowns exist only when the room config is non-null; otherwise the tags stay
 * unset and confirm sends empty strings for level, god and wolf.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garteria.Logger;
import com.garteria.view.ScreenUtils;
import com.R;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.popup.ItemListPopup;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.util.WereWolfRoomHelper;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.werewolfres.WereWolfResources;

public class WereWolfRoomSettingDialog extends WereWolfBaseDialog {

    //=================================================================
    //                       Constant
    //=================================================================

    private static final String TAG = "RoomPasswordDialog";

    //=================================================================
    //                        FIELDS
    //=================================================================

    private String password;

    /**
     * Holds the raw password; onTextChanged keeps it at four characters or fewer.
     */
    private EditText editText;

    /**
     * text1 to text4 each show one password character, filled by handleInput.
     */
    private TextView text1;

    private TextView text2;

    private TextView text3;

    private TextView text4;

    /**
     * Shown only while the password switch is on.
     */
    private View passwordContainer;

    private Switch passwordSwitch;

    private TextView spinnerLimit;

    /**
     * Null when the room config is null; every dropdown and its click listener is created only
     * inside the non-null branch.
     */
    private ItemListPopup<Integer> mLevelLimitSpinner;

    private ItemListPopup<String> mChooseGodSpinner;

    private ItemListPopup<String> mChooseWolfSpinner;

    private View limitTitle;

    private View chooseGod;

    private View chooseWolf;

    private TextView spinnerChooseGod;

    private TextView spinnerChooseWolf;

    /**
     * Fixed option codes for the god and wolf dropdowns, filled in the constructor. The chosen
     * code is both shown through getRoleText and sent unchanged on confirm.
     */
    private List<String> mChooseGodList = new ArrayList<>(0);

    private List<String> mChooseWolfList = new ArrayList<>(0);

    //=================================================================
    //                        Constructor
    //=================================================================

    public WereWolfRoomSettingDialog(WereWolfGameContext context, boolean isHideLimit) {
        super(context.getAndroidContext());
        mChooseGodList.add("YNLM");
        mChooseGodList.add("YNLS");
        mChooseWolfList.add("LLLE");
        mChooseWolfList.add("LLLW");
        View passwordView = LayoutInflater.from(context.getAndroidContext()).inflate(R.layout.layout_werewolf_room_setting, null);
        password = context.getPassword();
        this.editText = (EditText) passwordView.findViewById(R.id.editText);
        this.passwordContainer = passwordView.findViewById(R.id.password_container);
        this.passwordSwitch = (Switch) passwordView.findViewById(R.id.password_switch);
        this.text1 = (TextView) passwordView.findViewById(R.id.text1);
        this.text2 = (TextView) passwordView.findViewById(R.id.text2);
        this.text3 = (TextView) passwordView.findViewById(R.id.text3);
        this.text4 = (TextView) passwordView.findViewById(R.id.text4);
        this.limitTitle = passwordView.findViewById(R.id.level_limit);
        this.spinnerLimit = (TextView) passwordView.findViewById(R.id.level_limit_choose);
        this.chooseGod = passwordView.findViewById(R.id.choose_god);
        this.chooseWolf = passwordView.findViewById(R.id.choose_wolf);
        this.spinnerChooseGod = (TextView) passwordView.findViewById(R.id.choose_god_spinner);
        this.spinnerChooseWolf = (TextView) passwordView.findViewById(R.id.choose_wolf_spinner);
        // The level row is hidden either by this flag or by a null config below.
        if (isHideLimit) {
            limitTitle.setVisibility(View.GONE);
            spinnerLimit.setVisibility(View.GONE);
        }
        EnterRoomResult.RoomConfig config = context.getRoomConfig();
        if (config == null) {
            limitTitle.setVisibility(View.GONE);
            spinnerLimit.setVisibility(View.GONE);
        } else {
            // High-king mode shows the god and wolf rows, pre-filled from config.high_king, with
            // the raw parts in the tags. If reading them throws, the error is only printed and the
            // tags stay unset, so confirm sends empty types.
            if (WereWolfResources.isHighKingMode(context.getGameType())) {
                chooseGod.setVisibility(View.VISIBLE);
                chooseWolf.setVisibility(View.VISIBLE);
                spinnerChooseGod.setVisibility(View.VISIBLE);
                spinnerChooseWolf.setVisibility(View.VISIBLE);
                try {
                    String werewolfParts = config.high_king.werewolf_parts;
                    String peopleParts = config.high_king.people_parts;
                    spinnerChooseWolf.setText(WereWolfStringUtils.getRoleText(werewolfParts));
                    spinnerChooseGod.setText(WereWolfStringUtils.getRoleText(peopleParts));
                    spinnerChooseWolf.setTag(werewolfParts);
                    spinnerChooseGod.setTag(peopleParts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Outside high-king mode the rows are hidden and their tags are never set, so
                // confirm sends empty god and wolf types.
                chooseGod.setVisibility(View.GONE);
                chooseWolf.setVisibility(View.GONE);
                spinnerChooseGod.setVisibility(View.GONE);
                spinnerChooseWolf.setVisibility(View.GONE);

            }

            // The level popup lists config.level_limitations. A pick stores the Integer as a
            // string in spinnerLimit's tag and shows its getLevelLimit text.
            mLevelLimitSpinner = new ItemListPopup<>(context.getAndroidContext(),
                    config.level_limitations, (parent, clicked, position, id) -> {
                mLevelLimitSpinner.dismiss();
                spinnerLimit.setTag(config.level_limitations.get(position).toString());
                spinnerLimit.setText(MessageUtils.getLevelLimit(config.level_limitations.get(position).toString()));
            }, (value, itemView) -> itemView.setText(MessageUtils.getLevelLimit(value.toString())));
            mChooseGodSpinner = new ItemListPopup<>(context.getAndroidContext(),
                    mChooseGodList, (parent, clicked, position, id) -> {
                mChooseGodSpinner.dismiss();
                spinnerChooseGod.setTag(mChooseGodList.get(position));
                spinnerChooseGod.setText(WereWolfStringUtils.getRoleText(mChooseGodList.get(position)));
            }, (value, itemView) -> itemView.setText(WereWolfStringUtils.getRoleText(value)));
            mChooseWolfSpinner = new ItemListPopup<>(context.getAndroidContext(),
                    mChooseWolfList, (parent, clicked, position, id) -> {
                mChooseWolfSpinner.dismiss();
                spinnerChooseWolf.setTag(mChooseWolfList.get(position));
                spinnerChooseWolf.setText(WereWolfStringUtils.getRoleText(mChooseWolfList.get(position)));
            }, (value, itemView) -> itemView.setText(WereWolfStringUtils.getRoleText(value)));

            initSpinnerSkin(mChooseGodSpinner);
            initSpinnerSkin(mChooseWolfSpinner);
            initSpinnerSkin(mLevelLimitSpinner);
            // Each popup is sized to its anchor's width and shown 20 px up, so it overlaps the
            // anchor's bottom edge.
            spinnerChooseGod.setOnClickListener((_view) -> {
                mChooseGodSpinner.setWidth(spinnerChooseGod.getWidth());
                mChooseGodSpinner.showAsDropDown(spinnerChooseGod, 0, -20);
            });

            spinnerChooseWolf.setOnClickListener((_view) -> {
                mChooseWolfSpinner.setWidth(spinnerChooseWolf.getWidth());
                mChooseWolfSpinner.showAsDropDown(spinnerChooseWolf, 0, -20);
            });

            spinnerLimit.setOnClickListener((_view) -> {
                mLevelLimitSpinner.setWidth(spinnerLimit.getWidth());
                mLevelLimitSpinner.showAsDropDown(spinnerLimit, 0, -20);
            });

            // The initial limit is "0" when the level equals min_level, and the level itself
            // otherwise. For example, level 10 with min_level 10 gives "0", and level 15 gives
            // "15". runSafely guards these calls.
            Utils.runSafely(() -> {
                String showLimit = "0";
                if (config.level != config.min_level) {
                    showLimit = Integer.toString(config.level);
                }
                spinnerLimit.setText(MessageUtils.getLevelLimit(showLimit));
                spinnerLimit.setTag(showLimit);
            });
        }
        initEditText(editText);
        setTitle(MessageUtils.getString(R.string.setting));
        setDialogContentView(passwordView);
        // Button type 0 is the single-button layout reached through getOneButton below.
        setButtonType(0);

        // Null or empty tags become "". The password comes straight from editText; turning the
        // switch off clears that text, so an empty password is sent then.
        getOneButton().setOnClickListener((_view) -> {
            String newPassword = editText.getText().toString();
            String level = (String) spinnerLimit.getTag();
            String minLevelStr = "";
            if (!TextUtils.isEmpty(level)) {
                minLevelStr = level;
            }

            String chooseGodStr = (String) spinnerChooseGod.getTag();
            String chooseWolfStr = (String) spinnerChooseWolf.getTag();
            String godType = "";
            String wolfType = "";
            if (!TextUtils.isEmpty(chooseGodStr)) {
                godType = chooseGodStr;
            }
            if (!TextUtils.isEmpty(chooseWolfStr)) {
                wolfType = chooseWolfStr;
            }

            // isCanCutSpeak is passed through from the context unchanged.
            WereWolfRoomHelper.updateRoomConfig(minLevelStr, newPassword, context.isCanCutSpeak(), godType, wolfType);

            // Hiding the keyboard is wrapped in try, so a failure there still lets the dialog
            // dismiss.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.dismiss();

        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Text longer than four characters is cut to its first four, and the cursor is
            // restored clamped to the new length. For example, a fifth character typed at the end
            // with the cursor at 5 leaves four characters with the cursor at 4. The setText call
            // re-enters this watcher with the four-character text, which then fills the boxes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String textStr = s.toString();
                    Editable text = editText.getText();
                    if (textStr.length() > 4) {
                        int markPosition = Selection.getSelectionEnd(text);
                        textStr = text.toString().substring(0, 4);
                        editText.setText(textStr);
                        text = editText.getText();
                        // new string length
                        int newLength = text.length();
                        if (markPosition > newLength) {
                            markPosition = newLength;
                        }
                        Selection.setSelection(text, markPosition);
                    }
                    handleInput(textStr);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug(TAG, "afterTextChanged: ");
            }
        });

        // Toggling in either direction clears both the field and the boxes, so any typed password
        // is discarded.
        passwordSwitch.setOnCheckedChangeListener((btn, isChecked) -> {
            if (isChecked) {
                passwordSwitch.setChecked(true);
                passwordContainer.setVisibility(View.VISIBLE);
            } else {
                passwordSwitch.setChecked(false);
                passwordContainer.setVisibility(View.GONE);
            }
            handleInput("");
            editText.setText("");
        });

        // Tapping the boxes area focuses the hidden-behind-boxes field and toggles the soft
        // keyboard.
        passwordContainer.setOnClickListener((_btn) -> {
            editText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        });

        // The initial state comes from the context password. setChecked may fire the switch
        // listener above, which clears the field, so the password is written after it.
        if (TextUtils.isEmpty(password)) {
            editText.setText("");
            passwordSwitch.setChecked(false);
            passwordContainer.setVisibility(View.GONE);
            handleInput("");
        } else {
            passwordSwitch.setChecked(true);
            passwordContainer.setVisibility(View.VISIBLE);
            handleInput(password);
            editText.setText(password);
        }

        editText.requestFocus();
    }


    /**
     * Applies the shared background, divider and highlight colour to each dropdown.
     */
    private void initSpinnerSkin(ItemListPopup settingsSpinner) {
        settingsSpinner.setListBackground(R.drawable.drawable_werewolf_setting_drop_bg);
        settingsSpinner.setDivider(ScreenUtils.dpToPx(2.0F), R.color.werewolf_game_room_setting_drop_item);
        settingsSpinner.setHighlightColor("#7a6afb");
    }

    private void clearInput() {
        text1.setText("");
        text2.setText("");
        text3.setText("");
        text4.setText("");
    }

    /**
     * Fills one box per character. A text shorter than four makes substring throw at the first
     * missing index, and that exception is caught. For example, "12" fills text1 and text2, and
     * text3 and text4 stay empty from clearInput.
     */
    private void handleInputInner(String textStr) {
        try {
            text1.setText(textStr.substring(0, 1));
            text2.setText(textStr.substring(1, 2));
            text3.setText(textStr.substring(2, 3));
            text4.setText(textStr.substring(3, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always clears first, so null or empty input leaves all boxes blank. Longer input is cut to
     * four characters.
     */
    private void handleInput(String textStr) {
        clearInput();
        if (!TextUtils.isEmpty(textStr)) {
            if (textStr.length() > 4) {
                textStr = textStr.substring(0, 4);
                handleInputInner(textStr);
            } else {
                handleInputInner(textStr);
            }
        }
    }

    /**
     * Returning false from onCreateActionMode stops the selection action mode from starting.
     * Together with disabling long click, this blocks copy and paste in the password field.
     */
    private void initEditText(EditText editText) {
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        };

        editText.setCustomSelectionActionModeCallback(callback);
        editText.setLongClickable(false);
    }
}
