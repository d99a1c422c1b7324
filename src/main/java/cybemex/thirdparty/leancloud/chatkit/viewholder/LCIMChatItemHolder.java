/*
 * Binds one chat message to a row view: the time, the sender's avatar, name and sex icon, and a
 * send-status area. It also turns taps on the avatar and on the error icon into EventBus events. A
 * holder is built either for an unknown message type, where only the time view is looked up, or
 * for a left or right bubble, where initView looks up every view and installs both click
 * listeners. Sender data comes from the config's fixed user in single chat and from each message's
 * attrs in group chat. bindData must run before setHolderOption, because setHolderOption reads the
 * bound message.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMMessageResendEvent;
import cybemex.thirdparty.leancloud.chatkit.event.PersonalInfoEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMMiniGameMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMConstants;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天界面的基类
 */

public class LCIMChatItemHolder extends LCIMCommonViewHolder {
    protected ImageView avatarView;

    protected TextView timeView;
    protected TextView nameView;

    protected LinearLayout conventLayout;

    protected FrameLayout statusLayout;
    protected TextView statusView;
    protected ProgressBar progressBar;
    protected ImageView errorView;

    protected boolean isLeft;
    protected AVIMMessage message;
    /**
     * Set only by the unknown-type constructor; then every view but timeView stays null, so
     * bindData and setHolderOption skip all other work.
     */
    private boolean isUnKnown = false;
    private boolean isSingleChat = true;//是否是单聊
    /**
     * Fixed for the holder's life in single chat; in group chat it stays null until the first
     * bindData and is then replaced on each bind.
     */
    private UserData userData;
    protected ImageView sexView;

