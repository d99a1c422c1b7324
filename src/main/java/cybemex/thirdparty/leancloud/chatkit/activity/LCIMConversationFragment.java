/*
 * Shows one chat conversation in a list and sends text, image, audio, gift, mini-game,
 * private-room and transient messages into it. onCreateView registers the fragment on EventBus,
 * reads the ChatConfig from the host activity's intent and builds the views. A caller must then
 * pass the conversation to setConversation, which loads history and fills two shared attribute
 * maps. Input-bar events arrive through the onEvent handlers, which keep only those tagged with
 * this conversation's id and funnel into sendMessage. sendMessage shows the message, sends it with
 * a copy of mapData as attrs, then re-stamps it with otherData and posts it as an inner event.
 * Gift and mini-game events come through RxHelper subscriptions that live from onStart to onStop.
 */
package cybemex.thirdparty.leancloud.chatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.R;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageOption;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.util.MapCopier;
import com.datasource.GlobalUserState;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import cybemex.project.FeatureFlags;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.api.AppInfo;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.exhibition.ExhibitionsActivity;
import cybemex.project.common.exhibition.card.CardEvents;
import cybemex.project.common.exhibition.gift.GiftViewPairs;
import cybemex.project.common.exhibition.gift.GiftsSupervisor;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.KeyBoardChangeListener;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.minigame.MiniGamesListPopWindow;
import cybemex.project.minigame.invite.MiniGameInviteSender;
import cybemex.project.minigame.model.MiniGameItem;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.adapter.LCIMChatAdapter;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMConversationReadStatusEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarRecordEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMInputBottomBarTextEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMMessageResendEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMMiniGameEvent;
import cybemex.thirdparty.leancloud.chatkit.event.LCIMSendTempTextMessageEvent;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMGiftMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMMiniGameMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMPrivateRoomMessage;
import cybemex.thirdparty.leancloud.chatkit.model.AVIMTempTextMessage;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMAudioHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMIntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMLogUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMNotificationUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMPathUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;
import cybemex.thirdparty.leancloud.chatkit.view.LCIMInputBottomBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LCIMConversationFragment extends Fragment {
    private static final String TAG = "LCIMConversationFragmen";
    protected LCIMChatAdapter itemAdapter;
    protected RecyclerView recyclerView;
    protected WrapContentLinearLayoutManager layoutManager;
    protected SwipeRefreshLayout refreshLayout;
    protected LCIMInputBottomBar inputBottomBar;

    /**
     * Null until setConversation runs; the event handlers test it before use. sendMessage and the
     * gift and mini-game paths do not test it.
     */
    protected AVIMConversation imConversation;

    /**
     * Set when the camera is launched and read back in onActivityResult. The camera writes the
     * photo to this file through EXTRA_OUTPUT instead of returning it in the result intent.
     */
    protected String localCameraPath;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_IMAGE_PICK = 2;
    private ChatConfig mChatConfig;
    private Button presentButton;
    private Button gameButton;
    private Button privateRoomButton;
    private KeyBoardChangeListener mKeyBoardChangeListener;
    private MiniGamesListPopWindow mMiniGamesListPopWindow;
    /**
     * Attributes attached to every outgoing message; each send attaches a copy, so per-message
     * keys such as CHAT_TIME never land here.
     */
    private HashMap<String, Object> mapData = new HashMap<>();
    /**
     * Attributes put on the same message after the send callback, for the copy posted locally; it
     * differs from mapData at least by READ = true.
     */
    private HashMap<String, Object> otherData = new HashMap<>();
    /**
     * Groups this fragment's RxHelper subscriptions under one string, so RxHelper.cancel(key) in
     * onStop and release drops them together.
     */
    private String key = "" + this.hashCode();
    /**
     * Makes initData run once per fragment. It is set before the maps are filled, so a failure
     * part way through is not retried and leaves the maps partly filled.
     */
    private boolean dataIsInit = false;

    /**
     * Fills mapData and otherData from the chat config or the global user state. It is called at
     * the end of setConversation, so imConversation is already set when the group branch reads it.
     */
    private void initData() {
        try {
            if (!dataIsInit) {
                dataIsInit = true;
                // Single chat builds mapData from rightUser and otherData from leftUser, with the
                // same keys in both. Sex is stored as text, so a userSex of 1 becomes "1".
                if (mChatConfig.isSingleChat) {

                    UserData leftUser = mChatConfig.leftUser;
                    UserData rightUser = mChatConfig.rightUser;

                    mapData.put("USER_ID", rightUser.userId);
                    mapData.put("USER_ICON", rightUser.userImageUrl);
                    mapData.put("USER_SEX", Integer.toString(rightUser.userSex));
                    mapData.put("USER_NAME", rightUser.userName);
                    mapData.put("MSG_TYPE", "SINGLE");
                    // CONVERSATION_ID is added only when a conversation exists; otherwise both
                    // maps go without that key.
                    if (imConversation != null) {
                        mapData.put("CONVERSATION_ID", imConversation.getConversationId());
                    }
                    mapData.put("APP", AppInfo.getApp());

                    otherData.put("USER_ID", leftUser.userId);
                    otherData.put("USER_ICON", leftUser.userImageUrl);
                    otherData.put("USER_SEX", Integer.toString(leftUser.userSex));
                    otherData.put("USER_NAME", leftUser.userName);
                    otherData.put("MSG_TYPE", "SINGLE");
                    if (imConversation != null) {
                        otherData.put("CONVERSATION_ID", imConversation.getConversationId());
                    }
                    otherData.put("READ", true);
                    otherData.put("APP", AppInfo.getApp());

                } else {

                    // Group chat takes the sender fields from the global user state, tags the
                    // message FAMILY and adds no APP key.
                    mapData.put("USER_ID", GlobalUserState.getGlobalState().getUserId());
                    mapData.put("USER_ICON", GlobalUserState.getGlobalState().getUserIcon());
                    mapData.put("USER_SEX", Integer.toString(GlobalUserState.getGlobalState().getUserSex()));
                    mapData.put("USER_NAME", GlobalUserState.getGlobalState().getUserName());
                    mapData.put("CONVERSATION_ID", imConversation.getConversationId());
                    mapData.put("MSG_TYPE", "FAMILY");

                    // otherData becomes a copy of mapData plus READ = true. For example, a group
                    // map of six keys gives an otherData of seven.
                    otherData.putAll(mapData);
                    otherData.put("READ", true);
                }
            }


        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Writes the same key into both maps, so the sent message and its local copy agree. Nothing
     * removes these keys from the maps; copies made for other message types drop the gift keys.
     */
    private void addExtraIntoMapData(String key, String value) {
        mapData.put(key, value);
        otherData.put(key, value);
    }


    /**
     * The order matters. mChatConfig must be read before initCommonView and initButton, because
     * the adapter is built from it and the buttons branch on isSingleChat.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lcim_conversation_fragment, container, false);
        EventBus.getDefault().register(this);
        mChatConfig = LCIMIntentDataHelper.getChatConfig(getActivity().getIntent());
        initCommonView(view);
        initButton(view);
        mKeyBoardChangeListener = new KeyBoardChangeListener(getActivity());
        // When the soft keyboard hides, any open mini-game list closes with it.
        mKeyBoardChangeListener.setKeyBoardListener((isShow, keyboardHeight) -> {
            if (!isShow) {
                if (mMiniGamesListPopWindow != null) {
                    if (mMiniGamesListPopWindow.isShowing()) {
                        mMiniGamesListPopWindow.dismiss();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Binds the list, pull-to-refresh and input bar. The adapter comes from getAdpter, so a
     * subclass can change it.
     */
    private void initCommonView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv_chat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_chat_srl_pullrefresh);
        // Pull-to-refresh queries imConversation, so it stays off until setConversation turns it
        // on.
        refreshLayout.setEnabled(false);
        inputBottomBar = view.findViewById(R.id.fragment_chat_inputbottombar);
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        itemAdapter = getAdpter();
        // The recycled view pool is sized before the adapter is attached to the list.
        itemAdapter.resetRecycledViewPoolSize(recyclerView);
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Builds a new pop window on every call and anchors it to the input bar. If setting the room
     * id from leftUser fails, the error is printed and the window still shows.
     */
    public void showMiniGamePopWindow() {
        mMiniGamesListPopWindow = new MiniGamesListPopWindow(getContext());
        try {
            mMiniGamesListPopWindow.setRoomId(mChatConfig.leftUser.userId);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        mMiniGamesListPopWindow.show(inputBottomBar);
    }

    /**
     * Single chat shows the game and gift buttons. Group chat hides all three buttons.
     */
    private void initButton(View view) {

        presentButton = view.findViewById(R.id.fragment_chat_present_gift);
        gameButton = view.findViewById(R.id.fragment_chat_amusement);
        privateRoomButton = view.findViewById(R.id.fragment_private_room);

        if (mChatConfig.isSingleChat) {

            gameButton.setVisibility(View.VISIBLE);
            gameButton.setOnClickListener(v -> showMiniGamePopWindow());

            presentButton.setVisibility(View.VISIBLE);
            // The gift screen opens with leftUser's id, name, sex and image as its target.
            presentButton.setOnClickListener(v ->
                    ExhibitionsActivity.startFromChat(getContext()
                            , mChatConfig.leftUser.userId
                            , mChatConfig.leftUser.userName
                            , mChatConfig.leftUser.userSex
                            , mChatConfig.leftUser.userImageUrl));
            // The feature flag controls only visibility; the click listener below is attached
            // either way.
            if (FeatureFlags.privateRoomEnabled) {
                privateRoomButton.setVisibility(View.VISIBLE);
            } else {
                privateRoomButton.setVisibility(View.GONE);
            }

            privateRoomButton.setOnClickListener(v -> {
                // Clicks do nothing while the global user state reports a game in progress.
                if (!GlobalUserState.getGlobalState().isGaming()) {
                    handleSendPrivateRoomIntvte();
                }
            });

        } else {
            presentButton.setVisibility(View.GONE);
            gameButton.setVisibility(View.GONE);
            privateRoomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Gift and mini-game subscriptions are created on each start and cancelled in onStop, so those
     * events are handled only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        initListener();
    }

    /**
     * While resumed, this conversation's id is added as a notification tag; onPause removes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != imConversation) {
            LCIMNotificationUtils.addTag(imConversation.getConversationId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio that is playing stops when the fragment leaves the foreground.
        LCIMAudioHelper.getInstance().stopPlayer();
        if (null != imConversation) {
            LCIMNotificationUtils.removeTag(imConversation.getConversationId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RxHelper.cancel(key);
    }

    private void initListener() {
        initGiftListener();
        initMiniGameListener();
    }

    /**
     * Sends a mini-game invite only in single chat, and only when the event's target is leftUser.
     * Other events are ignored, and errors are printed and swallowed.
     */
    private void initMiniGameListener() {
        RxHelper.create(key, LCIMMiniGameEvent.class).setCallback(event -> {
            try {
                if (mChatConfig.isSingleChat && TextUtils.equals(mChatConfig.leftUser.userId, event.getTargetUserId())) {
                    sendMiniGameMessage(event.getMiniGameItem());
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }).execute();
    }

    /**
     * Two sources lead to gift messages. A gift pick sends its type and discount as the rebate. A
     * chat card sends its image string as the gift type, and its rebate is "".
     */
    private void initGiftListener() {
        RxHelper.create(key, GiftViewPairs.ViewPairThird.class).setCallback(pair -> {
            String chain = pair.getFirst().getGiftType();
            sendPresentMessage(MessageUtils.getString(R.string.present_gift, GiftsSupervisor.GetGiftNameByType(chain)), chain, pair.getFirst().getDiscount());
        }).execute();

        RxHelper.create(key, CardEvents.ChatCardEvent.class).setCallback(chatCardEvent -> {
            String chain = chatCardEvent.getGameCard().getImage();
            sendPresentMessage(MessageUtils.getString(R.string.present_gift, GiftsSupervisor.GetCardNameByType(chain)), chain);
        }).execute();
    }

    private void sendPresentMessage(String msg, String giftType) {
        sendPresentMessage(msg, giftType, "");
    }

    /**
     * The gift keys go into both shared maps before sending. Because the message is an
     * AVIMGiftMessage, wrapperMapData keeps them in its copy.
     */
    private void sendPresentMessage(String msg, String giftType, String rebate) {
        AVIMGiftMessage sendGiftMessage = new AVIMGiftMessage();
        addExtraIntoMapData("GIFT_TYPE", giftType);
        addExtraIntoMapData("GIFT_REBATE", rebate);
        sendGiftMessage.setText(msg);
        sendMessage(sendGiftMessage, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Pull-to-refresh loads up to 50 messages older than the first one shown, using that
        // message's id and timestamp. With an empty list, the spinner simply stops.
        refreshLayout.setOnRefreshListener(() -> {
            AVIMMessage message = itemAdapter.getFirstMessage();
            if (null == message) {
                refreshLayout.setRefreshing(false);
            } else {
                imConversation.queryMessages(message.getMessageId(), message.getTimestamp(), 50, new AVIMMessagesQueryCallback() {
                    @Override
                    public void done(List<AVIMMessage> list, AVIMException e) {
                        // The spinner stops whether the query succeeded or failed.
                        refreshLayout.setRefreshing(false);
                        if (LCIMConversationFragment.this.filterException(e)) {
                            if (null != list && list.size() > 0) {
                                itemAdapter.addMessageList(list);
                                itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(), imConversation.getLastReadAt());
                                itemAdapter.notifyDataSetChanged();
                                // Scrolls to index list.size() - 1; for a full batch of 50 that is
                                // position 49.
                                layoutManager.scrollToPositionWithOffset(list.size() - 1, 0);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Overridable hook for the list adapter. It is called from initCommonView, after mChatConfig
     * is set.
     */
    protected LCIMChatAdapter getAdpter() {
        return new LCIMChatAdapter(mChatConfig);
    }

    /**
     * Runs from both onDestroyView and onDestroy. Because the keyboard listener and the pop window
     * are nulled here, the second call skips them.
     */
    private void release() {
        RxHelper.cancel(key);
        EventBus.getDefault().unregister(this);
        if (itemAdapter != null) {
            itemAdapter.destroy();
        }

        if (mKeyBoardChangeListener != null) {
            mKeyBoardChangeListener.destroy();
            mKeyBoardChangeListener = null;
        }

        if (mMiniGamesListPopWindow != null) {
            if (mMiniGamesListPopWindow.isShowing()) {
                mMiniGamesListPopWindow.dismiss();
            }
            mMiniGamesListPopWindow = null;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    //设置chatFragment的对话总在，初始化聊天的数据
    public void setConversation(final AVIMConversation conversation) {
        imConversation = conversation;
        refreshLayout.setEnabled(true);
        // The input bar is tagged with the conversation id. The bar's events carry this tag back,
        // and the onEvent handlers compare it with the current conversation's id.
        inputBottomBar.setTag(imConversation.getConversationId());
        fetchMessages();
        LCIMNotificationUtils.addTag(conversation.getConversationId());

        // User names are shown for transient conversations and for any conversation with more than
        // two members. For example, 2 members hide names and 3 show them.
        if (!conversation.isTransient()) {
            if (conversation.getMembers().size() == 0) {
                // An empty member list is fetched first. The decision runs in the callback even
                // after an error, using whatever members are present then.
                conversation.fetchInfoInBackground(new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (null != e) {
                            LCIMLogUtils.logException(e);
                        }
                        itemAdapter.showUserName(conversation.getMembers().size() > 2);
                    }
                });
            } else {
                itemAdapter.showUserName(conversation.getMembers().size() > 2);
            }
        } else {
            itemAdapter.showUserName(true);
        }

        // Runs last so the conversation id is available for both maps.
        initData();

    }

    /**
     * Loads the latest page with the SDK's default query and replaces the list. It then refreshes
     * the delivered and read marks, scrolls to the end and marks the conversation read. On error,
     * filterException shows a toast instead.
     */
    private void fetchMessages() {
        imConversation.queryMessages(new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (LCIMConversationFragment.this.filterException(e)) {
                    itemAdapter.setMessageList(list);
                    recyclerView.setAdapter(itemAdapter);
                    itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(), imConversation.getLastReadAt());
                    itemAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    clearUnreadConut();
                }
            }
        });
    }

    /**
     * Sends typed text only when a conversation is set, the text is not empty and the event's tag
     * matches this conversation. Input bars of other conversations are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LCIMInputBottomBarTextEvent textEvent) {
        if (null != imConversation && null != textEvent) {
            if (!TextUtils.isEmpty(textEvent.sendContent) && imConversation.getConversationId().equals(textEvent.tag)) {
                sendText(textEvent.sendContent);
            }
        }
    }

    /**
     * Adds incoming messages for this conversation. Inner events are skipped because this fragment
     * posts them itself after its own sends, and those messages are already in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LCIMIMTypeMessageEvent messageEvent) {
        Utils.runSafely(() -> {
            if (!messageEvent.isInner) {
                if (null != imConversation && null != messageEvent
                        && null != messageEvent.conversation
                        && imConversation.getConversationId().equals(messageEvent.conversation.getConversationId())) {
                    itemAdapter.addMessage(messageEvent.message);
                    itemAdapter.notifyDataSetChanged();
                    scrollToBottom();
                    clearUnreadConut();
                }
            }
        });
    }

    /**
     * Resends only failed messages that belong to this conversation. It passes false because the
     * message is already in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LCIMMessageResendEvent resendEvent) {
        if (null != imConversation && null != resendEvent && null != resendEvent.message) {
            if (imConversation.getConversationId().equals(resendEvent.message.getConversationId())
                    && AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed == resendEvent.message.getMessageStatus()) {
                if (imConversation.getConversationId().equals(resendEvent.message.getConversationId())) {
                    sendMessage(resendEvent.message, false);
                }
            }
        }
    }

    /**
     * Action 0 opens the gallery picker, action 1 opens the camera, and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LCIMInputBottomBarEvent event) {
        if (null != imConversation && null != event && (imConversation.getConversationId().equals(event.tag))) {
            switch (event.eventAction) {
                case 0:
                    dispatchPickPictureIntent();
                    break;
                case 1:
                    dispatchTakePictureIntent();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a recording only when its path is not empty and the tag matches this conversation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LCIMInputBottomBarRecordEvent recordEvent) {
        if (null != imConversation && null != recordEvent) {
            if (!TextUtils.isEmpty(recordEvent.audioPath) && imConversation.getConversationId().equals(recordEvent.tag)) {
                sendAudio(recordEvent.audioPath);
            }
        }
    }

    /**
     * Redraws the delivered and read marks from the conversation's last delivered and read
     * timestamps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LCIMConversationReadStatusEvent event) {
        if (imConversation != null && event != null && imConversation.getConversationId().equals(event.conversationId)) {
            itemAdapter.setDeliveredAndReadMark(imConversation.getLastDeliveredAt(), imConversation.getLastReadAt());
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Names the photo file after the current time and remembers its path for onActivityResult.
     */
    private void dispatchTakePictureIntent() {
        localCameraPath = LCIMPathUtils.getPicturePathByCurrentTime(getContext());
        File file = new File(localCameraPath);
        Uri imageUri;
        // Below API 21 a plain file Uri is passed. From API 21 on, the Uri comes from the
        // FileProvider whose authority is the package name plus ".provider"; for package a.b that
        // is "a.b.provider".
        if (Build.VERSION.SDK_INT < 21) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider", file);
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra("return-data", false);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // When no app can take a picture, nothing is launched and no message is sent.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void dispatchPickPictureIntent() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photoPickerIntent, REQUEST_IMAGE_PICK);
    }

    /**
     * Only RESULT_OK results send an image; a cancelled camera or picker sends nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    sendImage(localCameraPath);
                    break;
                case REQUEST_IMAGE_PICK:
                    sendImage(getRealPathFromURI(getActivity(), data.getData()));
                    break;
                default:
                    break;
            }
        }
    }

    private void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(itemAdapter.getItemCount() - 1, 0);
    }


    /**
     * A file Uri yields its path directly. Any other Uri is resolved through the content
     * resolver's DATA column, and the cursor is closed in finally. A null cursor returns "".
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        String result;
        if (contentUri.getScheme().equals("file")) {
            result = contentUri.getPath();
        } else {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver()
                        .query(contentUri, proj, null, null, null);
                if (null == cursor) {
                    return "";
                }
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    protected void sendText(String content) {
        final AVIMTextMessage message = new AVIMTextMessage();
        message.setText(content);
        sendMessage(message);
    }

    /**
     * If the image file cannot be read, the IOException is logged and no message is sent;
     * sendAudio below does the same for audio.
     */
    protected void sendImage(String picturePath) {
        try {
            sendMessage(new AVIMImageMessage(picturePath));
        } catch (IOException e) {
            LCIMLogUtils.logException(e);
        }
    }

    protected void sendAudio(String audioPath) {
        try {
            sendMessage(new AVIMAudioMessage(audioPath));
        } catch (IOException e) {
            LCIMLogUtils.logException(e);
        }
    }

    /**
     * Sends a new message and adds it to the list.
     */
    public void sendMessage(AVIMMessage message) {
        sendMessage(message, true);
    }

    /**
     * Attaches a copy of mapData with the local clock time as CHAT_TIME. Every type except gifts
     * drops the gift keys. setAttrs is called on each concrete class in turn, so a message of any
     * other type is sent without attrs. If the copy is null, nothing is attached.
     */
    private void wrapperMapData(AVIMMessage message) {
        HashMap<String, Object> temp = MapCopier.copy(mapData);
        if (temp != null) {
            temp.put("CHAT_TIME", System.currentTimeMillis());
            if (!(message instanceof AVIMGiftMessage)) {
                removeGiftExtra(temp);
            }
            if (message instanceof AVIMTextMessage) {
                AVIMTextMessage imTextMessage = (AVIMTextMessage) message;
                imTextMessage.setAttrs(temp);
            } else if (message instanceof AVIMAudioMessage) {
                AVIMAudioMessage imAudioMessage = (AVIMAudioMessage) message;
                imAudioMessage.setAttrs(temp);
            } else if (message instanceof AVIMImageMessage) {
                AVIMImageMessage imImageMessage = (AVIMImageMessage) message;
                imImageMessage.setAttrs(temp);
            } else if (message instanceof AVIMLocationMessage) {
                AVIMLocationMessage imLocationMessage = (AVIMLocationMessage) message;
                imLocationMessage.setAttrs(temp);
            }else if (message instanceof AVIMGiftMessage){
                AVIMGiftMessage imGiftMessage = (AVIMGiftMessage) message;
                imGiftMessage.setAttrs(temp);
            }

        }
    }

    /**
     * Same as wrapperMapData but starts from otherData. sendMessage calls it inside the send
     * callback, so the message in the inner event carries otherData's keys, such as READ = true.
     */
    private void wrapperOtherData(AVIMMessage message) {
        HashMap<String, Object> temp = MapCopier.copy(otherData);
        if (temp != null) {
            temp.put("CHAT_TIME", System.currentTimeMillis());
            if (!(message instanceof AVIMGiftMessage)) {
                removeGiftExtra(temp);
            }
            if (message instanceof AVIMTextMessage) {
                AVIMTextMessage imTextMessage = (AVIMTextMessage) message;
                imTextMessage.setAttrs(temp);
            } else if (message instanceof AVIMAudioMessage) {
                AVIMAudioMessage imAudioMessage = (AVIMAudioMessage) message;
                imAudioMessage.setAttrs(temp);
            } else if (message instanceof AVIMImageMessage) {
                AVIMImageMessage imImageMessage = (AVIMImageMessage) message;
                imImageMessage.setAttrs(temp);
            } else if (message instanceof AVIMLocationMessage) {
                AVIMLocationMessage imLocationMessage = (AVIMLocationMessage) message;
                imLocationMessage.setAttrs(temp);
            }else if (message instanceof AVIMGiftMessage){
                AVIMGiftMessage imGiftMessage = (AVIMGiftMessage) message;
                imGiftMessage.setAttrs(temp);
            }
        }
    }


    /**
     * Mini-game attrs take CHAT_TIME from the socket engine's server time, not the local clock.
     * The 30 countdown matches the 30 * 1000 ms passed with the invite after sending.
     */
    private void wrapperMiniGameMessage(HashMap<String, Object> temp, MiniGameItem item) {
        temp.put("CHAT_TIME", GlobalSocketEngine.INSTANCE.getServerCurTime());
        temp.put("MINI_GAME_TYPE", item.type);
        temp.put("MINI_GAME_NAME", item.name);
        temp.put("MINI_GAME_ICON", item.icon);
        temp.put("MINI_COUNTDOWN_TIME", 30);
        removeGiftExtra(temp);
    }

    /**
     * Private-room attrs likewise use server time and a 30 countdown, matching the 30 * 1000 ms
     * sent with the invite. Gift keys are removed.
     */
    private void wrapperPrivateRoomMessage(HashMap<String, Object> temp) {
        temp.put("CHAT_TIME", GlobalSocketEngine.INSTANCE.getServerCurTime());
        temp.put("PRIVACY_COUNTDOWN_TIME", 30);
        removeGiftExtra(temp);
    }

    private void removeGiftExtra(HashMap<String, Object> temp) {
        temp.remove("GIFT_TYPE");
        temp.remove("GIFT_REBATE");
    }

    /**
     * Stops with a toast when the socket is down. Otherwise it builds two copies of the invite:
     * one stamped from mapData, which is shown and sent, and one stamped from otherData, which is
     * posted locally after a successful send.
     */
    private void handleSendPrivateRoomIntvte() {
        if (GlobalSocketEngine.INSTANCE.isSocketError()) {
            ToastUtils.showLong(MessageUtils.getString(R.string.network_is_unavailable));
            return;
        }
        AVIMPrivateRoomMessage miniGameMessage = new AVIMPrivateRoomMessage();
        final HashMap<String, Object> temp = MapCopier.copy(mapData);
        wrapperPrivateRoomMessage(temp);
        miniGameMessage.setText(MessageUtils.getString(R.string.str_private_room_chat_sytarex));
        miniGameMessage.setAttrs(temp);

        final AVIMPrivateRoomMessage otherPrivateRoomMessage = new AVIMPrivateRoomMessage();
        final HashMap<String, Object> tempOther = MapCopier.copy(otherData);
        wrapperPrivateRoomMessage(tempOther);
        otherPrivateRoomMessage.setText(MessageUtils.getString(R.string.str_private_room_chat_sytarex));
        otherPrivateRoomMessage.setAttrs(tempOther);

        // The sent copy appears in the list before the server confirms it.
        itemAdapter.addMessage(miniGameMessage);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
        AVIMMessageOption messageOption = new AVIMMessageOption();
        messageOption.setReceipt(true);
        imConversation.sendMessage(miniGameMessage, messageOption, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // The result is handled on the UI thread through the host activity. The local post
                // happens only in single chat, but the server invite to leftUser is sent in either
                // mode.
                runOnUIThreadSavely(() -> {
                    if (e == null) {
                        try {
                            if (mChatConfig.isSingleChat) {
                                LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
                                event.conversation = imConversation;
                                event.isInner = true;
                                event.message = otherPrivateRoomMessage;
                                EventBus.getDefault().post(event);
                            }
                            //发送者将数据发给后台请求去邀请
                            GlobalSocketEngine.INSTANCE.sendPrivateRoomSytarex(mChatConfig.leftUser.userId, 30 * 1000);
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                });
            }
        });

    }

    /**
     * Uses the same two-copy pattern as the private-room invite, but the invite names the
     * mini-game type through MiniGameInviteSender.
     */
    public void sendMiniGameMessage(MiniGameItem miniGameItem) {
        if (GlobalSocketEngine.INSTANCE.isSocketError()) {
            ToastUtils.showLong(MessageUtils.getString(R.string.network_is_unavailable));
            return;
        }
        AVIMMiniGameMessage miniGameMessage = new AVIMMiniGameMessage();
        final HashMap<String, Object> temp = MapCopier.copy(mapData);
        wrapperMiniGameMessage(temp, miniGameItem);
        miniGameMessage.setText(MessageUtils.getString(R.string.mini_game_sytarex));
        miniGameMessage.setAttrs(temp);

        final AVIMMiniGameMessage otherMiniGameMessage = new AVIMMiniGameMessage();
        final HashMap<String, Object> tempOther = MapCopier.copy(otherData);
        wrapperMiniGameMessage(tempOther, miniGameItem);
        otherMiniGameMessage.setText(MessageUtils.getString(R.string.mini_game_sytarex));
        otherMiniGameMessage.setAttrs(tempOther);

        itemAdapter.addMessage(miniGameMessage);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
        AVIMMessageOption messageOption = new AVIMMessageOption();
        messageOption.setReceipt(true);
        imConversation.sendMessage(miniGameMessage, messageOption, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // Like the private room invite, this path posts the event and sends the invite
                // only when e is null.
                itemAdapter.notifyDataSetChanged();

                if (e == null && mChatConfig.isSingleChat) {
                    LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
                    event.conversation = imConversation;
                    event.isInner = true;
                    event.message = otherMiniGameMessage;
                    EventBus.getDefault().post(event);
                    //发送者将数据发给后台请求去邀请
                    try {
                        MiniGameInviteSender.sendInvite(miniGameItem.type, mChatConfig.leftUser.userId, 30 * 1000);
                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            }
        });

    }

    /**
     * Forwards the event's text to sendTempMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LCIMSendTempTextMessageEvent event) {
        sendTempMessage(event.getText());
    }

    /**
     * The temporary text carries mapData attrs but is never added to the list.
     */
    public void sendTempMessage(String text) {
        AVIMTempTextMessage tempTextMessage = new AVIMTempTextMessage();
        tempTextMessage.setText(text);
        wrapperMapData(tempTextMessage);
        sendTempMessage(tempTextMessage);
    }

    /**
     * Sent as transient. Nothing is sent when there is no conversation yet.
     */
    public void sendTempMessage(AVIMMessage message) {
        AVIMMessageOption option = new AVIMMessageOption();
        option.setTransient(true);
        if (imConversation != null) {
            imConversation.sendMessage(message, option, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    //是否发送成功无需处理
                }
            });
        }
    }

    /**
     * With refreshMessageList false, as for a resend, the list is redrawn but nothing new is
     * added. The message must be an AVIMTypedMessage, because the callback casts it to one.
     */
    public void sendMessage(final AVIMMessage message, boolean refreshMessageList) {
        if (refreshMessageList) {
            itemAdapter.addMessage(message);
        }

        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
        // The attrs are set from mapData before sending, so the receiver gets mapData's keys.
        wrapperMapData(message);
        AVIMMessageOption messageOption = new AVIMMessageOption();
        // Asks the server for delivery receipts, which feed the read-status events handled above.
        messageOption.setReceipt(true);
        imConversation.sendMessage(message, messageOption, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                // The callback runs on success and on failure. Each time it redraws the list to
                // show the new status, re-stamps the message with otherData and posts it as an
                // inner event.
                itemAdapter.notifyDataSetChanged();
                if (mChatConfig.isSingleChat) {
                    LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
                    wrapperOtherData(message);
                    event.conversation = imConversation;
                    event.message = (AVIMTypedMessage) message;
                    event.isInner = true;
                    EventBus.getDefault().post(event);
                    if (null != e) {
                        LCIMLogUtils.logException(e);
                    }
                } else {
                    LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
                    wrapperOtherData(message);
                    event.conversation = imConversation;
                    event.message = (AVIMTypedMessage) message;
                    event.isInner = true;
                    EventBus.getDefault().post(event);
                    if (null != e) {
                        LCIMLogUtils.logException(e);
                    }

                    // Group chat also triggers the family chat task after every send attempt,
                    // including failed ones.
                    GroupApi.doFamilyChatTask();
                }

            }
        });
    }

    /**
     * Returns true when there is no error. Otherwise it logs the error and shows its message in a
     * toast, but only if the fragment still has a context.
     */
    private boolean filterException(Exception e) {
        if (null != e) {
            LCIMLogUtils.logException(e);
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        return null == e;
    }

    /**
     * Calls read() only when there are unread messages, so an already-read conversation costs no
     * call.
     */
    private void clearUnreadConut() {
        if (imConversation.getUnreadMessagesCount() > 0) {
            imConversation.read();
        }
    }

    /**
     * Casts the host to SafeActivity. If the host is not one, or the fragment is detached, the
     * exception is printed and the runnable is dropped.
     */
    private void runOnUIThreadSavely(Runnable runnable) {
        try {
            ((SafeActivity) getActivity()).runOnUiThreadSafely(runnable);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
