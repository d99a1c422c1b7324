/*
 * Renders one chat bubble for a plain text message, a custom invite-capable message or a gift
 * message, on the left or right side. initView inflates the side-specific layout into
 * conventLayout and looks up three sections: plain text, room invite and gift. bindData then casts
 * the bound object to AVIMMessage, picks a branch by its runtime type, and shows at most one
 * section, restyling it from the message attributes. Holders are reused for different messages, so
 * the branches set visibility, backgrounds and the click listener again rather than relying on
 * earlier state. Tapping an invite posts a SytarexRoomEvent on the default EventBus.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.R;
import com.datasource.GlobalUserState;

import java.util.Map;

import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.utils.MessageUtils;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.event.SytarexRoomEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 显示文本消息
 */
public class LCIMChatItemTextHolder extends LCIMChatItemHolder {

    /**
     * Shows the message body; hidden whenever the invite or gift section is shown.
     */
    protected TextView contentView;
    //邀请模块UI
    private View inviteContainer;
    private TextView inviteRoomId;
    private TextView inviteRoomPassword;
    private ImageView ivIcon;
    private TextView tvTitle;
    /**
     * Root of the inflated bubble layout; its background is swapped per message type, so each bind
     * must set it again.
     */
    private View mContentView;
    //送礼物模块UI
    private View giftContainer;
    private ImageView giftIv;
    private TextView giftName;
    private TextView giftPopular;
    private TextView giftRebate;


    /**
     * Set only by the two-argument constructor; when true, bindData does nothing beyond the
     * superclass bind.
     */
    private boolean isUnKnown = false;

    /**
     * Holder without a ChatConfig or side; it is marked unknown, so none of the view fields below
     * are used when binding.
     */
    public LCIMChatItemTextHolder(Context context, ViewGroup root) {
        super(context, root);
        this.isUnKnown = true;
    }

    public LCIMChatItemTextHolder(ChatConfig chatConfig, Context context, ViewGroup root, boolean isLeft) {
        super(chatConfig, context, root, isLeft);
    }

    @Override
    public void initView() {
        super.initView();
        // Both branches inflate different layouts and look up different IDs for the same fields,
        // so any view added to one side must also be looked up in the other.
        if (isLeft) {
            mContentView = View.inflate(getContext(), R.layout.lcim_chat_item_left_text_layout, null);
            // The lookups below search itemView, so they rely on mContentView being attached
            // first.
            conventLayout.addView(mContentView);
            contentView = (TextView) itemView.findViewById(R.id.chat_left_text_tv_content);
            inviteContainer = itemView.findViewById(R.id.chat_left_text_invite);
            inviteRoomId = (TextView) itemView.findViewById(R.id.chat_left_text_invite_roomid);
            inviteRoomPassword = (TextView) itemView.findViewById(R.id.chat_left_text_invite_roompw);
            giftContainer = itemView.findViewById(R.id.chat_left_gift_container);
            giftIv = (ImageView) itemView.findViewById(R.id.chat_left_gift_iv);
            giftName = (TextView) itemView.findViewById(R.id.chat_left_gift_text);
            ivIcon = (ImageView) itemView.findViewById(R.id.chat_left_text_invite_iv);
            tvTitle = (TextView) itemView.findViewById(R.id.chat_left_text_invite_title);
            giftPopular = (TextView) itemView.findViewById(R.id.chat_left_gift_popular);
            giftRebate = (TextView) itemView.findViewById(R.id.chat_left_gift_rebate);

        } else {
            mContentView = View.inflate(getContext(), R.layout.lcim_chat_item_right_text_layout, null);
            conventLayout.addView(mContentView);
            contentView = (TextView) itemView.findViewById(R.id.chat_right_text_tv_content);
            inviteContainer = itemView.findViewById(R.id.chat_right_text_invite);
            inviteRoomId = (TextView) itemView.findViewById(R.id.chat_right_text_invite_roomid);
            inviteRoomPassword = (TextView) itemView.findViewById(R.id.chat_right_text_invite_roompw);
            giftContainer = itemView.findViewById(R.id.chat_right_gift_container);
            giftIv = (ImageView) itemView.findViewById(R.id.chat_right_gift_iv);
            giftName = (TextView) itemView.findViewById(R.id.chat_right_gift_text);
            ivIcon = (ImageView) itemView.findViewById(R.id.chat_right_text_invite_iv);
            tvTitle = (TextView) itemView.findViewById(R.id.chat_right_text_invite_title);
            giftPopular = (TextView) itemView.findViewById(R.id.chat_right_gift_popular);
            giftRebate = (TextView) itemView.findViewById(R.id.chat_right_gift_rebate);
        }
    }

