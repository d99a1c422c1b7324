/*
 * Shows the users currently in a voice room as a list and lets the viewer act on one of them.
 * onCreate reads the VoiceToOnlineBridgeBean that Launch stored under TAG and closes at once if
 * none is found. initView, initData and initListener must then run in that order, because initData
 * creates the adapter that the listeners attach to. pickDownSeatMembers rebuilds the shared
 * gameMembers list from the bean or from a later VoiceEvents.UsersEvent, and both click handlers
 * index into that same list. Tapping a row answers a force-seat request, hands over room
 * ownership, or opens the user's profile. The blacklist action opens VoiceBlackDialog after
 * connection and room-state checks.
 */
package cybemex.project.voice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sytarex.support.NetworkUtils;

import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.transport.TransportHelper;
import com.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cybemex.project.MainApplication;
import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.activity.SafeActivity;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.tool.WrapContentLinearLayoutManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.RecycleViewDivider;
import cybemex.project.voice.adapter.OnLineUsersAdapter;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.dialog.VoiceBlackDialog;
import cybemex.project.voice.event.VoiceEvents;
import cybemex.project.voice.manager.socketmanager.VoiceRoomGameSocketManager;
import cybemex.project.voice.model.VoiceToOnlineBridgeBean;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.thirdparty.leancloud.chatkit.event.FinishConversationEvent;

/**
 * 房间在线用户列表
 */

public class VoiceOnlineUsersActivity extends SafeActivity implements View.OnClickListener {

    public static final String TAG = "VoiceOnlineUsersActivity";

    private RecyclerView listOnLineUsers;
    private OnLineUsersAdapter adapter;
    /**
     * Set once in onCreate; supplies the title, the force-seat flag, maxChairNumber, newPosition
     * and the initial user list.
     */
    private VoiceToOnlineBridgeBean bean;
    /**
     * The same list instance goes to the adapter's constructor and to setGameMembers, so a
     * position reported by the adapter indexes straight into it.
     */
    private List<EnterRoomResult.EnterRoomUserItem> gameMembers = new ArrayList<>();
    private View ivBack;
    private TextView tvTitle;
    /**
     * Copied from the bean in initData. When true, only users off the seats are listed, and
     * tapping a row picks that user for the seat.
     */
    private boolean isForceUpSeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads by the same TAG key that Launch writes with putTransportable just before starting
        // this activity.
        VoiceToOnlineBridgeBean voiceBridgeBean = (VoiceToOnlineBridgeBean) TransportHelper.getTransport(TAG);
        if (voiceBridgeBean != null) {
            bean = voiceBridgeBean;
        }
        // Exits before setContentView, so nothing below runs with a null bean; finish still calls
        // destroy, which tolerates the adapter not yet existing.
        if (bean == null) {
            finish();
            return;
        }
        initWindow();
        setContentView(R.layout.activity_on_line_users);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityWindowInitFinish() {

    }

