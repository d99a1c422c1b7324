/*
 * Lets the user turn the room password on or off and enter up to four characters. A hidden
 * EditText holds the input, and every change is cut to four characters and mirrored one character
 * each into four TextViews. The switch shows or hides the entry area and empties the input
 * whenever it flips. The starting state comes from the password passed in. Confirm sends the
 * EditText's text through RoomSocketEngineHelper.sendChangePassword, hides the keyboard and
 * dismisses.
 */
package cybemex.project.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.garteria.Logger;
import com.garteria.view.ScreenUtils;
import com.R;

import cybemex.project.common.engine.RoomSocketEngineHelper;

public class VoicePasswordDialog extends Dialog {
    private static final String TAG = "RoomPasswordDialog";
    private EditText editText;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private Switch passwordSwitch;
    private View btnSure;
    private View btnCancel;
    private View passwordContainer;
    private TextView tvSwitch;
    private TextView tvPswTip;
    private Context mContext;
    /**
     * The starting password. Empty or null starts with the switch off.
     */
    private String password;

    public VoicePasswordDialog(Context context, String password) {
        super(context, R.style.radius_dialog);
        this.mContext = context;
        this.password = password;
        init();
    }

    private void init() {
        initView();
        initWindow();
        initListener();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_password, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Back only dismisses and sends no change.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(view);
        editText = (EditText) view.findViewById(R.id.editText);
        passwordContainer = view.findViewById(R.id.password_container);
        passwordSwitch = (Switch) view.findViewById(R.id.password_switch);
        text1 = (TextView) view.findViewById(R.id.text1);
        text2 = (TextView) view.findViewById(R.id.text2);
        text3 = (TextView) view.findViewById(R.id.text3);
        text4 = (TextView) view.findViewById(R.id.text4);
        btnSure = view.findViewById(R.id.btn_sure);
        btnCancel = view.findViewById(R.id.btn_cancel);
        tvSwitch = (TextView) view.findViewById(R.id.tv_switch);
        tvPswTip = (TextView) view.findViewById(R.id.tv_psw_tip);
        initEditText(editText);
    }

    /**
     * Caps the width at 360dp only when the short side exceeds it by more than a quarter of the
     * short side, otherwise 95% of the short side.
     */
    private void initWindow() {
        int maxPx = ScreenUtils.dpToPx(360.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int mincha = (int) (ScreenUtils.getShortSide() * 0.25f);
        if (ScreenUtils.getShortSide() - maxPx > mincha) {
            lp.width = maxPx;
        } else {
            lp.width = (int) (ScreenUtils.getShortSide() * 0.95f);
        }
        getWindow().setAttributes(lp);
    }

    private void initListener() {
        // The text is sent as it is, so confirming right after switching off sends an empty
        // string. The keyboard is hidden before dismiss, while the EditText is still attached to
        // the window.
        btnSure.setOnClickListener(v -> {
            //发起密码的改变
            RoomSocketEngineHelper.sendChangePassword(editText.getText().toString());
            hideKeyboard();
            dismiss();
        });
        btnCancel.setOnClickListener(v -> {
            dismiss();
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    String tempStr = s.toString();
                    Editable text = editText.getText();

                    // Keeps only the first four characters. For example, "12345" with the cursor
                    // at 5 becomes "1234" with the cursor at 4. The setText call re-enters this
                    // listener with "1234", and that nested pass only redraws the boxes.
                    if (tempStr.length() > 4) {
                        int selEndIndex = Selection.getSelectionEnd(text);
                        String str = text.toString().substring(0, 4);
                        editText.setText(str);
                        text = editText.getText();
                        // The cursor is clamped because a selection past the end of the text is
                        // out of range for setSelection.
                        if (selEndIndex > text.length()) {
                            selEndIndex = text.length();
                        }
                        Selection.setSelection(text, selEndIndex);
                        tempStr = str;
                    }

                    handleInput(tempStr);
                    Logger.debug(TAG, "onTextChanged: " + tempStr.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug(TAG, "afterTextChanged: ");
            }
        });

        // Every flip clears the boxes and the EditText. The setChecked call inside openSwitch and
        // closeSwitch matches the current state, so it does not fire this listener again.
        passwordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                openSwitch();
            } else {
                closeSwitch();
            }
            handleInput("");
            editText.setText("");
        });

        // The boxes only display the input, so a tap on them moves focus to the hidden EditText
        // and brings up the keyboard.
        passwordContainer.setOnClickListener(v -> {
            editText.requestFocus();
            showKeyboard();
        });

        // openSwitch can fire the switch listener, which empties the input, so the password is
        // written only after it.
        if (TextUtils.isEmpty(password)) {
            closeSwitch();
            editText.setText("");
            handleInput("");
        } else {
            openSwitch();
            handleInput(password);
            editText.setText(password);
        }
        editText.requestFocus();
    }

    private void openSwitch() {
        passwordSwitch.setChecked(true);
        tvSwitch.setText(R.string.str_open_password);
        passwordContainer.setVisibility(View.VISIBLE);
        tvPswTip.setVisibility(View.VISIBLE);
    }

    /**
     * The tip uses INVISIBLE rather than GONE, so it keeps its space while hidden.
     */
    private void closeSwitch() {
        passwordSwitch.setChecked(false);
        tvSwitch.setText(R.string.str_close_psw);
        passwordContainer.setVisibility(View.GONE);
        tvPswTip.setVisibility(View.INVISIBLE);
    }

    private void clearInput() {
        text1.setText("");
        text2.setText("");
        text3.setText("");
        text4.setText("");
    }

    /**
     * Fills the boxes in order. A string shorter than four throws at the first missing index, and
     * the exception is caught. For example, "12" fills text1 and text2, then substring(2, 3)
     * throws and the last two boxes stay empty from clearInput.
     */
    private void handleInputInner(String str) {
        try {
            text1.setText(str.substring(0, 1));
            text2.setText(str.substring(1, 2));
            text3.setText(str.substring(2, 3));
            text4.setText(str.substring(3, 4));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleInput(String str) {
        // The boxes are cleared first so deleted characters disappear from them.
        clearInput();
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 4) {
                handleInputInner(str.substring(0, 4));
            } else {
                handleInputInner(str);
            }
        }
    }

    /**
     * 设置EditText为长按不复制
     */
    private void initEditText(EditText editText) {
        // Returning false from onCreateActionMode stops the selection menu from appearing.
        // Together with disabling long click, this keeps copy and paste off the field.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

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
        });
        editText.setLongClickable(false);
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard, so tapping the boxes while the keyboard is open can
        // close it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A failure here is caught and logged as a warning instead of blocking the dismiss
            // that follows.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.warn(TAG, "hide keyboard without not open it!");
            e.printStackTrace();
        }
    }
}
