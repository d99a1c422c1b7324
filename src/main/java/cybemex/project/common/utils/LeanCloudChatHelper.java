/*
 * Sends LeanCloud IM messages as the signed-in user: gift, text, transient text and
 * room-invitation messages, either to a one-to-one conversation with a target user or to a family
 * conversation. The gift, text and friend-invite senders send the message with the sender's
 * profile from GlobalUserState. After a successful send they replace those attributes with the
 * receiver's profile, so the EventBus event posted for local screens describes the other party.
 * Each one-to-one send first asks the client for a unique conversation with the target and sends
 * inside that callback. sendSytarexToConversation walks a friend list one invite at a time through
 * an RxJava subscriber. It shares the static counters with finishRoundIfDone and
 * shareSuccessReported, which report the invite task once per round. Failures end silently or as a
 * toast, and nothing is returned to the caller.
 */
package cybemex.project.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.garteria.ThreadUtils;
import com.garteria.ToastUtils;
import com.garteria.MainThreadUtils;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.R;
import com.datasource.GlobalUserState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cybemex.project.common.api.AppInfo;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SytarexFriendDialog;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMSytarexMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMTempTextMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LeanCloudToolKit;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * LeanCloud发送消息类
 */
public class LeanCloudChatHelper {

    private static final String TAG = "LeanCloudChatHelper";

    /**
     * Both counters are shared by every sendSytarexToConversation call. count counts
     * conversation-create callbacks and successCount counts invitations sent. Both go back to zero
     * in the shareSuccessReported callback, or at once when a round ends with nothing sent.
     */
    private static int successCount = 0;

    private static int count = 0;

