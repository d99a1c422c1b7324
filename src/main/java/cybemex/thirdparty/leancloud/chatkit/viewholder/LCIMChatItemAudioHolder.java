/*
 * Each holder puts one padded TextView into the bubble from LCIMChatItemHolder and shows the
 * message's length in it. Taps go to the shared LCIMAudioHelper, and the path comes from audioOf
 * on every tap, so the playing check and the play call use the same string.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.R;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.garteria.view.ScreenUtils;

import java.io.File;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMAudioHelper;

/**
 * A voice message: its length; a tap plays it from the sender's own file or from the server, a
 * tap while it plays stops it.
 */
public class LCIMChatItemAudioHolder extends LCIMChatItemHolder {

    protected TextView contentView;

    public LCIMChatItemAudioHolder(ChatConfig config, Context context, ViewGroup root, boolean isLeft) {
        super(config, context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        contentView = new TextView(getContext());
        // Sizes are given in dp and turned into pixels, so the bubble keeps its size across screen
        // densities.
        contentView.setMinWidth(ScreenUtils.dpToPx(80));
        contentView.setMinHeight(ScreenUtils.dpToPx(40));
        int padding = ScreenUtils.dpToPx(10);
        contentView.setPadding(padding, padding, padding, padding);
        conventLayout.addView(contentView);
        conventLayout.setBackgroundResource(isLeft ? R.drawable.chat_left_text_bg : R.drawable.chat_right_text_bg);
        contentView.setOnClickListener(v -> {
            // The message is read at tap time; a tap on anything that is not an audio message is
            // ignored.
            if (message instanceof AVIMAudioMessage) {
                String path = audioOf((AVIMAudioMessage) message);
                if (LCIMAudioHelper.getInstance().isPlaying(path)) {
                    LCIMAudioHelper.getInstance().stopPlayer();
                } else {
                    LCIMAudioHelper.getInstance().playAudio(path);
                }
            }
        });
    }

    /** The sender's own file while it is there, else the server's. */
    static String audioOf(AVIMAudioMessage message) {
        String path = message.getLocalFilePath();
        // A null path, or one whose file has been deleted, falls back to the server URL.
        return path != null && new File(path).exists() ? path : message.getFileUrl();
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (o instanceof AVIMAudioMessage) {
            // Math.round on the duration gives whole seconds: 3.6 shows as 4 and 3.4 as 3.
            contentView.setText("语音 " + Math.round(((AVIMAudioMessage) o).getDuration()) + "\"");
        }
    }
}
