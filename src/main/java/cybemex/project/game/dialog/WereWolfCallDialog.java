/*
 * Form for publishing a room call. The user types a title and picks one of four category radio
 * buttons, and a condition line can show the required level and cost from the export config. On
 * confirm, doCall checks the input locally, then fetches the user's info to check level and
 * balance, then sends the call over the room socket. On success the call is reported and the
 * dialog closes; on failure the error is shown as a toast and reported. isRequesting ignores
 * further confirm taps while either request is in flight.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.R;
import com.utils.IoUtils;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import cybemex.project.common.api.AppInfo;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfCallDialog extends WereWolfBaseDialog implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "WereWolfCallDialog";

    private Context mContext;

    private EditText txtTitle;
    private TextView callCondition;
    private Button btnSure;
    private Button btnCancel;

    /**
     * Pre-filled values from the previous call. selectType is then overwritten by radio changes
     * and holds the key that gets sent.
     */
    private String lastTitle = "";
    private String selectType = "";
    private String roomId;
    /**
     * Maps each category key to its button. The four buttons are kept mutually exclusive by hand
     * through this map, not by a RadioGroup.
     */
    private Map<String, RadioButton> mRadioButtonMap = null;
    private EnterRoomResult.ExportConfig mConfig = null;

    /**
     * True from the moment a request starts until its callback runs. While set, doCall returns at
     * once.
     */
    private boolean isRequesting = false;

    public WereWolfCallDialog(@NonNull Context context, String last, String type, EnterRoomResult.ExportConfig config) {
        super(context);
        setTitle(WereWolfStringUtils.getString(R.string.call_dialog_title));
        mContext = context;
        mConfig = config;
        lastTitle = last;
        selectType = type;
        mRadioButtonMap = new HashMap<>();
        initWindow();
        initView();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
    }

    private void clearRadio() {
        IoUtils.forEach(mRadioButtonMap, (key, value) -> {
            value.setChecked(false);
        });
    }

    /**
     * Clears every button, then gives the matching id the passed state and records its key in
     * selectType. The setChecked calls can re-enter onCheckedChanged for buttons whose state
     * changes, and the final loop decides what stays checked.
     */
    private void selectRadio(int id, boolean checked) {
        clearRadio();
        IoUtils.forEach(mRadioButtonMap, (key, value) -> {
            if (value.getId() == id) {
                value.setChecked(checked);
                selectType = key;
            } else {
                value.setChecked(false);
            }
        });
    }

    /**
     * Used for pre-fill: it checks the button whose key matches and unchecks the rest, and a key
     * with no match unchecks all. Checking fires onCheckedChanged, which sets selectType through
     * the other overload.
     */
    private void selectRadio(String key) {
        IoUtils.forEach(mRadioButtonMap, (k, v) -> {
            if (TextUtils.equals(key, k)) {
                v.setChecked(true);
            } else {
                v.setChecked(false);
            }
        });
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.layout_werewolf_call_dialog, null);
        setDialogContentView(view);
        setButtonType(WereWolfBaseDialog.TWO_BUTTON);
        btnSure = getTwoButtonRight();
        btnCancel = getTwoButtonLeft();
        // Catches any exception thrown while validating or starting the request, so a tap cannot
        // crash the dialog.
        btnSure.setOnClickListener(v -> {
            try {
                doCall();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        });

        btnCancel.setOnClickListener(v -> dismiss());

        txtTitle = (EditText) view.findViewById(R.id.call_edittext);
        callCondition = (TextView) view.findViewById(R.id.call_condition);
        callCondition.setVisibility(View.GONE);
        // The early return leaves the condition line hidden for any cost type other than "gold" or
        // "dim".
        Utils.runSafely(() -> {
            String cost = "";
            if (TextUtils.equals(mConfig.cost.type, "gold")) {
                cost = mConfig.cost.value + MessageUtils.getString(R.string.price_gold);
            } else if (TextUtils.equals(mConfig.cost.type, "dim")) {
                cost = mConfig.cost.value + MessageUtils.getString(R.string.price_dim);
            } else {
                return;
            }

            // Html.fromHtml with a mode flag exists only from API 24; older devices use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                callCondition.setText(
                        Html.fromHtml(MessageUtils.getString(R.string.werewolf_game_call_dialog_message,
                                Integer.toString(mConfig.level), cost), Html.FROM_HTML_MODE_LEGACY));
            } else {
                callCondition.setText(
                        Html.fromHtml(MessageUtils.getString(R.string.werewolf_game_call_dialog_message,
                                Integer.toString(mConfig.level), cost)));
            }

            callCondition.setVisibility(View.VISIBLE);
        });

        // These keys are the category strings passed as selectType to the socket call.
        mRadioButtonMap.put("game", (RadioButton) view.findViewById(R.id.call_type_game));
        mRadioButtonMap.put("high_level", (RadioButton) view.findViewById(R.id.call_type_high));
        mRadioButtonMap.put("joy", (RadioButton) view.findViewById(R.id.call_type_enjoy));
        mRadioButtonMap.put("language", (RadioButton) view.findViewById(R.id.call_type_language));
        IoUtils.forEach(mRadioButtonMap, (key, value) -> {
            value.setOnCheckedChangeListener(this);
        });

        if (!TextUtils.isEmpty(lastTitle)) {
            txtTitle.setText(lastTitle);
        }

        // Runs after the listeners are attached, so checking the pre-filled button also goes
        // through onCheckedChanged.
        if (!TextUtils.isEmpty(selectType)) {
            selectRadio(selectType);
        }

    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Checks run in this order: request in flight, empty title, title shorter than 4 characters
     * after trimming, no category, then the server-side level and balance check. For example, "
     * abc " trims to "abc", which has 3 characters and is rejected.
     */
    private void doCall() {
        if (isRequesting) return;

        String title = txtTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            runSafely(RunnableFactory.createMsgToastRunnable(mContext.getString(R.string.tip_content_empty)));
            return;
        } else if (title.length() < 4) {
            runSafely(RunnableFactory.createMsgToastRunnable(mContext.getString(R.string.call_title_tooshort)));
            return;
        }

        if (TextUtils.isEmpty(selectType)) {
            runSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.call_type_isempty)));
            return;
        }

        /**
         * 检查金币和等级是否等合法
         */
        isRequesting = true;
        // The flag is set before the async call and cleared first in its callback, so each early
        // return below allows another try.
        ApiManager.getUserInfo(GlobalUserState.getGlobalState().getUserId(), (r, e) -> {
            runSafely(() -> {
                isRequesting = false;
                if (e == null) {
                    // When the response has no money data, nothing is shown and the dialog stays
                    // open with the flag already cleared.
                    if (r.money != null) {
                        final long goldCoin = r.money.gold;
                        long dim = r.money.dim;
                        int costCall = mConfig.cost.value;
                        String type = mConfig.cost.type;
                        if (r.game.level < mConfig.level) {
                            runSafely(RunnableFactory.createMsgToastRunnable(MessageUtils
                                    .getString(R.string.call_dialog_level_enough)));
                            return;
                        }

                        // Gold cost is blocked only when gold is short and dim is also below
                        // cost/66 + 1, using integer division. Example: cost 100 and gold 50 need
                        // at least 2 dim (100/66 = 1, plus 1), so 1 dim is refused and 2 dim
                        // passes.
                        if (TextUtils.equals(type, "gold") && goldCoin < costCall && (dim < ((costCall / 66) + 1))) { //金币不足的条件
                            // These toasts run directly because this code already runs inside
                            // runSafely.
                            RunnableFactory.createMsgToastRunnable(MessageUtils
                                    .getString(R.string.export_call_money_error)).run();
                            return;
                        } else if (TextUtils.equals(type, "dim") && dim < costCall) {
                            RunnableFactory.createMsgToastRunnable(MessageUtils
                                    .getString(R.string.export_call_money_error)).run();
                            return;
                        }

                        // Set again for the socket send, and each of its two callbacks clears it.
                        isRequesting = true;
                        RoomSocketEngineHelper.sendExportMsgWithCallBack(title, selectType, msg -> {
                            runSafely(() -> {
                                isRequesting = false;
                                AppInfo.reportCallSuccess();
                                dismiss();
                            });
                        }, msg -> {
                            runSafely(() -> {
                                isRequesting = false;
                                RunnableFactory.createMsgToastRunnable(msg).run();
                                AppInfo.reportCallFailure();
                            });
                        });
                    }
                } else {
                    // A failed user-info request shows the error message, and the dialog stays
                    // open for another try.
                    ToastUtils.showLong(e.getMessage());
                }
            });
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        selectRadio(buttonView.getId(), isChecked);
    }

    @Override
    protected void release() {
        super.release();
    }
}