    /**
     * Same message as sendGiftMessageIntoConversation plus GIFT_REBATE, but the whole body runs
     * inside ThreadUtils.executeRx instead of on the caller's thread, and the final event is
     * posted through MainThreadUtils.post. If the client is null, nothing is sent and nothing is
     * reported.
     */
    public static void sendGiftMessageIntoConversationAsync(String giftType, String targetId, String targetName, String targetIcon, int targetSex, String rebate) {
        ThreadUtils.executeRx(() -> {
            if (LCChatKit.getInstance().getClient() != null) {
                Map<String, Object> joinMap = new HashMap<>();
                // joinMap holds the sender's profile and is the attribute set that actually
                // travels with the message.
                joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
                joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
                joinMap.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
                joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
                joinMap.put("MSG_TYPE", "SINGLE");
                joinMap.put("GIFT_TYPE", giftType);
                joinMap.put("GIFT_REBATE", rebate);
                joinMap.put("APP", AppInfo.getApp());
                // conversationMap describes the receiver and marks the message READ; it is applied
                // only after a successful send, for the local copy.
                final Map<String, Object> conversationMap = new HashMap<>();
                conversationMap.put("USER_ID", targetId);
                conversationMap.put("USER_ICON", targetIcon);
                conversationMap.put("USER_SEX", Integer.toString(targetSex));
                conversationMap.put("USER_NAME", targetName);
                conversationMap.put("GIFT_TYPE", giftType);
                conversationMap.put("MSG_TYPE", "SINGLE");
                conversationMap.put("READ", true);
                conversationMap.put("APP", AppInfo.getApp());
                final AVIMGiftMessage avimGiftMessage = new AVIMGiftMessage();

                // An empty or null display name falls back to the unsupported-gift wording, so the
                // text is always present_gift filled with some name.
                String old = GiftsSupervisor.GetSupportedTypeName(giftType);
                if (TextUtils.isEmpty(old)) {
                    avimGiftMessage.setText(MessageUtils.getString(R.string.present_gift, MessageUtils.getString(R.string.gifts_chat_type_unsupport)));
                } else {
                    avimGiftMessage.setText(MessageUtils.getString(R.string.present_gift, old));
                }
                avimGiftMessage.setAttrs(joinMap);
                // The member list is just targetId, with an empty name, no attributes, not
                // transient and unique, so LeanCloud hands back the existing one-to-one
                // conversation with this user instead of creating a second one.
                LCChatKit.getInstance().getClient().createConversation(Arrays.asList(new String[]{targetId}), "", null, false, true, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation avimConversation, AVIMException e) {
                        // A create error or a null conversation drops the gift message without any
                        // toast or log.
                        if (e == null && avimConversation != null) {
                            AVIMMessageOption option = new AVIMMessageOption();
                            // A receipt is requested so the SDK can report delivery of this
                            // message.
                            option.setReceipt(true);
                            avimConversation.sendMessage(avimGiftMessage, option, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    // The send callback hops to the main thread before it touches
                                    // the message, so the event is posted from the main thread.
                                    MainThreadUtils.post(() -> {
                                        if (e == null) {
                                            Log.i(TAG, "done: 发送礼物聊天数据成功 " + targetName);
                                            // The swap happens only after the send succeeded. The
                                            // delivered copy already carried joinMap, and the
                                            // local copy now carries the receiver's profile so the
                                            // chat shows the other party. Swapping before
                                            // sendMessage would send the receiver their own
                                            // profile.
                                            avimGiftMessage.setAttrs(conversationMap);
                                            LCIMIMTypeMessageEvent imTypeMessageEvent = new LCIMIMTypeMessageEvent();
                                            imTypeMessageEvent.conversation = avimConversation;
                                            imTypeMessageEvent.message = avimGiftMessage;
                                            EventBus.getDefault().post(imTypeMessageEvent);
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous variant without GIFT_REBATE. The maps are built on the calling thread, and the
     * event is posted from whatever thread the SDK runs the send callback on.
     */
    public static void sendGiftMessageIntoConversation(String giftType, String targetId, String targetName, String targetIcon, int targetSex) {
        if (LCChatKit.getInstance().getClient() != null) {
            Map<String, Object> joinMap = new HashMap<>();
            joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
            joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
            joinMap.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
            joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
            joinMap.put("MSG_TYPE", "SINGLE");
            joinMap.put("APP", AppInfo.getApp());
            joinMap.put("GIFT_TYPE", giftType);
            final Map<String, Object> conversationMap = new HashMap<>();
            conversationMap.put("USER_ID", targetId);
            conversationMap.put("USER_ICON", targetIcon);
            conversationMap.put("USER_SEX", Integer.toString(targetSex));
            conversationMap.put("USER_NAME", targetName);
            conversationMap.put("GIFT_TYPE", giftType);
            conversationMap.put("APP", AppInfo.getApp());
            conversationMap.put("MSG_TYPE", "SINGLE");
            conversationMap.put("READ", true);
            final AVIMGiftMessage avimGiftMessage = new AVIMGiftMessage();

            String old = GiftsSupervisor.GetSupportedTypeName(giftType);
            if (TextUtils.isEmpty(old)) {
                avimGiftMessage.setText(MessageUtils.getString(R.string.present_gift, MessageUtils.getString(R.string.gifts_chat_type_unsupport)));
            } else {
                avimGiftMessage.setText(MessageUtils.getString(R.string.present_gift, old));
            }

            avimGiftMessage.setAttrs(joinMap);
            LCChatKit.getInstance().getClient().createConversation(Arrays.asList(new String[]{targetId}), "", null, false, true, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    if (e == null && avimConversation != null) {
                        AVIMMessageOption option = new AVIMMessageOption();
                        option.setReceipt(true);
                        avimConversation.sendMessage(avimGiftMessage, option, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                // A failed send leaves no log, toast or event; only success is
                                // acted on.
                                if (e == null) {
                                    Log.i(TAG, "done: 发送礼物聊天数据成功 " + targetName);
                                    avimGiftMessage.setAttrs(conversationMap);
                                    LCIMIMTypeMessageEvent imTypeMessageEvent = new LCIMIMTypeMessageEvent();
                                    imTypeMessageEvent.conversation = avimConversation;
                                    imTypeMessageEvent.message = avimGiftMessage;
                                    EventBus.getDefault().post(imTypeMessageEvent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public static void sendTextMessageIntoConversation(String text, String targetId, String targetName, String targetIcon, int targetSex) {
        // The empty intent makes both TextUtils.isEmpty checks true, so the INTENT key is left out
        // of both maps.
        sendTextMessageIntoConversation(text, targetId, targetName, targetIcon, targetSex, "");
    }

    /**
     * Sends a transient text carrying the sender's profile and the conversation id, and posts no
     * local event. An empty targetId does nothing.
     */
    public static void sendTempMessageIntoConversation(String text, String targetId) {
        if (!TextUtils.isEmpty(targetId)) {
            final Map<String, Object> joinMap = new HashMap<>();
            joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
            joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
            joinMap.put("USER_SEX", GlobalUserState.getGlobalState().getUserSex());
            joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
            joinMap.put("MSG_TYPE", "SINGLE");
            joinMap.put("APP", AppInfo.getApp());
            final AVIMTempTextMessage tempTextMessage = new AVIMTempTextMessage();
            tempTextMessage.setText(text);
            // The client is not null-checked here. A NullPointerException from a missing client,
            // like anything else thrown while starting the request, is caught and ignored;
            // exceptions inside the callbacks are not covered by this try.
            try {
                LCChatKit.getInstance().getClient().createConversation(Arrays.asList(new String[]{targetId}), "", null, false, true, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        if (e == null && conversation != null) {
                            // The conversation id is known only once the conversation exists, so
                            // the attributes are attached inside the callback rather than before
                            // the request.
                            joinMap.put("CONVERSATION_ID", conversation.getConversationId());
                            tempTextMessage.setAttrs(joinMap);
                            AVIMMessageOption option = new AVIMMessageOption();
                            // The message goes out as transient, and the empty callback ignores
                            // the send result.
                            option.setTransient(true);
                            conversation.sendMessage(tempTextMessage, option, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {

                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Plain text sender using the same two-map flow as the gift senders, without MSG_TYPE or
     * GIFT_TYPE. An optional INTENT is copied into both maps, so the delivered message and the
     * local copy agree.
     */
    public static void sendTextMessageIntoConversation(String text, String targetId, String targetName, String targetIcon, int targetSex, String intent) {
        if (LCChatKit.getInstance().getClient() != null) {
            Map<String, Object> joinMap = new HashMap<>();
            joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
            joinMap.put("APP", AppInfo.getApp());
            joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
            joinMap.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
            joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());

            if (!TextUtils.isEmpty(intent)) {
                joinMap.put("INTENT", intent);
            }

            final Map<String, Object> conversationMap = new HashMap<>();
            conversationMap.put("USER_ID", targetId);
            conversationMap.put("USER_ICON", targetIcon);
            conversationMap.put("USER_SEX", Integer.toString(targetSex));
            conversationMap.put("USER_NAME", targetName);
            conversationMap.put("READ", true);
            conversationMap.put("APP", AppInfo.getApp());
            if (!TextUtils.isEmpty(intent)) {
                conversationMap.put("INTENT", intent);
            }

            final AVIMTextMessage avimTextMessage = new AVIMTextMessage();
            avimTextMessage.setText(text);
            avimTextMessage.setAttrs(joinMap);
            LCChatKit.getInstance().getClient().createConversation(Arrays.asList(new String[]{targetId}), "", null, false, true, new AVIMConversationCreatedCallback() {
                @Override
                public void done(AVIMConversation avimConversation, AVIMException e) {
                    if (e == null && avimConversation != null) {
                        AVIMMessageOption option = new AVIMMessageOption();
                        option.setReceipt(true);
                        avimConversation.sendMessage(avimTextMessage, option, new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e == null) {
                                    avimTextMessage.setAttrs(conversationMap);
                                    LCIMIMTypeMessageEvent imTypeMessageEvent = new LCIMIMTypeMessageEvent();
                                    imTypeMessageEvent.conversation = avimConversation;
                                    imTypeMessageEvent.message = avimTextMessage;
                                    EventBus.getDefault().post(imTypeMessageEvent);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * LeanCloudChatHelper家族发送邀请
     *
     * @param roomId         房间id
     * @param roomPassword   房间密码 (可选)
     * @param conversationId 家族会话id
     */
    public static void SendSytarexToConversationForFamily(String roomId, String roomPassword, String conversationId) {
        // An empty conversationId makes the call a no-op, with no toast.
        if (!TextUtils.isEmpty(conversationId)) {
            final Map<String, Object> joinMap = new HashMap<>();
            joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
            joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
            joinMap.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
            joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
            joinMap.put("ROOM_ID", roomId);
            joinMap.put("GAME_TYPE", GlobalUserState.getGlobalState().getCurGameType());
            // roomPassword is stored as given, so a null password puts a null value under
            // ROOM_PASSWORD.
            joinMap.put("ROOM_PASSWORD", roomPassword);
            joinMap.put("APP", AppInfo.getApp());
            joinMap.put("MSG_TYPE", "FAMILY");
            // The family conversation id travels inside the attributes as well as selecting the
            // target.
            joinMap.put("CONVERSATION_ID", conversationId);
            joinMap.put("child_type", VoiceRoomConfig.transferTypeToShareTitle());
            final AVIMSytarexMessage avimSytarexMessage = new AVIMSytarexMessage();
            avimSytarexMessage.setAttrs(joinMap);
            avimSytarexMessage.setText(MessageUtils.getString(R.string.sytarex_room_msg, roomId));
            // No conversation is created here; LeanCloudToolKit sends by the known id, and the
            // callback receives a list of conversations or an error.
            LeanCloudToolKit.SendMessageIntoConversation(conversationId, avimSytarexMessage, new AVIMConversationQueryCallback() {
                @Override
                public void done(List<AVIMConversation> avimConversations, AVIMException e) {
                    // An error and an empty list both lead to the same failure toast. Toasts are
                    // posted through MainThreadUtils.post.
                    if (e != null) {
                        MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sytarex_into_family_failed)));
                    } else {
                        if (avimConversations != null && avimConversations.size() > 0) {
                            Log.i(TAG, "done: 邀请至家族成功");
                            MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.sytarex_friend_send)));
                            LCIMIMTypeMessageEvent messageEvent = new LCIMIMTypeMessageEvent();
                            // Only the first conversation in the list is used for the event. The
                            // message keeps the sender's attributes, with no swap as in the
                            // one-to-one senders.
                            messageEvent.conversation = avimConversations.get(0);
                            messageEvent.message = avimSytarexMessage;
                            EventBus.getDefault().post(messageEvent);
                            //调用任务上报
                            GroupApi.doFamilyInviteTask();
                        } else {
                            MainThreadUtils.post(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.string_sytarex_into_family_failed)));
                        }
                    }
                }
            });
        }
    }


    /**
     * Invites each friend in datas to the room, one friend at a time, and the same joinMap
     * instance is set on every invite. An empty list emits no items, so finishRoundIfDone is never
     * reached and the counters stay as they were.
     */
    public static void sendSytarexToConversation(String roomId, String roomPassword, List<SytarexFriendDialog.FriendItem> datas) {
        final Map<String, Object> joinMap = new HashMap<>();
        joinMap.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
        joinMap.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
        joinMap.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
        joinMap.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
        joinMap.put("ROOM_ID", roomId);
        joinMap.put("APP", AppInfo.getApp());
        joinMap.put("GAME_TYPE", GlobalUserState.getGlobalState().getCurGameType());
        joinMap.put("ROOM_PASSWORD", roomPassword);
        joinMap.put("child_type", VoiceRoomConfig.transferTypeToShareTitle());
        // The subscriber pulls one item at a time: onStart requests the first friend, and every
        // exit path of a friend's callbacks requests the next. So the next createConversation
        // starts only after the previous invite has finished. onBackpressureBuffer holds the
        // remaining friends meanwhile, and observeOn(Schedulers.io()) delivers onNext on an io
        // thread.
        Observable.from(datas).onBackpressureBuffer().observeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SytarexFriendDialog.FriendItem>() {
            @Override
            public void onStart() {
                request(1);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(SytarexFriendDialog.FriendItem sytarexFriendItem) {
                LCChatKit.getInstance().getClient().createConversation(Arrays.asList(new String[]{sytarexFriendItem.id}), "", null, false, true, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation avimConversation, AVIMException e) {
                        // count rises exactly once per friend, at the first callback, whatever the
                        // outcome. Because friends run one after another, it equals k after friend
                        // k, so only the last friend's path can reach datas.size().
                        count++;
                        if (e != null) {
                            // A failed create shows a per-friend toast and moves on. This path
                            // never reaches sendMessage, so it never raises successCount.
                            ToastUtils.showLong(MessageUtils.getString(R.string.sytarex_failed, sytarexFriendItem.name));
                            // Every path requests the next friend before checking for the end of
                            // the round; leaving out a request(1) would stall all remaining
                            // friends.
                            request(1);
                            finishRoundIfDone(datas);
                            return;
                        }
                        if (null != avimConversation) {
                            // Each friend gets a fresh message object, but all of them share
                            // joinMap.
                            final AVIMSytarexMessage avimSytarexMessage = new AVIMSytarexMessage();
                            avimSytarexMessage.setAttrs(joinMap);
                            avimSytarexMessage.setText(MessageUtils.getString(R.string.sytarex_room_msg, roomId));
                            AVIMMessageOption option = new AVIMMessageOption();
                            option.setReceipt(true);
                            avimConversation.sendMessage(avimSytarexMessage, option, new AVIMConversationCallback() {
                                @Override
                                public void done(AVIMException e) {
                                    if (e == null) {
                                        Log.i(TAG, "done: 邀请" + sytarexFriendItem.name + "成功");
                                        // successCount is raised only here, after a confirmed
                                        // send.
                                        successCount++;
                                        // The delivered copy kept joinMap and the sytarex_room_msg
                                        // text. The local copy now gets the own-side wording and
                                        // the friend's profile with READ true, so the event shows
                                        // the invite in this user's chat with that friend.
                                        avimSytarexMessage.setText(MessageUtils.getString(R.string.sytarex_msg_from_myself));
                                        Map<String, Object> messageMap = new HashMap<>();
                                        messageMap.put("USER_ID", sytarexFriendItem.id);
                                        messageMap.put("USER_ICON", sytarexFriendItem.image);
                                        messageMap.put("USER_SEX", Integer.toString(sytarexFriendItem.sex));
                                        messageMap.put("USER_NAME", sytarexFriendItem.name);
                                        messageMap.put("READ", true);
                                        avimSytarexMessage.setAttrs(messageMap);
                                        LCIMIMTypeMessageEvent messageEvent = new LCIMIMTypeMessageEvent();
                                        messageEvent.conversation = avimConversation;
                                        messageEvent.message = avimSytarexMessage;
                                        EventBus.getDefault().post(messageEvent);
                                    } else {
                                        Log.i(TAG, "done: 邀请" + sytarexFriendItem.name + "失败");
                                        // A failed send still counts toward count, because count
                                        // was already raised in the create callback.
                                        ToastUtils.showLong(MessageUtils.getString(R.string.sytarex_failed, sytarexFriendItem.name));
                                    }
                                    request(1);
                                    // The completion check after a send. Example:
                                    // with 3 friends where 2 sends succeed and the third fails,
                                    // count is 3, which equals size 3, and successCount is 2,
                                    // which is above 0. So the invite task is reported once.
                                    finishRoundIfDone(datas);
                                }
                            });
                        } else {
                            // A null conversation without an error is skipped like a failure, but
                            // without a toast.
                            request(1);
                            finishRoundIfDone(datas);
                        }
                    }
                });
            }
        });
    }


    /**
     * Ends the round when every create callback has come back: reports if anything was sent,
     * otherwise resets both counters.
     */
    private static void finishRoundIfDone(List<SytarexFriendDialog.FriendItem> datas) {
        // Returns early until every friend has produced a create callback. Example: if all 3
        // invites fail, count reaches 3 with successCount 0, so both counters reset here at once
        // and nothing is reported.
        if (count != datas.size()) return;
        if (successCount > 0) {
            // The counters are not reset on this path; shareSuccessReported's callback resets them
            // later.
            shareSuccessReported();
            // datas is the caller's own list, so clearing it empties it for the caller as well.
            Utils.runSafely(() -> {
                if (datas != null) datas.clear();
            });
        } else {
            count = 0;
            successCount = 0;
        }
    }

    private static void shareSuccessReported() {
        // The invite task is reported once per round with a count of 1, however many invites
        // succeeded. The callback ignores ok and reason, so the counters reset on success and on
        // failure alike. Until it runs they keep the finished round's totals, and a round started
        // before then begins from those totals.
        ApiManager.doTaskWithCallback("invite", 1, (ok, reason) -> {
            count = 0;
            successCount = 0;
        });
    }
}
