package cybemex.project.voice.dialog;

import android.content.Context;
import android.widget.TextView;

import com.R;

import cybemex.project.common.dialog.SafeDialog;

/**
 * The room's settings: shows the topic and opens the title dialog, and shows whether a password
 * is set and opens the password dialog.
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
        tvTopic.setOnClickListener(v -> {
            dismiss();
            new VoiceChangeTitleDialog(mContext, topic, topicType).show();
        });
        tvPassword.setOnClickListener(v -> {
            dismiss();
            new VoicePasswordDialog(mContext, password).show();
        });
        findViewById(R.id.btn_voice_setting_close).setOnClickListener(v -> dismiss());
    }

    public void setTopic(String topic) {
        this.topic = topic == null ? "" : topic;
        tvTopic.setText(this.topic);
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType == null ? "" : topicType;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
        tvPassword.setText(this.password.isEmpty() ? R.string.str_voice_setting_no_password : R.string.str_voice_setting_has_password);
    }
}
