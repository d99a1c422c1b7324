/*
 * Builds the settings list once, in the constructor. Each row is shown or hidden by a condition
 * read from VoiceRoomConfig at that moment, and a tap dismisses this dialog before opening the
 * next dialog or screen. The topic and password setters update the row text and the fields the
 * child dialogs are opened with; the click lambdas read those fields at tap time, so values set
 * after construction still reach them.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.R;
import com.garteria.view.ScreenUtils;
import com.datasource.GlobalUserState;
import com.quavonor.share.VoiceShareActivity;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.voice.activity.VoiceRoomBackGroundActivity;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.model.VoiceDeedShareBean;

/**
 * The room's settings, each row opening its own screen: the title and topic type, the password,
 * the room's deed (bought, or handed over by its owner; shared once bought) where the room has
 * one, the seat count and the background.
 */
public class VoiceSettingDialog extends SafeDialog {

    private Context mContext;
    private String topic = "";
    private String topicType = "";
    private String password = "";
    private TextView tvTopic;
    private TextView tvPassword;

    public VoiceSettingDialog(Context context) {
        super(context, R.style.radius_dialog);
        this.mContext = context;
        setContentView(R.layout.layout_dialog_voice_setting);
        tvTopic = (TextView) findViewById(R.id.tv_voice_setting_topic);
        tvPassword = (TextView) findViewById(R.id.tv_voice_setting_password);
        // True only for the user's own, purchased room. It decides whether the deed dialog changes
        // or applies for the deed and whether sharing is offered, and it is fixed once the dialog
        // is built.
        boolean owner = VoiceRoomConfig.isIsOwnerRoom() && VoiceRoomConfig.isIsPurchased();
        row(R.id.tv_voice_setting_topic, true, () -> new VoiceChangeTitleDialog(mContext, topic, topicType).show());
        row(R.id.tv_voice_setting_password, true, () -> new VoicePasswordDialog(mContext, password).show());
        // This row's visibility depends only on deed support.
        row(R.id.tv_voice_setting_deed, VoiceRoomConfig.isIsSupportDeed(), () -> new VoiceDeedDialog(mContext,
                owner ? VoiceDeedDialog.CHANGE_DEED : VoiceDeedDialog.APPLY_DEED).show());
        // Sharing is offered only to the owner of a purchased room. It passes the room id and
        // title plus the current user's id, name and icon as the deed extra.
        row(R.id.tv_voice_setting_deed_share, owner, () -> mContext.startActivity(new Intent(mContext, VoiceShareActivity.class)
                .putExtra(VoiceConstants.IS_FROM_DEED, true).putExtra("deed", new VoiceDeedShareBean(VoiceRoomConfig.getRoomId(),
                        VoiceRoomConfig.getRoomTitle(), GlobalUserState.getGlobalState().getUserId(),
                        GlobalUserState.getGlobalState().getUserName(), GlobalUserState.getGlobalState().getUserIcon()))));
        row(R.id.tv_voice_setting_seat, true, () -> new VoiceChangeSeatDialog(mContext).show());
        row(R.id.tv_voice_setting_background, true, () -> VoiceRoomBackGroundActivity.Companion.Launch(mContext,
                VoiceRoomConfig.getRoomId(), GlobalUserState.getGlobalState().getCurGameType()));
        findViewById(R.id.btn_voice_setting_close).setOnClickListener(v -> dismiss());
        // as wide as the other voice dialogs: 360dp, or 95% of a narrower screen
        getWindow().setLayout(Math.min(ScreenUtils.dpToPx(360), (int) (0.95f * ScreenUtils.getShortSide())),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void row(int id, boolean shown, Runnable open) {
        View row = findViewById(id);
        // GONE rather than INVISIBLE, so hidden rows take no space in the list.
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
        row.setOnClickListener(v -> {
            dismiss();
            open.run();
        });
    }

    public void setTopic(String topic) {
        // Null becomes empty, so the child dialog never receives a null topic.
        this.topic = topic == null ? "" : topic;
        tvTopic.setText(this.topic);
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType == null ? "" : topicType;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
        // Only whether a password exists is shown, never the password itself. An empty value shows
        // the no-password text.
        tvPassword.setText(this.password.isEmpty() ? R.string.str_voice_setting_no_password : R.string.str_voice_setting_has_password);
    }
}
