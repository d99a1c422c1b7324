/*
 * Both the click handler and bindData ask localFile whether the sender's copy still exists, so the
 * shown picture and the full-screen one come from the same source. bindData hands the loader
 * either a file URI or the server URL. A tap passes LCIMImageActivity both the local path, which
 * may be null, and the URL.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import java.io.File;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.activity.LCIMImageActivity;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMConstants;

/**
 * An image message: the picture, from the sender's own file or from the server; a tap shows it
 * full screen.
 */
public class LCIMChatItemImageHolder extends LCIMChatItemHolder {

    protected ImageView contentView;

    public LCIMChatItemImageHolder(ChatConfig config, Context context, ViewGroup root, boolean isLeft) {
        super(config, context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        // A 120 dp square, the same size bindData asks the loader for, so the picture is decoded
        // at the size it is shown.
        int size = ScreenUtils.dpToPx(120);
        contentView = new ImageView(getContext());
        conventLayout.addView(contentView, new ViewGroup.LayoutParams(size, size));
        contentView.setOnClickListener(v -> {
            if (message instanceof AVIMImageMessage) {
                AVIMImageMessage imageMessage = (AVIMImageMessage) message;
                Intent intent = new Intent(getContext(), LCIMImageActivity.class);
                // May be null when no local file is there; the URL is always passed, so the
                // activity has something to show either way.
                intent.putExtra(LCIMConstants.IMAGE_LOCAL_PATH, localFile(imageMessage));
                intent.putExtra(LCIMConstants.IMAGE_URL, imageMessage.getFileUrl());
                getContext().startActivity(intent);
            }
        });
    }

    /** The sender's own file while it is there, else null (the picture comes from the server). */
    static String localFile(AVIMImageMessage message) {
        String path = message.getLocalFilePath();
        // Unlike the audio holder, an empty path also counts as no file, and the fallback is null
        // rather than the URL, which leaves the choice to the caller.
        return !TextUtils.isEmpty(path) && new File(path).exists() ? path : null;
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (o instanceof AVIMImageMessage) {
            AVIMImageMessage imageMessage = (AVIMImageMessage) o;
            String path = localFile(imageMessage);
            int size = ScreenUtils.dpToPx(120);
            ImageLoader.load(getContext(), path != null ? Uri.fromFile(new File(path)).toString() : imageMessage.getFileUrl(),
                    contentView, size, size);
        }
    }
}
