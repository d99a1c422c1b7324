/*
 * Holder for a temporary text message row: the constructor inflates the fixed layout and finds its
 * single text view, and bindData copies the message text into it.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.R;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMTempTextMessage;

/**
 * 临时消息的holder
 */
public class LCIMChatTempTextItemHolder extends LCIMCommonViewHolder {

    private TextView mTextView;

    public LCIMChatTempTextItemHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.lcim_chat_item_temp_message_layout);
        mTextView = (TextView) itemView.findViewById(R.id.id_text);
    }

    @Override
    public void bindData(Object data) {
        // Other AVIMMessage subtypes leave the previous text in place, and an object that is not
        // an AVIMMessage throws ClassCastException here.
        AVIMMessage iMTypedMessage = (AVIMMessage) data;
        if (iMTypedMessage instanceof AVIMTempTextMessage) {
            AVIMTempTextMessage textMessage = (AVIMTempTextMessage) iMTypedMessage;
            mTextView.setText(textMessage.getText());
        }
    }
}
