package cybemex.project.common.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;

import java.util.Set;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.api.ApiManager;
import cybemex.project.common.union.UnifiedBridgeHelper;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.game.view.IFriendRequestView;

/**
 * Card for a friend request that arrived without a source type (from a voice room or the lobby).
 * Closing, refusing or a successful accept puts the sender into memo, the set
 * RequestFriendManager owns, so his further requests are ignored.
 */
public class RequestFriendView implements IFriendRequestView, View.OnClickListener, Destroyable {

    private final Context mContext;
    private final String mUserId;
    private final Set<String> mMemo;
    private final View mRootView;
    private final SafeHandler mSafeHandler = new SafeHandler();
    private Runnable mDismissListener;

    public RequestFriendView(Context context, String userId, String userName, String userIcon, Set<String> memo) {
        mContext = context;
        mUserId = userId;
        mMemo = memo;
        mRootView = View.inflate(context, R.layout.layout_dialog_voice_add_friend_view, null);
        UserHeadView userHead = mRootView.findViewById(R.id.user_head_view);
        userHead.setUserHeadImageUrl(userIcon != null ? userIcon : "");
        ((TextView) mRootView.findViewById(R.id.voice_user_name)).setText(userName);
        mRootView.findViewById(R.id.voice_user_level).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ibtn_close).setOnClickListener(this);
        mRootView.findViewById(R.id.rl_user_detail_container).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_sure).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_close) {
            dismiss();
            putIntoMemo();
        } else if (id == R.id.btn_sure) {
            ApiManager.acceptFriend(mUserId, (result, e) -> mSafeHandler.postSafely(() -> {
                if (e == null) {
                    ToastUtils.showLong(MessageUtils.getString(R.string.add_friend_success));
                    UnifiedBridgeHelper.SendAddFriendAction(mUserId);
                    dismiss();
                    putIntoMemo();
                } else {
                    ToastUtils.showLong(e.getMessage());
                }
            }));
        } else if (id == R.id.btn_cancel) {
            ApiManager.rejectFriend(mUserId, (result, e) -> {
            });
            mSafeHandler.postSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.refuse_friend_success)));
            dismiss();
            putIntoMemo();
        } else if (id == R.id.rl_user_detail_container) {
            PersonalInfoActivity.Launch(mContext, mUserId);
        }
    }

    private void putIntoMemo() {
        if (mUserId != null) {
            mMemo.add(mUserId);
        }
    }

    private void dismiss() {
        mSafeHandler.postSafely(() -> {
            if (mDismissListener != null) {
                mDismissListener.run();
            }
            mRootView.setVisibility(View.GONE);
        });
    }

    @Override
    public void setDismissListener(Runnable listener) {
        mDismissListener = listener;
    }

    @Override
    public View getView() {
        return mRootView;
    }

    @Override
    public void destroy() {
        mSafeHandler.release();
    }

    @Override
    public int getWidth() {
        return ScreenUtils.dpToPx(300.0F);
    }

    @Override
    public int getHeight() {
        return ScreenUtils.dpToPx(165.0F);
    }

    @Override
    public int getX() {
        return (ScreenUtils.getScreenWidth() - getWidth()) / 2;
    }

    @Override
    public int getY() {
        return ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(110.0F) - getHeight();
    }

    @Override
    public String getUserId() {
        return mUserId;
    }
}
