/*
 * Both rows are built in code, and every button reports through the default EventBus instead of
 * calling into the chat. Text goes out on a tap of the send button. Voice is driven by the record
 * button's touch listener: a press calls startRecord, and a release or cancel calls finishRecord.
 * The two recording methods share the recorder and recordPath fields: startRecord sets them and
 * finishRecord reads and clears them. A null recorder means no recording is running, so a release
 * without a started recording posts nothing.
 */
package cybemex.thirdparty.leancloud.chatkit.view;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;

import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarRecordEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarTextEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMLogUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMPathUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMRxPermissionHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * The input bar under a chat: a text box with a send button, and under them buttons that pick a
 * picture, take a photo, or record a voice message while held (sent when released). Each action
 * is posted as an event carrying the bar's tag (the conversation id the chat sets), so only that
 * conversation acts on it.
 */
public class LCIMInputBottomBar extends LinearLayout {

    private EditText contentEditText;
    private Button recordButton;
    /**
     * Non-null only between a successful start and the next release or cancel; finishRecord
     * returns at once while it is null.
     */
    private MediaRecorder recorder;
    /**
     * Set anew for each recording; once it ends, finishRecord either posts this path or deletes
     * the file at it.
     */
    private String recordPath;

    public LCIMInputBottomBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The two-argument form is the one Android uses when the bar is inflated from XML; both
     * constructors build the same views.
     */
    public LCIMInputBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        LinearLayout textRow = new LinearLayout(context);
        textRow.setGravity(Gravity.CENTER_VERTICAL);
        contentEditText = new EditText(context);
        contentEditText.setMaxLines(4);
        // Width 0 with weight 1 makes the text box take all the width the send button leaves.
        textRow.addView(contentEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(v -> {
            String content = contentEditText.getText().toString();
            // Only a zero-length text is held back, so spaces alone are still sent; the box is
            // cleared only after the event is posted.
            if (!TextUtils.isEmpty(content)) {
                // The tag is read at tap time, so a tag set after construction still reaches the
                // event.
                EventBus.getDefault().post(new LCIMInputBottomBarTextEvent(content, getTag()));
                contentEditText.setText("");
            }
        });
        textRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout actionRow = new LinearLayout(context);
        Button pictureButton = new Button(context);
        pictureButton.setText("图片");
        pictureButton.setOnClickListener(v -> EventBus.getDefault().post(
                new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_IMAGE_ACTION, getTag())));
        // Each of the three action buttons has weight 1, so they split the row in thirds.
        actionRow.addView(pictureButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button cameraButton = new Button(context);
        cameraButton.setText("拍照");
        cameraButton.setOnClickListener(v -> EventBus.getDefault().post(
                new LCIMInputBottomBarEvent(LCIMInputBottomBarEvent.INPUTBOTTOMBAR_CAMERA_ACTION, getTag())));
        actionRow.addView(cameraButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        recordButton = new Button(context);
        recordButton.setText("按住说话");
        // A touch listener rather than a click listener, because recording needs the press and the
        // release as separate moments.
        recordButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // ACTION_CANCEL arrives when the gesture is taken away, for example by a scrolling
                // parent; it passes false, so that recording is dropped.
                finishRecord(event.getAction() == MotionEvent.ACTION_UP);
            }
            // Consuming ACTION_DOWN is what makes Android deliver the later UP or CANCEL to this
            // view; returning false would leave the recording running.
            return true;
        });
        actionRow.addView(recordButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(actionRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Records from the microphone while the button is held; without the permission, asks for it. */
    private void startRecord() {
        RxPermissions permissions = LCIMRxPermissionHelper.IMPL().getPermissions();
        // A null helper skips the check and records straight away.
        if (permissions != null && !permissions.isGranted(Manifest.permission.RECORD_AUDIO)) {
            // Subscribing is what makes RxPermissions show the request; this press records
            // nothing, and once the permission is granted the next press does.
            permissions.request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> { });
            return;
        }
        // A fresh file for each press, named from the current time.
        recordPath = LCIMPathUtils.getRecordPathByCurrentTime(getContext());
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, then format, then encoder, then file,
            // then prepare and start; a step out of order throws IllegalStateException, which the
            // catch below handles like any other failure.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
            recordButton.setText("松开发送");
        } catch (IOException | RuntimeException e) {
            // After a failure the recorder is released and nulled, so the coming release is
            // ignored and nothing is sent.
            LCIMLogUtils.logException(e);
            recorder.release();
            recorder = null;
        }
    }

    /** Released: the recording is sent; taken away (cancelled) or empty: it is dropped. */
    private void finishRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        // The label is reset before stop, so it comes back even if stop throws.
        recordButton.setText("按住说话");
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false; // stopped before anything was recorded
        }
        recorder.release();
        // Nulling marks the bar idle, so a second UP or CANCEL for the same gesture does nothing.
        recorder = null;
        if (send) {
            EventBus.getDefault().post(new LCIMInputBottomBarRecordEvent(recordPath, getTag()));
        } else {
            // Cancelled or failed recordings leave no file behind; the result of delete is not
            // checked.
            new File(recordPath).delete();
        }
    }
}