    public LCIMChatItemHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.lcim_chat_item_unkown_layout);
        // initView is not called here, so this layout gets no avatar or resend click listeners.
        isUnKnown = true;
        timeView = (TextView) itemView.findViewById(R.id.chat_unkown_time);
    }

    public LCIMChatItemHolder(ChatConfig config, Context context, ViewGroup root, boolean isLeft) {
        super(context, root, isLeft ? R.layout.lcim_chat_item_left_layout
                : R.layout.lcim_chat_item_right_layout);
        // isLeft and isSingleChat must be set before initView, which picks the left or right view
        // ids from isLeft; a subclass's overriding initView also runs at that point, before its
        // own constructor body.
        this.isLeft = isLeft;
        this.isSingleChat = config.isSingleChat;
        if (isSingleChat) {
            if (isLeft) {
                userData = config.leftUser;
            } else {
                userData = config.rightUser;
            }
        }
        initView();
    }

    public void initView() {
        if (isLeft) {
            avatarView = (ImageView) itemView.findViewById(R.id.chat_left_iv_avatar);
            timeView = (TextView) itemView.findViewById(R.id.chat_left_tv_time);
            nameView = (TextView) itemView.findViewById(R.id.chat_left_tv_name);
            conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_left_layout_content);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_left_layout_status);
            statusView = (TextView) itemView.findViewById(R.id.chat_left_tv_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_left_progressbar);
            errorView = (ImageView) itemView.findViewById(R.id.chat_left_tv_error);
            sexView = (ImageView) itemView.findViewById(R.id.chat_left_iv_sex);
        } else {
            avatarView = (ImageView) itemView.findViewById(R.id.chat_right_iv_avatar);
            timeView = (TextView) itemView.findViewById(R.id.chat_right_tv_time);
            nameView = (TextView) itemView.findViewById(R.id.chat_right_tv_name);
            conventLayout = (LinearLayout) itemView.findViewById(R.id.chat_right_layout_content);
            statusLayout = (FrameLayout) itemView.findViewById(R.id.chat_right_layout_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_right_progressbar);
            errorView = (ImageView) itemView.findViewById(R.id.chat_right_tv_error);
            statusView = (TextView) itemView.findViewById(R.id.chat_right_tv_status);
            sexView = (ImageView) itemView.findViewById(R.id.chat_right_iv_sex);
        }
        setAvatarClickEvent();
        setResendClickEvent();
    }

    @Override
    public void bindData(Object o) {
        message = (AVIMMessage) o;
        // Runs for both layouts, since timeView is looked up in each.
        timeView.setText(millisecsToDateString(message.getTimestamp()));
        if (!isUnKnown) {
            String sep = "";
            String userName = sep;
            // These defaults remain for a message type not handled below or one without attrs:
            // empty name and url, and sex 1, which draws the male icon.
            int userSex = 1;
            String userImageUrl = sep;
            String userId=sep;
            if (isSingleChat) {
                userImageUrl = userData.userImageUrl;
                userName = userData.userName;
                userSex = userData.userSex;
                userId=userData.userId;
                // The name just read from userData is replaced with an empty string, so in single
                // chat nameView is always cleared.
                userName = "";
                initUserData(userName, userImageUrl, userSex);
            } else {
                // 群聊时从消息属性中读取发送者信息
                if (message instanceof AVIMSytarexMessage) {
                    AVIMSytarexMessage mag = (AVIMSytarexMessage) message;
                    // Every branch below reads the same four attrs keys, and USER_SEX must be a
                    // numeric String. If USER_SEX is missing or is "x", parseInt throws: userId
                    // and userName keep the values already read, userImageUrl stays empty and sex
                    // stays 1. A non-String value throws ClassCastException, which is also caught.
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message instanceof AVIMTextMessage) {
                    AVIMTextMessage mag = (AVIMTextMessage) message;
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message instanceof AVIMAudioMessage) {
                    AVIMAudioMessage mag = (AVIMAudioMessage) message;
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message instanceof AVIMLocationMessage) {
                    AVIMLocationMessage mag = (AVIMLocationMessage) message;
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (message instanceof AVIMImageMessage) {
                    AVIMImageMessage mag = (AVIMImageMessage) message;
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(message instanceof AVIMGiftMessage){
                    AVIMGiftMessage mag = (AVIMGiftMessage) message;
                    try {
                        if (mag.getAttrs() != null) {
                            userId = (String) mag.getAttrs().get("USER_ID");
                            userName = (String) mag.getAttrs().get("USER_NAME");
                            userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                            userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if(message instanceof AVIMMiniGameMessage){
                        AVIMMiniGameMessage mag = (AVIMMiniGameMessage) message;
                        try {
                            if (mag.getAttrs() != null) {
                                userId = (String) mag.getAttrs().get("USER_ID");
                                userName = (String) mag.getAttrs().get("USER_NAME");
                                userSex = Integer.parseInt((String) mag.getAttrs().get("USER_SEX"));
                                userImageUrl = (String) mag.getAttrs().get("USER_ICON");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                // Rebuilt on every bind, so a later avatar tap reports the sender of the message
                // this row currently shows.
                userData = UserData.createUserData(userId,userName,userSex,userImageUrl);
                initUserData(userName, userImageUrl, userSex);
            }
            // A status with no case here leaves the status views as the previous binding set them.
            switch (message.getMessageStatus()) {
                // Only the error icon is shown, and its click listener posts a resend event for
                // this message.
                case AVIMMessageStatusFailed: {
                    statusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    break;
                }
                // The layout stays visible while all three children are hidden, leaving a slot
                // that setHolderOption can fill with the read or delivered text.
                case AVIMMessageStatusSent: {
                    statusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    break;
                }
                // None and Receipt hide the whole status area; for Receipt, setHolderOption may
                // show it again afterwards.
                case AVIMMessageStatusNone:
                case AVIMMessageStatusReceipt: {
                    statusLayout.setVisibility(View.GONE);
                    break;
                }
                case AVIMMessageStatusSending: {
                    statusLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    break;
                }
            }

        }
    }

    private void initUserData(String name, String url, int sex) {
        // An empty or null name clears the text, so a reused row does not keep the previous
        // sender's name.
        if (TextUtils.isEmpty(name)) {
            nameView.setText("");
        } else {
            nameView.setText(name);
        }
        // With an empty url no load starts and avatarView keeps its current image; otherwise the
        // url is passed to ImageLoader together with default_head.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(getContext(), url, avatarView, R.drawable.default_head);
        }
        // Only the value 1 selects the male icon; any other value, such as 0 or 2, selects the
        // female icon.
        if (sex == 1) {
            sexView.setImageResource(R.drawable.ic_male);
        } else {
            sexView.setImageResource(R.drawable.ic_female);
        }
    }

    /**
     * 只对自己已发送或已送达的消息设置时间和状态的显示
     */
    public void setHolderOption(LCIMChatHolderOption option) {
        // Returns without change for the unknown layout, a null option, left-side rows, and any
        // status other than Sent or Receipt; the status check reads message, so bindData must have
        // run first.
        if(isUnKnown){return;}
        if (option == null) {
            return;
        }
        if(isLeft){return;}
        if (!(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent == message.getMessageStatus()
                || AVIMMessage.AVIMMessageStatus.AVIMMessageStatusReceipt == message.getMessageStatus())) {
            return;
        }
        // Overrides the visibilities bindData set, so this call must come after bindData for the
        // same message.
        timeView.setVisibility(option.isShowTime() ? View.VISIBLE : View.GONE);
        statusView.setVisibility((option.isShowDelivered() || option.isShowRead()) ? View.VISIBLE : View.GONE
        );
        statusLayout.setVisibility((option.isShowDelivered() || option.isShowRead()) ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // With both flags true the label reads "已读"; with only delivered it reads "已收到". With both
        // false the status area is hidden and its text is left unchanged.
        if (option.isShowRead()) {
            statusView.setText("已读");
        } else if (option.isShowDelivered()) {
            statusView.setText("已收到");
        }
    }

    /**
     * 设置头像的点击事件
     */
    private void setAvatarClickEvent() {
        // Installed once per holder; userData is read at tap time, so the id sent is that of the
        // last bound sender.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only ActivityNotFoundException is caught and logged at info level; any other
                    // exception from building or posting the event propagates.
                    PersonalInfoEvent personalInfoEvent = new PersonalInfoEvent(getContext(), userData.userId);
                    EventBus.getDefault().post(personalInfoEvent);
                } catch (ActivityNotFoundException anfe) {
                    Log.i(LCIMConstants.LCIM_LOG_TAG, anfe.toString());
                }
            }
        });
    }

    /**
     * 设置重发按键
     */
    private void setResendClickEvent() {
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // message is read when the tap happens, so the event carries whichever message
                // this holder bound last.
                LCIMMessageResendEvent event = new LCIMMessageResendEvent();
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * 转换日期
     */
    private static String millisecsToDateString(long timeStamp) {
        // Formats with the device's default locale and time zone; the pattern has month, day, hour
        // and minute but no year.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MM-dd HH:mm");
        Date date = new Date(timeStamp);
        return dateFormat.format(date);
    }
}
