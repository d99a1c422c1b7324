/*
 * Shows a field prefilled with the current password. On confirm it trims the text and passes it to
 * the callback only if it is empty or exactly four characters long. Any other length shows a toast
 * and keeps the dialog open. Cancel just dismisses.
 */
package cybemex.project.voice.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.EditText;

import com.R;
import com.garteria.ToastUtils;
import com.toolkit.callback.ValueCallback;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;

/**
 * Asks for a room password (4 digits, or empty for none) and hands it to the callback.
 */
public class RoomPasswordDialog extends SafeDialog {

    public RoomPasswordDialog(Activity activity, String password, ValueCallback<String> callback) {
        super(activity, R.style.radius_dialog);
        setContentView(R.layout.layout_dialog_room_password);
        EditText editText = (EditText) findViewById(R.id.et_room_password);
        editText.setText(password == null ? "" : password);
        findViewById(R.id.btn_room_password_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_room_password_sure).setOnClickListener(v -> {
            String value = editText.getText().toString().trim();
            // Length is the only check here. For example, "123" shows the toast, while "" passes
            // and means no password.
            if (!TextUtils.isEmpty(value) && value.length() != 4) {
                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_password_length));
                return;
            }
            if (callback != null) {
                callback.func(value);
            }
            dismiss();
        });
    }
}