    @Override
    public void bindData(Object o) {
        super.bindData(o);
        if (!isUnKnown) {
            if (isLeft) {
                // Resets the default bubble background, because an earlier bind of this recycled
                // holder may have left an invite background on it.
                mContentView.setBackgroundResource(R.drawable.chat_left_text_bg);
            } else {
                mContentView.setBackgroundResource(R.drawable.chat_right_text_bg);
            }
            AVIMMessage iMTypedMessage = (AVIMMessage) o;
            if (iMTypedMessage instanceof AVIMTextMessage) {
                // All three sections are set explicitly, because a reused holder may still show
                // the invite or gift section from its last message.
                inviteContainer.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                giftContainer.setVisibility(View.GONE);
                AVIMTextMessage textMessage = (AVIMTextMessage) iMTypedMessage;
                contentView.setText(textMessage.getText());
            } else if (iMTypedMessage instanceof AVIMSytarexMessage) {
                AVIMSytarexMessage sytarexMessage = (AVIMSytarexMessage) iMTypedMessage;
                contentView.setVisibility(View.VISIBLE);
                inviteContainer.setVisibility(View.GONE);
                giftContainer.setVisibility(View.GONE);
                contentView.setText(sytarexMessage.getText());
                // Without attributes, or without ROOM_ID, the message stays a plain text bubble.
                Map<String, Object> attrs = sytarexMessage.getAttrs();
                if (attrs != null) {
                    if (attrs.containsKey("ROOM_ID")) {
                        inviteContainer.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        giftContainer.setVisibility(View.GONE);
                        // Any exception while building the invite, such as a null attribute value
                        // reaching toString, lands in the catch below, which falls back to showing
                        // the plain text.
                        try {
                            Log.i("LeanCloudChatHelper", "bindData: " + attrs.get("ROOM_ID"));
                            contentView.setVisibility(View.GONE);
                            inviteContainer.setVisibility(View.VISIBLE);

                            // The room ID is appended to a localized label; a missing value would
                            // print as "null", since containsKey was checked but not the value.
                            inviteRoomId.setText(MessageUtils.getString(R.string.str_room_id) + attrs.get("ROOM_ID"));
                            if (attrs.containsKey("ROOM_PASSWORD")) {
                                Log.i("LeanCloudChatHelper", "bindData: room password present");
                                inviteRoomPassword.setVisibility(View.VISIBLE);
                                // An empty password keeps the row hidden; the text is still set
                                // below but not shown.
                                if (TextUtils.isEmpty(attrs.get("ROOM_PASSWORD").toString())) {
                                    inviteRoomPassword.setVisibility(View.GONE);
                                }
                                inviteRoomPassword.setText(MessageUtils.getString(R.string.str_room_psw) + attrs.get("ROOM_PASSWORD"));
                            } else {
                                inviteRoomPassword.setVisibility(View.GONE);
                            }
                            // Clears any handler left from a previous bind; a listener is set
                            // again only when GAME_TYPE is present.
                            inviteContainer.setOnClickListener(null);
                            if (attrs.containsKey("GAME_TYPE")) {
                                String gameType = attrs.get("GAME_TYPE").toString();
                                Log.i("LeanCloudChatHelper", "bindData: " + gameType);
                                // "audio" and "privacy" share the voice-share background, colours
                                // and a 50x50 dp icon; they differ only in title. Any other game
                                // type gets the default bubble, side colours and a 45x35 dp invite
                                // icon.
                                if (TextUtils.equals(gameType, "audio")) {
                                    if (isLeft) {
                                        mContentView.setBackgroundResource(R.drawable.voice_share_left_bob);
                                    } else {
                                        mContentView.setBackgroundResource(R.drawable.voice_share_right_bob);
                                    }
                                    // cType stays empty when child_type is absent or its toString
                                    // fails, so the title is still formatted with an empty
                                    // argument.
                                    String cType = "";
                                    Object childType = attrs.get("child_type");
                                    if (childType != null) {
                                        try {
                                            cType = childType.toString();
                                        } catch (Exception e) {
                                            Log.i("LeanCloudChatHelper", "error: " + e.getMessage());
                                        }
                                    }
                                    tvTitle.setText(MessageUtils.getString(R.string.str_voice_invite_title, cType));
                                    tvTitle.setTextColor(getContext().getResources().getColor(R.color.voice_share_pur));
                                    inviteRoomId.setTextColor(getContext().getResources().getColor(R.color.voice_share_gray));
                                    inviteRoomPassword.setTextColor(getContext().getResources().getColor(R.color.voice_share_gray));
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F));
                                    ivIcon.setLayoutParams(layoutParams);
                                    ivIcon.setImageResource(R.drawable.share_voice_logo);
                                } else if (TextUtils.equals(gameType, "privacy")) {
                                    if (isLeft) {
                                        mContentView.setBackgroundResource(R.drawable.voice_share_left_bob);
                                    } else {
                                        mContentView.setBackgroundResource(R.drawable.voice_share_right_bob);
                                    }
                                    tvTitle.setText(MessageUtils.getString(R.string.str_private_room_chat_sytarex_title));
                                    tvTitle.setTextColor(getContext().getResources().getColor(R.color.voice_share_pur));
                                    inviteRoomId.setTextColor(getContext().getResources().getColor(R.color.voice_share_gray));
                                    inviteRoomPassword.setTextColor(getContext().getResources().getColor(R.color.voice_share_gray));
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(50.0F));
                                    ivIcon.setLayoutParams(layoutParams);
                                    ivIcon.setImageResource(R.drawable.share_voice_logo);
                                } else {
                                    // Colours are set per side here because the audio and privacy
                                    // branches may have changed them on an earlier bind.
                                    if (isLeft) {
                                        mContentView.setBackgroundResource(R.drawable.chat_left_text_bg);
                                        tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_lcim_left));
                                        inviteRoomId.setTextColor(getContext().getResources().getColor(R.color.color_lcim_left));
                                        inviteRoomPassword.setTextColor(getContext().getResources().getColor(R.color.color_lcim_left));
                                    } else {
                                        mContentView.setBackgroundResource(R.drawable.chat_right_text_bg);
                                        tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_lcim_right));
                                        inviteRoomId.setTextColor(getContext().getResources().getColor(R.color.color_lcim_right));
                                        inviteRoomPassword.setTextColor(getContext().getResources().getColor(R.color.color_lcim_right));
                                    }
                                    tvTitle.setText(R.string.str_game_invite);
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(45.0F), ScreenUtils.dpToPx(35.0F));
                                    ivIcon.setLayoutParams(layoutParams);
                                    ivIcon.setImageResource(R.drawable.chat_invite);
                                }
                                // The listener reads the captured attrs map at click time;
                                // GAME_TYPE is known to be present, since the listener is only set
                                // inside that check.
                                inviteContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // While the user is already gaming, the tap only shows a
                                        // toast and no event is posted.
                                        if (GlobalUserState.getGlobalState().isGaming()) {
                                            ToastUtils.showLong(MessageUtils.getString(R.string.mini_game_enter_error));
                                        } else {
                                            try {
                                                // Without ROOM_PASSWORD an empty string is sent as
                                                // the password.
                                                if (attrs.containsKey("ROOM_PASSWORD")) {
                                                    EventBus.getDefault().post(new SytarexRoomEvent(attrs.get("ROOM_ID").toString(), attrs.get("ROOM_PASSWORD").toString(), attrs.get("GAME_TYPE").toString()));
                                                } else {
                                                    EventBus.getDefault().post(new SytarexRoomEvent(attrs.get("ROOM_ID").toString(), "", attrs.get("GAME_TYPE").toString()));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fallback restores the plain text view; the gift section was already
                            // hidden before the try.
                            contentView.setVisibility(View.VISIBLE);
                            inviteContainer.setVisibility(View.GONE);
                        }
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        inviteContainer.setVisibility(View.GONE);
                    }
                }
            } else if (iMTypedMessage instanceof AVIMGiftMessage) {
                AVIMGiftMessage giftMessage = (AVIMGiftMessage) iMTypedMessage;
                inviteContainer.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                giftContainer.setVisibility(View.VISIBLE);
                Map<String, Object> giftAttrs = giftMessage.getAttrs();
                // A gift message without GIFT_TYPE hides the gift section too, leaving the bubble
                // with no visible section.
                if (giftAttrs != null && giftAttrs.containsKey("GIFT_TYPE")) {
                    String giftType = (String) giftAttrs.get("GIFT_TYPE");
                    GiftsSupervisor.FillGiftImageView(giftType, giftIv);
                    giftName.setText(GiftsSupervisor.GetSupportedTypeName(giftType));
                    // Card gift types show no rebate or popularity lines; other types show both
                    // when they can be read.
                    if (!GiftsSupervisor.IsCardByGiftType(giftType)) {
                        try {
                            // A rebate that is not a String throws inside the try, so the
                            // popularity line is then left unchanged.
                            String rebate = (String) giftAttrs.get("GIFT_REBATE");
                            if (!TextUtils.isEmpty(rebate)) {
                                giftRebate.setVisibility(View.VISIBLE);
                                giftRebate.setText(giftRebate.getContext().getString(R.string.gift_rebate_text, rebate));
                            } else {
                                giftRebate.setVisibility(View.GONE);
                            }
                            int popular = GiftsSupervisor.GetGiftPopular(giftType);
                            // Builds a signed value: popularity 5 gives "+5", -3 gives "-3", and 0
                            // gives "+0".
                            String sign = (popular >= 0 ? "+" : "-");
                            String str = sign + Integer.toString(Math.abs(popular));
                            giftPopular.setText(giftPopular.getContext().getString(R.string.gift_popular_text, str));
                            giftPopular.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        giftRebate.setVisibility(View.GONE);
                        giftPopular.setVisibility(View.GONE);
                    }
                } else {
                    giftContainer.setVisibility(View.GONE);
                }
            } else {
                // Unrecognised message types hide the whole content area.
                conventLayout.setVisibility(View.GONE);
            }

        }
    }
}
