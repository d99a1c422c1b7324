/*
 * Keeps a werewolf room's title bar in step with room state: room number, game type, lock icon,
 * level limit, observer and online counts, audio icon, and which action buttons show. The
 * constructor finds the views, registers this object as a process listener on the game context,
 * fills everything once and wires the click handlers. Each game-event override reruns the matching
 * update and returns false. Button clicks send socket requests or open dialogs. destroy
 * unregisters the listener and drops view references, so no update may run after it.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.R;
import com.common.lifecycle.Destroyable;
import com.datasource.GlobalUserState;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.game.WereWolfGameContext;
import cybemex.project.game.GameEventAdapter;
import cybemex.project.game.dialog.WereWolfCallDialog;
import cybemex.project.game.dialog.WereWolfRoomSettingDialog;
import cybemex.project.game.util.WereWolfRoomHelper;
import cybemex.project.game.util.WereWolfStringUtils;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfObserverMember;

import org.json.JSONObject;

public class WereWolfGameTitleView extends GameEventAdapter implements View.OnClickListener, Destroyable {

    private Context mContext;

    private WereWolfGameContext mWereWolfGameContext;

    private TextView mRoomId;

    private View mRootView;

    private View mRoomBack;

    private TextView mRoomType;

    private View mRoomLocked;

    private TextView mObserversMember;

    private ImageView mWifi;

    private Button mCall;

    private View mSetting;

    private TextView mLevelLimit;

    private Button mChangeRoomOwner;

    private View mWolfBoom;

    /**
     * Shows both the online total and the observer count, and its root is the click target that
     * opens the online member list.
     */
    private PlayerCountComponent observerView;

    public WereWolfGameTitleView(WereWolfGameContext wereWolfGameContext, View root) {
        this.mContext = wereWolfGameContext.getAndroidContext();
        this.mWereWolfGameContext = wereWolfGameContext;
        // From here until destroy, game events reach the handle* overrides below.
        this.mWereWolfGameContext.registerProcessListener(this);
        this.mRootView = root;
        this.mRoomId = (TextView) mRootView.findViewById(R.id.id_werewolf_game_roomid);
        this.mRoomType = (TextView) mRootView.findViewById(R.id.id_werewolf_game_type);
        this.mRoomLocked = mRootView.findViewById(R.id.id_werewolf_game_lock);
        this.mObserversMember = (TextView) mRootView.findViewById(R.id.id_werewolf_observer_member);
        this.mRoomBack = mRootView.findViewById(R.id.id_werewolf_game_title_back);
        this.mWifi = (ImageView) mRootView.findViewById(R.id.id_werewolf_game_wifi);
        this.mCall = (Button) mRootView.findViewById(R.id.id_werewolf_game_call);
        this.mSetting = mRootView.findViewById(R.id.id_werewolf_game_setting);
        this.mLevelLimit = (TextView) mRootView.findViewById(R.id.id_werewolf_level_limit);
        this.mChangeRoomOwner = (Button) mRootView.findViewById(R.id.id_werewolf_changeowner);
        this.mChangeRoomOwner.setOnClickListener(this);
        this.mWolfBoom = mRootView.findViewById(R.id.id_werewolf_boom);
        this.mWolfBoom.setOnClickListener(this);

        // observerView must exist before initBaseData runs, because updateOnLineMember writes to
        // it.
        this.observerView = new PlayerCountComponent(mContext, mRootView.findViewById(R.id.observe_view));
        initBaseData();
        updateNetWork();
        initListener();
    }

    private void initBaseData() {
        // One try covers every step, so an exception in any update skips all the later ones; for
        // example, if updateRoomCall throws, the level limit, change-owner, setting and member
        // count are left as inflated.
        try {
            this.mRoomId.setText(WereWolfStringUtils.getFormattedString(R.string.werewolf_room_id, this.mWereWolfGameContext.getRoomId()));
            this.mRoomType.setText(WereWolfRoomHelper.getRoomTypeName(mWereWolfGameContext.getGameType()));
            updatePasswordLock();
            updateRoomCall();
            updateLevelLimit();
            updateChangeRoomOwner();
            updateSetting();
            updateOnLineMember();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateOnLineMember() {
        try {
            // Online total is observers plus seated positions: with 3 observers and 9 seats filled
            // the component shows 12 online, while the label and observe count show 3.
            int count = mWereWolfGameContext.getObserverMembersCount() + mWereWolfGameContext.getSitedPositionsSize();
            observerView.setOnlineCount(count);
            mObserversMember.setText(MessageUtils.getString(R.string.werewolf_observer_member_count, Integer.toString(mWereWolfGameContext.getObserverMembersCount())));
            observerView.setObserveCount(mWereWolfGameContext.getObserverMembersCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateChangeRoomOwner() {
        // The change-owner button is visible only to a seated player who is not the owner and only
        // while no game is running; every other case hides it.
        if (mWereWolfGameContext.isGaming()) {
            //游戏中 没有权限
            mChangeRoomOwner.setVisibility(View.GONE);
        } else {
            //不在游戏中
            if (mWereWolfGameContext.isObserver()) {
                mChangeRoomOwner.setVisibility(View.GONE);
            } else {
                if (mWereWolfGameContext.isRoomOwner()) {
                    mChangeRoomOwner.setVisibility(View.GONE);
                } else {
                    mChangeRoomOwner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updatePasswordLock() {
        setLock(mWereWolfGameContext.getPassword());
    }

    private void updateRoomCall() {
        if (mWereWolfGameContext.isObserver()) {
            //无需CALL
            this.mCall.setVisibility(View.GONE);
        } else {
            // The call button shows only for the room owner, only when not observing, and only
            // when the game type is neither pre_simple nor pre_simple_new.
            if (!TextUtils.equals(this.mWereWolfGameContext.getGameType(), "pre_simple") && !TextUtils.equals(this.mWereWolfGameContext.getGameType(), "pre_simple_new"))
            {
                if (mWereWolfGameContext.isRoomOwner()) {
                    this.mCall.setVisibility(View.VISIBLE);
                } else {
                    this.mCall.setVisibility(View.GONE);
                }
            } else {
                this.mCall.setVisibility(View.GONE);
            }
        }
    }

    private void updateLevelLimit() {
        EnterRoomResult.RoomConfig config = mWereWolfGameContext.getRoomConfig();
        // INVISIBLE rather than GONE keeps the label's space in the layout. Example: level 5 with
        // min_level 5 hides it, level 10 with min_level 5 shows the limit text with 10.
        // getRoomConfig must return non-null here, and requestUpdateTitleView calls this without a
        // try.
        if (config.level == config.min_level) {
            this.mLevelLimit.setVisibility(View.INVISIBLE);
        } else {
            this.mLevelLimit.setVisibility(View.VISIBLE);
            this.mLevelLimit.setText(
                    WereWolfStringUtils.getFormattedString(R.string.werewolf_game_level_limit, Integer.toString(config.level))
            );
        }
    }

    private void initListener() {
        this.mCall.setOnClickListener(this);
        this.mSetting.setOnClickListener(this);
        initToOnLineMemberListListener();
    }

    private void initToOnLineMemberListListener() {
        observerView.setRootClickListener(view -> {
            // The Android context must be an AppCompatActivity whose layout holds
            // rl_fragment_container; addToBackStack lets Back close the member list again.
            FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
            WereWolfOnlineMembersFragment fragment = new WereWolfOnlineMembersFragment();
            fragment.setWereWolfGameContext(mWereWolfGameContext);
            fragmentManager.beginTransaction().replace(R.id.rl_fragment_container, fragment, fragment.getTAG())
                    .addToBackStack(fragment.getTAG())
                    .commit();
        });
    }


    private void updateNetWork() {
        // The icon tracks only the audio link's state, refreshed on each connect and disconnect
        // event.
        if (mWereWolfGameContext.isAudioDisconnect()) {
            this.mWifi.setImageResource(R.drawable.ico_werewolf_game_wifi_disconnect);
        } else {
            this.mWifi.setImageResource(R.drawable.ico_werewolf_game_wifi_connect);
        }
    }

    /**
     * A null or empty password hides the lock; any other value shows it.
     */
    public void setLock(String password) {
        if (TextUtils.isEmpty(password)) {
            this.mRoomLocked.setVisibility(View.GONE);
        } else {
            this.mRoomLocked.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back button has no listener until the owner of this view supplies one here.
     */
    public void setCloseAction(View.OnClickListener listener) {
        this.mRoomBack.setOnClickListener(listener);
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        // Unregister before nulling the context; after this, every update method would fail on the
        // null context.
        this.mWereWolfGameContext.unRegisterProcessListener(this);
        this.mWereWolfGameContext = null;
        this.mRoomId = null;
        this.mRootView = null;
        this.mRoomBack = null;
        this.mRoomType = null;
        this.mRoomLocked = null;
    }


    /****************游戏过程处理*****************/

    @Override
    public boolean handleObserverJoin(WereWolfObserverMember observer, JSONObject jsonObject) {
        // Observer joins and leaves change both the observer count and the online total.
        updateOnLineMember();
        return false;
    }

    @Override
    public boolean handleObserverLeave(WereWolfObserverMember observer, JSONObject jsonObject) {
        updateOnLineMember();
        return false;
    }

    @Override
    public boolean handleAudioSocketConnect() {
        updateNetWork();
        return false;
    }

    @Override
    public boolean handleAudioSocketDisConnect() {
        updateNetWork();
        return false;
    }

    @Override
    public boolean handleUpdateConfig(EnterRoomResult.RoomConfig roomConfig) {
        // Config, password, start, game-over and restore events all go through the same full
        // refresh.
        requestUpdateTitleView();
        return false;
    }

    @Override
    public boolean handleUpdatePassword(String password, JSONObject jsonObject) {
        requestUpdateTitleView();
        return false;
    }

    @Override
    public boolean handleUpdateMaster(int master, JSONObject jsonObject) {
        requestUpdateTitleView();
        // A new master ends any pending change-owner request, so the button is enabled again after
        // onClick disabled it.
        setAvailableChangeRoomOwner(true);
        return false;
    }


    @Override
    public boolean handleStart(StartResult result, JSONObject jsonObject) {
        requestUpdateTitleView();
        return false;
    }

    @Override
    public boolean handleGameOver(GameOverResult result) {
        requestUpdateTitleView();
        return false;
    }

    @Override
    public boolean handleRestoreRoom(RestoreResult result) {
        requestUpdateTitleView();
        return false;
    }

    @Override
    public boolean handleBoomState(boolean boom, JSONObject json) {
        // Only the server's boom flag shows this button; requestUpdateTitleView also hides it
        // whenever no game is running.
        if (boom) {
            mWolfBoom.setVisibility(View.VISIBLE);
        } else {
            mWolfBoom.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean handleRejectResetMaster(int seconds, JSONObject jsonObject) {
        // The change-owner button stays disabled for the period the server gives: 30 seconds posts
        // the re-enable with a 30000 ms delay on the object returned by check().
        mWereWolfGameContext.check().post(() -> {
            setAvailableChangeRoomOwner(true);
        }, seconds * 1000);
        return false;
    }

    @Override
    public boolean handleJoin(WereWolfGameMember member, JSONObject jsonObject) {
        updateOnLineMember();
        return false;
    }

    @Override
    public boolean handleLeave(int position, WereWolfGameMember member, JSONObject jsonObject) {
        //有人上下麦 人数会变化
        updateOnLineMember();
        return false;
    }

    @Override
    public boolean handleKickOut(int position, WereWolfGameMember member, JSONObject jsonObject) {
        updateOnLineMember();
        return false;
    }

    @Override
    public boolean handleUpSeat(WereWolfObserverMember member, JSONObject jsonObject) {
        // Taking a seat or going to observe changes the counts and whether this user is an
        // observer, which decides the change-owner button.
        updateOnLineMember();
        updateChangeRoomOwner();
        return false;
    }

    @Override
    public boolean handleToObserve(WereWolfGameMember member, JSONObject jsonObject) {
        updateOnLineMember();
        updateChangeRoomOwner();
        return false;
    }

    /*****************内部方法*****************/
    private void requestUpdateTitleView() {
        // While a game runs, only the three buttons are hidden; the lock, level limit and counts
        // keep their last values, and the boom button is left to handleBoomState.
        if (mWereWolfGameContext.isGaming()) {
            mCall.setVisibility(View.GONE);
            mChangeRoomOwner.setVisibility(View.GONE);
            mSetting.setVisibility(View.GONE);
        } else {
            updatePasswordLock();
            updateRoomCall();
            updateLevelLimit();
            updateChangeRoomOwner();
            updateSetting();
            updateOnLineMember();
            mWolfBoom.setVisibility(View.GONE);
        }
    }

    private void updateSetting() {
        if (mWereWolfGameContext.isObserver()) {
            mSetting.setVisibility(View.GONE);
        } else {
            // Same visibility rule as the call button: owner only, not an observer, and not a
            // pre_simple type.
            if (!TextUtils.equals(this.mWereWolfGameContext.getGameType(), "pre_simple") && !TextUtils.equals(this.mWereWolfGameContext.getGameType(), "pre_simple_new"))
            {
                if (mWereWolfGameContext.isRoomOwner()) {
                    this.mSetting.setVisibility(View.VISIBLE);
                } else {
                    this.mSetting.setVisibility(View.GONE);
                }
            } else {
                this.mSetting.setVisibility(View.GONE);
            }
        }
    }

    private void setAvailableChangeRoomOwner(boolean available) {
        // Enabled state and background change together, so the disabled button shows the pressed
        // drawable until re-enabled.
        if (available) {
            this.mChangeRoomOwner.setEnabled(true);
            this.mChangeRoomOwner.setBackgroundResource(R.drawable.drawable_werewolf_change_roomowner);
        } else {
            this.mChangeRoomOwner.setEnabled(false);
            this.mChangeRoomOwner.setBackgroundResource(R.drawable.drawable_werewolf_change_roomowner_press);
        }
    }

    /******************交互**********************/

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.id_werewolf_game_call) {
            // Calls are refused first for password-protected rooms, then for tourist users, each
            // with its own toast and no dialog.
            if (!TextUtils.isEmpty(this.mWereWolfGameContext.getPassword())) {
                ToastUtils.showLong(WereWolfStringUtils.getString(R.string.tips_call));
                return;
            }

            if (GlobalUserState.getGlobalState().isTourist()) {
                ToastUtils.showLong(WereWolfStringUtils.getString(R.string.werewolf_tourist_call_error));
                return;
            }

            WereWolfCallDialog wereWolfCallDialog = new WereWolfCallDialog(mContext,
                    this.mWereWolfGameContext.getCurCallTitle(),
                    this.mWereWolfGameContext.getCurCallType(),
                    this.mWereWolfGameContext.getRoomCallConfig()
            );
            wereWolfCallDialog.showDialog(0);
        } else if (viewId == R.id.id_werewolf_game_setting) {
            WereWolfRoomSettingDialog wereWolfRoomSettingDialog = new WereWolfRoomSettingDialog(mWereWolfGameContext, false);
            wereWolfRoomSettingDialog.showDialog(0);
        } else if (viewId == R.id.id_werewolf_boom) {
            // Sends a message of type boom with no payload.
            RoomSocketEngineHelper.sendEmptyType("boom");
        } else if (viewId == R.id.id_werewolf_changeowner) {
            // Observers get a toast here even though the button is normally hidden for them.
            if (mWereWolfGameContext.isObserver()) {
                ToastUtils.showLong(WereWolfStringUtils.getString(R.string.game_str_observer_cannot_change_master));
            } else {
                RoomSocketEngineHelper.resetMaster();
                // Disabled until handleUpdateMaster or the delayed re-enable from
                // handleRejectResetMaster turns it back on.
                setAvailableChangeRoomOwner(false);
            }
        }
    }
}
