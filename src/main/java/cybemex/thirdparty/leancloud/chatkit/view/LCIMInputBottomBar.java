package cybemex.thirdparty.leancloud.chatkit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarTextEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The input bar under a chat: a text box with a send button, and buttons that pick a picture or
 * take a photo. Each action is posted as an event carrying the bar's tag (the conversation id the
 * chat sets), so only that conversation acts on it.
 */
public class LCIMInputBottomBar extends LinearLayout {

    private EditText contentEditText;

    public LCIMInputBottomBar(Context context) {
        super(context);
        initView(context);
    }

    public LCIMInputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button pictureButton = new Button(context);
        pictureButton.setText("图片");
        pictureButton.setOnClickListener(v -> EventBus.getDefault().post(
                new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION, getTag())));
        addView(pictureButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button cameraButton = new Button(context);
        cameraButton.setText("拍照");
        cameraButton.setOnClickListener(v -> EventBus.getDefault().post(
                new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION, getTag())));
        addView(cameraButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentEditText = new EditText(context);
        contentEditText.setMaxLines(4);
        addView(contentEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> {
            String content = contentEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                EventBus.getDefault().post(new LCIMInputBottomBarTextEvent(content, getTag()));
                contentEditText.setText("");
            }
        });
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
