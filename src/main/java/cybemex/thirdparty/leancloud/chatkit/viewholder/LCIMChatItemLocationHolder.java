/*
 * Shows a location message as text inside the base chat bubble. initView adds a location layout
 * into the shared content area and wires a tap that posts the bound message as a location-click
 * event. bindData fills in the text after the base class has drawn the time, sender and status.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.R;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMLocationItemClickEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 地图Holder的实现
 */

public class LCIMChatItemLocationHolder extends LCIMChatItemHolder {
    protected TextView contentView;

    public LCIMChatItemLocationHolder(ChatConfig config, Context context, ViewGroup root, boolean isLeft) {
        super(config,context, root, isLeft);
    }

    @Override
    public void initView() {
        // Must run first so conventLayout is found and the base click listeners are set; this
        // whole method runs from the base constructor, before this class's constructor body.
        super.initView();
        View layout=View.inflate(getContext(), R.layout.lcim_chat_item_location, null);
        conventLayout.addView(layout);
        contentView = (TextView) itemView.findViewById(R.id.locationView);
        // isLeft is already assigned here, because the base constructor sets it before calling
        // initView.
        conventLayout.setBackgroundResource(isLeft ? R.drawable.chat_left_text_bg : R.drawable.chat_right_text_bg);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LCIMLocationItemClickEvent event = new LCIMLocationItemClickEvent();
                // Uses the inherited message field at tap time, so the event carries the message
                // most recently bound.
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        AVIMMessage message = (AVIMMessage) o;
        // For any other message type the text keeps whatever the previous binding left.
        if (message instanceof AVIMLocationMessage) {
            AVIMLocationMessage locationMessage = (AVIMLocationMessage) message;
            contentView.setText(locationMessage.getText());
        }
    }
}
