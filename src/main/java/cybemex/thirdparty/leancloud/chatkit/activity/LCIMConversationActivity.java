/*
 * Hosts a chat screen for either a one-to-one or a family group conversation, set up entirely from
 * the ChatConfig that Launch packs into the starting Intent. onCreate reads that config, wires the
 * title bar and the friend hint bar, and records the current conversation in GlobalUserState.
 * initByIntent then finds the AVIMConversation, either by its id or, for single chats, by creating
 * one with the peer, and passes it to the LCIMConversationFragment declared in the layout. Async
 * API callbacks for user info, family lookup and blacklisting return through runOnUiThreadSafely
 * before touching views. finish and onDestroy both call release, which the isDestroy flag limits
 * to one pass; it clears the global state, notifies the React Native side, cancels socket invites
 * and drops the RxHelper and EventBus subscriptions.
 */
package cybemex.thirdparty.leancloud.chatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import com.garteria.ImageLoader;
import com.garteria.Logger;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.datasource.GlobalUserState;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonSyntaxException;
import com.tbruyelle.rxpermissions.RxPermissions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.api.BlackListManager;
import cybemex.project.common.engine.GlobalSocketEngine;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.family.FamilyInfoActivity;
import cybemex.project.common.family.FamilyMemo;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.event.FamilyEvent;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.Utils;
import cybemex.thirdparty.leancloud.chatkit.ChatConfig;
import cybemex.thirdparty.leancloud.chatkit.LCChatKit;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;
import cybemex.thirdparty.leancloud.chatkit.event.FromChatEvent;
import cybemex.thirdparty.leancloud.chatkit.event.PersonalInfoEvent;
import cybemex.thirdparty.leancloud.chatkit.event.SytarexRoomEvent;
import cybemex.thirdparty.leancloud.chatkit.utils.GlobalChatConfig;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMConversationUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMIntentDataHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMLogUtils;
import cybemex.thirdparty.leancloud.chatkit.utils.LCIMRxPermissionHelper;
import cybemex.thirdparty.leancloud.chatkit.utils.UserData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LCIMConversationActivity extends SafeActivity {

    private static final String TAG = "LCIMConversationActivit";

    /**
     * Read from the launching Intent in onCreate and never replaced, not even by onNewIntent, so
     * every later step, release included, works from the first launch's values.
     */
    private ChatConfig mChatConfig;
    private ImageView mNotice;
    /**
     * Stays empty until onResume's family lookup succeeds; the notice icon's click handler reads
     * it at tap time, so an earlier tap passes the empty string to FamilyInfoActivity.
     */
    private String mFamilyId = "";

    /**
     * Taken from the layout's fragment_chat slot in onCreate and set to null by release, which is
     * why most users of it check for null first.
     */
    protected LCIMConversationFragment conversationFragment;
    private View titleBackGround;
    private View userHeadContainer;
    private View topContainer;
    private Button topContaienrAdd;
    private Button topContainerBlock;
    private CircleImageView userHead;
    private ImageView userSex;
    private TextView textTitle;
    private boolean isSingleChat = true;
    /**
     * Set by the first release call; it keeps release from running twice when finish is followed
     * by onDestroy, and it stops onCreate from registering listeners after initByIntent has
     * already finished the activity.
     */
    private boolean isDestroy = false;

    /**
     * leftUser is the peer, shown in the title and the hint bar, and rightUser is the local user,
     * as onCreate reads them; every argument travels through LCIMIntentDataHelper rather than as
     * separate extras.
     */
    public static void Launch(Context context, String conversationId, String peerId, UserData leftUser, UserData rightUser, boolean isSingleChat,boolean isNeedShowMiniGame) {
        Intent intent = new Intent(context, LCIMConversationActivity.class);
        ChatConfig chatConfig = new ChatConfig();
        chatConfig.leftUser = leftUser;
        chatConfig.rightUser = rightUser;
        chatConfig.conversationId = conversationId;
        chatConfig.isSingleChat = isSingleChat;
        chatConfig.peerId = peerId;
        chatConfig.isNeedShowMiniGame = isNeedShowMiniGame;
        LCIMIntentDataHelper.setChatConfig(intent, chatConfig);
        context.startActivity(intent);
    }

    /**
     * Same as the full overload, with the mini-game popup turned off.
     */
    public static void Launch(Context context, String conversationId, String peerId, UserData leftUser, UserData rightUser, boolean isSingleChat) {
        Launch(context, conversationId, peerId, leftUser, rightUser, isSingleChat, false);
    }

    /**
     * SafeActivity hook that opens the mini-game popup, but only when the launch asked for it and
     * the fragment is still present; exceptions are printed and not rethrown.
     */
    @Override
    protected void onActivityWindowInitFinish() {
        try {
            if (mChatConfig.isNeedShowMiniGame && conversationFragment != null) {
                conversationFragment.showMiniGamePopWindow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView and before onCreate uses textTitle and mNotice; any exception
     * is printed and swallowed, which would leave those fields null.
     */
    protected void initTitleAndWindow() {
        try {
            // setStatusBarColor and the system-bar flag exist only from API 21, so older devices
            // keep the theme's status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(GlobalChatConfig.WEREWOLF_DEFAULT_CONVERSATION_COLOR));
            }
            textTitle = findViewById(R.id.game_activity_title);
            titleBackGround = findViewById(R.id.lcim_chat_title);
            titleBackGround.setBackgroundColor(getResources().getColor(GlobalChatConfig.WEREWOLF_DEFAULT_CONVERSATION_COLOR));
            mNotice = findViewById(R.id.id_family_notice);
            mNotice.setOnClickListener((view) -> FamilyInfoActivity.start(this, mFamilyId));
            // Stays hidden until getUserInfoForFamily or onResume finds a family and shows it.
            mNotice.setVisibility(View.GONE);
            // The leave button posts a has-left temporary message into the chat before closing,
            // and finish then runs release.
            findViewById(R.id.left_room).setOnClickListener((view) -> {
                if (conversationFragment != null) {
                    conversationFragment.sendTempMessage(MessageUtils.getString(R.string.has_leave));
                }
                finish();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because every later step reads mChatConfig.
        mChatConfig = LCIMIntentDataHelper.getChatConfig(getIntent());
        // Gives the shared permission helper an RxPermissions bound to this activity before
        // setContentView inflates the chat fragment.
        LCIMRxPermissionHelper.IMPL().setPermissions(new RxPermissions(this));
        setContentView(R.layout.lcim_conversation_activity);
        initTitleAndWindow();
        topContainer = findViewById(R.id.top_hint_container);
        topContaienrAdd = findViewById(R.id.user_add);
        topContainerBlock = findViewById(R.id.user_block);
        userHeadContainer = findViewById(R.id.user_head);
        userHead = findViewById(R.id.user_head_circle_image);
        userSex = findViewById(R.id.user_head_sex);
        // The hint bar starts hidden; getUserInfo shows it only when the peer is not a friend.
        dismissTopContainer();
        isSingleChat = mChatConfig.isSingleChat;

        conversationFragment = (LCIMConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        // Records the open conversation globally; release resets it to the empty string.
        GlobalUserState.getGlobalState().setCurConversationId(mChatConfig.conversationId);
        if (isSingleChat) {
            mNotice.setVisibility(View.GONE);
            UserData user = mChatConfig.leftUser;
            UserData userSelf = mChatConfig.rightUser;
            topContainer.setVisibility(View.GONE);
            textTitle.setText(user.userName);
            GlobalUserState.getGlobalState().setCurChatUserId(user.userId);
            // No friend lookup is made for this fixed id, so the hint bar stays hidden for it.
            if (!TextUtils.equals(user.userId, "5923d10843f4e7000773274b")) {
                getUserInfo(user.userId);
            }
        } else {
            textTitle.setText(R.string.string_family_conversation_title);
            // Family chats show a fixed title and check the local user's group membership instead
            // of a peer's profile.
            getUserInfoForFamily();
        }
        // May call finish, which runs release and sets isDestroy before the check below.
        initByIntent(getIntent());
        // Skipped when initByIntent has already finished and released the activity, so no
        // subscriptions are added after release.
        if (!isDestroy) {
            initListener();
            // Registered last, so FinishConversationEvent and SytarexRoomEvent are handled only after
            // setup.
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Registered under mActivityKey, the same key release cancels, so the subscription lasts until
     * the activity is released.
     */
    private void initListener() {
        // Close the conversation when the family event arrives
        RxHelper.create(mActivityKey, FamilyEvent.ExitFamilyEvent.class).setCallback((event -> {
            finish();
        })).execute();
    }

    /**
     * Shows the add-friend and block bar for leftUser, loading the avatar with a default fallback
     * image; all three click handlers capture that same user, and the bar hides again once the
     * add-friend success callback runs.
     */
    private void showTopContainer() {
        UserData user = mChatConfig.leftUser;
        topContainer.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(this, user.userImageUrl, userHead, GlobalChatConfig.WEREWOLF_DEFAULT_USER_HEAD_FOR_CHAT);
        setUserSex(user.userSex);
        topContaienrAdd.setOnClickListener((view) -> {
            ApiManager.addFriend(user.userId, (String result) -> {
                runOnUiThreadSafely(() -> dismissTopContainer());
            }, null, null);
        });
        topContainerBlock.setOnClickListener((view) -> {
            blockFriend();
        });
        userHeadContainer.setOnClickListener((view) -> {
            PersonalInfoActivity.Launch(this, user.userId);
        });
    }

    /**
     * -1 hides the icon, 1 shows the male icon, and every other value, such as 0 or 2, shows the
     * female icon.
     */
    public void setUserSex(int fromSex) {
        switch (fromSex) {
            case -1:
                userSex.setVisibility(View.GONE);
                break;
            case 1:
                userSex.setVisibility(View.VISIBLE);
                userSex.setImageResource(R.drawable.lcim_ico_male);
                break;
            default:
                userSex.setVisibility(View.VISIBLE);
                userSex.setImageResource(R.drawable.lcim_ico_female);
                break;
        }
    }

    /**
     * On success it shows a toast, records the user in BlackListManager, tells the bridge layer
     * and closes the chat; on failure it only shows the error message and the chat stays open.
     */
    private void blockFriend() {
        UserData user = mChatConfig.leftUser;
        ApiManager.addToBlacklist(user.userId, (result, ex) -> {
            runOnUiThreadSafely(() -> {
                if (ex == null) {
                    RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.add_into_black_list_success)).run();
                    BlackListManager.add(user.userId);
                    UnifiedBridgeHelper.SendBlackListAddAction(user.userId);
                    finish();
                } else {
                    ToastUtils.showLong(ex.getMessage());
                }
            });
        });
    }

    private void dismissTopContainer() {
        topContainer.setVisibility(View.GONE);
    }

    /**
     * Looks up the logged-in user, not a peer, and if they belong to a group it refreshes
     * FamilyMemo and shows the notice icon; an icon that is already visible keeps its current
     * image, such as the red-dot one set by onResume.
     */
    private void getUserInfoForFamily() {
        ApiManager.getUserInfo(GlobalUserState.getGlobalState().getUserId(), (result, e) -> {
            runOnUiThreadSafely(() -> {
                if (e == null && result.group != null) {
                    FamilyMemo.UpdateMemo(result.group);
                    if (mNotice.getVisibility() != View.VISIBLE) {
                        mNotice.setVisibility(View.VISIBLE);
                        mNotice.setImageResource(R.drawable.ico_family_members_notice);
                    }
                }
            });
        });
    }

    /**
     * A failed lookup leaves the hint bar hidden; otherwise is_friend decides whether the bar is
     * hidden or shown.
     */
    private void getUserInfo(String userId) {
        ApiManager.getUserInfo(userId, (result, ex) -> {
            runOnUiThreadSafely(() -> {
                if (ex == null) {
                    try {
                        if (result.is_friend) {
                            dismissTopContainer();
                        } else {
                            showTopContainer();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }

    /**
     * The first call, from either finish or onDestroy, clears the current chat and conversation
     * ids and sends LEAVE_EVENT_CHAT to React Native, with the peer's USER_ID only for single
     * chats. It then cancels pending socket invites and drops the RxHelper and EventBus
     * subscriptions; later calls do nothing.
     */
    private void release() {
        if (!isDestroy) {
            GlobalUserState.getGlobalState().setCurChatUserId("");
            GlobalUserState.getGlobalState().setCurConversationId("");
            if (mChatConfig.isSingleChat) {

                WritableMap params = Arguments.createMap();
                params.putString("USER_ID", mChatConfig.leftUser.userId);
                params.putString("CONVERSATION_ID", mChatConfig.conversationId);
                params.putString("CONVERSATION_TYPE", "SINGLE");
                RoomSocketEngineHelper.sendEventToRn("LEAVE_EVENT_CHAT", params);
            } else {

                WritableMap params = Arguments.createMap();
                params.putString("CONVERSATION_ID", mChatConfig.conversationId);
                params.putString("CONVERSATION_TYPE", "FAMILY");
                RoomSocketEngineHelper.sendEventToRn("LEAVE_EVENT_CHAT", params);
            }
            GlobalSocketEngine.INSTANCE.sendInviteCancel();
            GlobalSocketEngine.INSTANCE.sendCancelPrivateRoomInvite();
            RxHelper.cancel(mActivityKey);
            EventBus.getDefault().unregister(this);
            isDestroy = true;
            if (conversationFragment != null) {
                conversationFragment = null;
            }
        }
    }

    /**
     * Releases right away instead of waiting for onDestroy, so global state is cleared as soon as
     * the screen starts closing.
     */
    @Override
    public void finish() {
        super.finish();
        release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Runs the checks and the lookup again, but the ids still come from the mChatConfig read in
     * onCreate; the new Intent only decides, by carrying extras or not, whether a lookup happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initByIntent(intent);
    }

    /**
     * Checks run in order: login token, then chat client, then the blacklist for single chats, and
     * only then the conversation lookup; an Intent without extras stops after the checks.
     */
    private void initByIntent(Intent intent) {
        // An empty token means no one is logged in, so the toast asks the user to log in first and
        // the chat closes.
        if (TextUtils.isEmpty(GlobalUserState.getGlobalState().getToken())) {
            showToast("请先登录终极狼人杀");
            this.finish();
        } else if (LCChatKit.getInstance().getClient() == null) {
            showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
            finish();
        } else {
            if (mChatConfig.isSingleChat) {
                // A blacklisted peer gets a toast and the chat is closed.
                Utils.runSafely(() -> {
                    if (BlackListManager.isInBlackList(mChatConfig.leftUser.userId)) {
                        showToast(MessageUtils.getString(R.string.user_in_black_list));
                        finish();
                    }
                });
            }
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // A known conversation id takes priority over the peer id; a family chat without
                // an id cannot be found and closes with the failure toast.
                if (!TextUtils.isEmpty(mChatConfig.conversationId)) {
                    String conversationId = mChatConfig.conversationId;
                    if (!TextUtils.isEmpty(conversationId)) {
                        getConversationByConvId(conversationId);
                        return;
                    }
                }
                if (isSingleChat) {
                    if (!TextUtils.isEmpty(mChatConfig.peerId)) {
                        getConversationByPeerId(mChatConfig.peerId);
                    } else {
                        showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                        finish();
                    }
                } else {
                    showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                    finish();
                }
            }
        }
    }

    /**
     * 通过conversationId查找到需要显示的 对话
     *
     * @param conversationId 对话id
     */
    private void getConversationByConvId(String conversationId) {
        // Queries the client for conversations whose objectId equals the id and uses the first
        // result; an error, an empty or null list, and a null first entry all end with the failure
        // toast and finish.
        LCChatKit.getInstance().getClient().getConversationsQuery().whereEqualTo("objectId", conversationId)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> list, AVIMException e) {
                        runOnUiThreadSafely(() -> {
                            if (null == e) {
                                if (null != list && !list.isEmpty()) {
                                    AVIMConversation conversation = list.get(0);
                                    if (null == conversation) {
                                        showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                                        finish();
                                    } else {
                                        updateConversation(conversation);
                                    }
                                } else {
                                    showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                                    finish();
                                }
                            } else {
                                e.printStackTrace();
                                showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                                finish();
                            }
                        });

                    }
                });
    }

    /**
     * 通过PeerId获得对应的conversation
     *
     * @param peerId
     */
    private void getConversationByPeerId(String peerId) {
        // Delegates to getConversation, which asks the client for a conversation with just this
        // peer.
        getConversation(peerId);
    }

    /**
     * Family chats only: each resume looks the family up by its conversation id and stores its _id
     * for the notice click. It shows the red-dot icon when require_count is above zero (3 gives
     * red, 0 gives the plain icon) and refreshes FamilyMemo; a failed lookup leaves the icon as it
     * was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isSingleChat) {
                GroupApi.findFamilyByLcId(mChatConfig.conversationId, (byPhoneResult, e) -> {
                    runOnUiThreadSafely(() -> {
                        if (e == null) {
                            mFamilyId = byPhoneResult.group._id;
                            try {
                                if (byPhoneResult.group.require_count > 0) {
                                    mNotice.setImageResource(R.drawable.ico_family_members_notice_with_red);
                                } else {
                                    mNotice.setImageResource(R.drawable.ico_family_members_notice);
                                }
                            } catch (Exception ex) {
                            }
                            mNotice.setVisibility(View.VISIBLE);
                            FamilyMemo.UpdateMemo(byPhoneResult);
                        }
                    });
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored
    }

    /**
     * Delivered on the main thread; lets other code close this chat by posting the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishConversationEvent event) {
        finish();
    }

    /**
     * A null name keeps the current title; the Up arrow is enabled, and onOptionsItemSelected
     * routes it to onBackPressed.
     */
    protected void initActionBar(String conversationName) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            if (null != conversationName) {
                actionBar.setTitle(conversationName);
            }
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            finishActivity(-1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, which does nothing here, so tapping it does not
        // close the chat.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the conversation to the fragment first, then looks up the display name asynchronously
     * for the action bar title; a failed name lookup is only logged. conversationFragment must
     * still be set, so this has to run before release.
     */
    protected void updateConversation(AVIMConversation conversation) {
        if (null != conversation) {
            conversationFragment.setConversation(conversation);
            // 设置当前 Title
            LCIMConversationUtils.getConversationName(conversation, new AVCallback<String>() {
                @Override
                protected void internalDone0(String s, AVException e) {
                    if (null != e) {
                        LCIMLogUtils.logException(e);
                    } else {
                        initActionBar(s);
                    }
                }
            });
        }
    }


    /**
     * 创建对话
     *
     * @param peerId
     */
    protected void getConversation(final String peerId) {
        // With no chat client, no conversation can be created, so the chat closes with the failure
        // toast.
        if (LCChatKit.getInstance().getClient() == null) {
            showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
            finish();
            return;
        }
        // Arguments are the single peer as members, an empty name, no attributes, not transient
        // and unique; with the LeanCloud SDK, unique returns an existing conversation with the
        // same members instead of a new one.
        LCChatKit.getInstance().getClient().createConversation(Arrays.asList(peerId), "",
                null, false, true, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation conversation, AVIMException e) {
                        runOnUiThreadSafely(() -> {
                            if (e != null) {
                                e.printStackTrace();
                                showToast(MessageUtils.getString(R.string.str_leancloud_action_failed));
                                finish();
                            } else {
                                Logger.debug(TAG, "Create AVIMConversation Id = " + conversation.getConversationId());
                                updateConversation(conversation);
                            }
                        });
                    }
                });
    }

    /**
     * An avatar tapped in the chat opens that user's profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PersonalInfoEvent event) {
        // Events without a user id are ignored; the profile opens from the context carried by the
        // event.
        if (event != null && !TextUtils.isEmpty(event.userId)) {
            PersonalInfoActivity.Launch(event.context, event.userId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SytarexRoomEvent event) {
        // Wraps the event together with this activity in a FromChatEvent and posts it again, so
        // its subscribers also get the chat screen the event came from.
        if (event != null) {
            FromChatEvent from_event = new FromChatEvent();
            from_event.activity = this;
            from_event.event = event;
            EventBus.getDefault().post(from_event);
        }
    }
}