    private void initWindow() {
        getWindow().addFlags
                (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Utils.setWindowStatusBarColor(this, R.color.vocie_status_bar);
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        listOnLineUsers = (RecyclerView) findViewById(R.id.list_online_users);
        listOnLineUsers.setLayoutManager(new WrapContentLinearLayoutManager(this));
        listOnLineUsers.addItemDecoration(new RecycleViewDivider(this, 0));
    }

    private void initData() {
        String roomTitle = bean.roomTitle;
        isForceUpSeat = bean.isForceUpseat;
        tvTitle.setText(roomTitle);
        adapter = new OnLineUsersAdapter(this, gameMembers);
        adapter.setMaxChairNumber(bean.maxChairNumber);
        initOnItemClickListener();
        listOnLineUsers.setAdapter(adapter);
        // Passing null makes pickDownSeatMembers fall back to bean.onLineUsers as its source.
        pickDownSeatMembers(null);
    }

    private void pickDownSeatMembers(List<EnterRoomResult.EnterRoomUserItem> users) {
        // The list is cleared and the adapter told at once, so the view never draws rows from the
        // previous source while the list is refilled.
        gameMembers.clear();
        adapter.notifyDataSetChanged();
        if (users == null) {
            users = bean.onLineUsers;
        }
        if (isForceUpSeat) {
            adapter.setNeedShowBlack(false);
            //只用挑出来下麦的人
            for (EnterRoomResult.EnterRoomUserItem userItem : users) {
                // Keeps only users whose position is above VoiceRoomConfig.getMaxChairNumber(),
                // not bean.maxChairNumber. With a max of 8, a user at position 9 is kept and a
                // user at 3 is dropped.
                if (userItem.position > VoiceRoomConfig.getMaxChairNumber()) {
                    gameMembers.add(userItem);
                }
            }
        } else {
            gameMembers.addAll(users);
            adapter.setNeedShowBlack(true);
        }
        int pos = bean.newPosition;
        // Needs EnterRoomUserItem to be Comparable. Sorting happens before the removal below, so
        // the entry removed is the first one in sorted order.
        Collections.sort(gameMembers);
        adapter.notifyDataSetChanged();
        //房主下麦需要移除第一项
        if (VoiceConstants.CODE_10086 == pos) {
            adapter.setNeedShowBlack(false);
            // Runs when newPosition equals CODE_10086. The first sorted entry is dropped and the
            // blacklist action is hidden for every row.
            gameMembers.remove(0);
            adapter.notifyDataSetChanged();
        }
        adapter.setGameMembers(gameMembers);
        adapter.notifyDataSetChanged();
    }

    private void initListener() {
        initKickOutListener();
        // Each UsersEvent rebuilds the list from event.users. The adapter check skips events that
        // arrive before initData has run.
        RxHelper.create(this, VoiceEvents.UsersEvent.class).setCallback(event -> {
            if (adapter != null) {
                pickDownSeatMembers(event.users);
            }
        }).execute();
        //黑名单
        adapter.setOnAddToBlackClickListener(pos -> {
            // An index outside gameMembers, or a null entry, means the row no longer matches a
            // present user, so an "already left" toast is shown instead.
            if (pos >= 0 && pos < gameMembers.size()) {
                EnterRoomResult.EnterRoomUserItem enterRoomUserItem = gameMembers.get(pos);
                if (enterRoomUserItem != null) {
                    if (judgeSocketConnect()) {
                        // In a spy room during play, users on a seat cannot be blacklisted. Users
                        // off a seat fall through to the same owner check as the else branch.
                        if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying()) {
                            if (PositionHelper.isUpSeat(enterRoomUserItem.position)) {
                                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_playing_can_not_kickout));
                            } else {
                                // The owner of a purchased room is refused with a toast, and no
                                // dialog opens.
                                if (TextUtils.equals(enterRoomUserItem.id, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
                                    return;
                                }
                                new VoiceBlackDialog(VoiceOnlineUsersActivity.this, enterRoomUserItem.id).show();
                            }
                        } else {
                            if (TextUtils.equals(enterRoomUserItem.id, VoiceRoomConfig.getRoomOwnerId()) && VoiceRoomConfig.isIsPurchased()) {
                                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_can_not_kick_deed_owner));
                                return;
                            }
                            new VoiceBlackDialog(VoiceOnlineUsersActivity.this, enterRoomUserItem.id).show();
                        }
                    }
                } else {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
                }
            } else {
                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
            }
        });
    }

    private void initKickOutListener() {
        // When a FinishConversationEvent arrives, finish is posted to the UI thread, which also
        // runs destroy.
        RxHelper.create(this, FinishConversationEvent.class).setCallback(event -> runOnUiThreadSafely(() -> finish())).execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        }
    }

    private void initOnItemClickListener() {
        adapter.setOnItemClickListener(pos -> {
            if (pos >= 0 && pos < gameMembers.size()) {
                EnterRoomResult.EnterRoomUserItem enterRoomUserItem = gameMembers.get(pos);
                if (enterRoomUserItem != null) {
                    //强制上麦
                    if (isForceUpSeat) {
                        // Force seat takes precedence over the handover branch. It posts a
                        // ForceSeatEvent carrying the target seat (bean.newPosition) and the
                        // chosen user, then closes.
                        int position = bean.newPosition;
                        RxHelper.cancel(new VoiceEvents.ForceSeatEvent(position, enterRoomUserItem));
                        finish();
                        return;
                    }
                    //房主下麦
                    if (bean.newPosition == VoiceConstants.CODE_10086) {
                        if (judgeSocketConnect()) {
                            // Sends the chosen user's seat position for the handover. The screen
                            // closes only when connected; otherwise it stays open after the toast
                            // from judgeSocketConnect.
                            RoomSocketEngineHelper.sendHandOverRoomOwner(enterRoomUserItem.position);
                            finish();
                        }
                        return;
                    }

                    PersonalInfoActivity.Launch(this, enterRoomUserItem.id);
                } else {
                    ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
                }
            }
        });
    }

    /**
     * 判断socket是否还在连接
     */
    private boolean judgeSocketConnect() {
        // Returns true only when both the device network and the room socket are up. Otherwise it
        // shows the toast itself, so callers add no message of their own.
        boolean isConnect = VoiceRoomGameSocketManager.getInstance().isConnected();
        if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance()) && isConnect) {
            return true;
        } else {
            ToastUtils.showLong(MessageUtils.getString(R.string.network_is_unavailable));
            return false;
        }
    }

    /**
     * Clears the shared list and releases the adapter; finish calls it on every exit path.
     */
    public void destroy() {
        RxHelper.register(this);
        gameMembers.clear();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void finish() {
        // Cleanup runs before super.finish, so every exit gets it, including the early exit in
        // onCreate and the one triggered by FinishConversationEvent.
        destroy();
        super.finish();
    }

    public static void Launch(Context context, VoiceToOnlineBridgeBean bean) {
        Intent intent = new Intent(context, VoiceOnlineUsersActivity.class);
        // The bean travels through TransportHelper under TAG rather than in the Intent; onCreate
        // reads it back with the same key.
        TransportHelper.putTransportable(TAG, bean);
        context.startActivity(intent);
    }
}
