/*
 * Shows a stack of up to three gift cards (GiftBoardView), centred on half the screen's short side
 * around a baseline 130dp from the top. Each GiftActionEvent is posted through a SafeHandler. It
 * then either raises the count of a card with the same sender position, receiver position and gift
 * type, or adds a new card at the bottom, evicting the oldest when three are shown. func, the
 * callback each card is given, removes a card and moves the rest into the layout for the new
 * count; list order is age order and decides each card's slot.
 */
package cybemex.project.common.exhibition.gift.giftboard;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.ViewGroup;

import com.garteria.RxHelper;
import com.garteria.view.ScreenUtils;
import com.common.lifecycle.Destroyable;
import com.toolkit.callback.ValueCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.utils.SafeHandler;
import cybemex.project.game.component.GameMember;

public class GiftBoardManager implements ValueCallback<GiftBoardView>, Destroyable {

    private static final String TAG = "GiftBoardManager";
    /**
     * Short side of the screen, so the horizontal centre is the same in either orientation.
     */
    private final int ScreenWidth;
    private Context mContext;
    private ViewGroup mRootView;

    private SafeHandler mSafeHandler;

    private List<GiftBoardView> mGiftBoardViews;

    private PointF baseLineCenterPoint ;
    /**
     * Top-left slot origins for the three-card and two-card layouts, computed once in
     * initBaseData; a lone card uses mMidPointWhenThree.
     */
    private PointF mMidPointWhenThree;
    private PointF mTopPointWhenThree;
    private PointF mBottomPointWhenThree;

    private PointF mTopPointWhenTwo;
    private PointF mBottomPointWhenTwo;

    private int mCurCount;

    private int mMaxSize = 3;

    public GiftBoardManager(Context context, ViewGroup rootView) {

        this.ScreenWidth = ScreenUtils.getShortSide();
        this.mCurCount = 0;
        this.mSafeHandler = new SafeHandler();
        this.baseLineCenterPoint = new PointF(ScreenWidth / 2, ScreenUtils.dpToPx(130.0F));
        this.mGiftBoardViews = new ArrayList<>();
        this.mContext = context;
        this.mRootView = rootView;
        this.initBaseData();
        this.initListener();
    }

    /**
     * Derives the slots from the baseline and GiftBoardView's default size so cards stack edge to
     * edge. With baseline y 390 and height 60, three cards sit at y 300, 360 and 420, the middle
     * one centred on the baseline; two cards sit at 330 and 390, meeting at the baseline.
     */
    private void initBaseData() {
        float x = baseLineCenterPoint.x - GiftBoardView.DEFAULT_WIDTH / 2;

        float y_mid = baseLineCenterPoint.y - (GiftBoardView.DEFAULT_HEIGHT / 2);
        mMidPointWhenThree = new PointF(x, y_mid);

        float y_top = baseLineCenterPoint.y - GiftBoardView.DEFAULT_HEIGHT / 2 * 3;
        mTopPointWhenThree = new PointF(x, y_top);

        //两个时就不需要Mid位置了
        float y_bottom = (baseLineCenterPoint.y + GiftBoardView.DEFAULT_HEIGHT / 2);
        mBottomPointWhenThree = new PointF(x, y_bottom);

        float y_top_2 = (baseLineCenterPoint.y - GiftBoardView.DEFAULT_HEIGHT * 1);
        mTopPointWhenTwo = new PointF(x, y_top_2);
        mBottomPointWhenTwo = new PointF(x, baseLineCenterPoint.y);

    }


    private void postSafely(Runnable runnable) {
        this.mSafeHandler.postSafely(runnable);
    }


    private void initListener() {
        // Event handling and func both post their list changes through the same SafeHandler.
        RxHelper.create(this, GiftActionEvent.class).setCallback(giftBoardEvent -> {

            postSafely(() -> {
                try {
                    GameMember.MemberRecord fromMember = giftBoardEvent.getFromMember();
                    GameMember.MemberRecord toMember = giftBoardEvent.getToMember();
                    String giftType = giftBoardEvent.getGiftType();
                    Log.i(TAG, "GiftBoardEvent: update Size when create [" + mGiftBoardViews.size() + "]");
                    tryClearData();
                    //尝试寻求重合
                    GiftBoardView duplicateView = null;
                    // The first card matching sender position, receiver position and gift type
                    // gets its count raised and is shown again, and the layout is reapplied for
                    // the unchanged size.
                    for (GiftBoardView giftBoardView : mGiftBoardViews) {
                        if (giftBoardView.isEqual(fromMember.position, toMember.position, giftType)) {
                            duplicateView = giftBoardView;
                            break;
                        }
                    }
                    if (duplicateView != null) {
                        duplicateView.addCount();
                        duplicateView.show();
                        //不需要再添加新的
                        updateViewPoint(mGiftBoardViews.size());
                        return;
                    }
                    Log.i(TAG, "initListener: begin create ");

                    //创建一个
                    switch (mGiftBoardViews.size()) {
                        case 0:
                            createAndAddView(fromMember, toMember, giftType, mMidPointWhenThree);
                            break;
                        case 1:
                            mGiftBoardViews.get(0).updatePoint(mTopPointWhenTwo).moveTo();
                            createAndAddView(fromMember, toMember, giftType, mBottomPointWhenTwo);
                            break;
                        case 2:
                            mGiftBoardViews.get(0).updatePoint(mTopPointWhenThree).moveTo();
                            mGiftBoardViews.get(1).updatePoint(mMidPointWhenThree).moveTo();
                            createAndAddView(fromMember, toMember, giftType, mBottomPointWhenThree);
                            break;
                        // The oldest card is destroyed and detached, the other two move up to top
                        // and mid, and the new card takes the bottom slot, keeping three.
                        default:
                            //需要删除一个
                            //需要 逐个上提
                            //删除第一个
                            GiftBoardView removeView = mGiftBoardViews.get(0);
                            removeView.destroy();
                            mRootView.removeView(removeView.getView());
                            mGiftBoardViews.remove(removeView);

                            mGiftBoardViews.get(0).updatePoint(mTopPointWhenThree).moveTo();
                            mGiftBoardViews.get(1).updatePoint(mMidPointWhenThree).moveTo();
                            createAndAddView(fromMember, toMember, giftType, mBottomPointWhenThree);
                            break;

                    }
                    Log.i(TAG, "initListener: after request show" + mGiftBoardViews.size());
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                }
            });
        }).execute();
    }

    /**
     * Builds a card from the sender and receiver data, counts it once, moves it to pointTo,
     * appends it as the newest entry, shows it and attaches it to mRootView. The manager becomes
     * the card's callback. Null members create nothing.
     */
    private void createAndAddView(GameMember.MemberRecord fromMember, GameMember.MemberRecord toMember, String giftType, PointF pointTo) {
        if (fromMember == null || toMember == null) {
            return;
        }
        GiftBoardView giftBoardView = new GiftBoardView(mRootView, this).updateGiftIv(giftType)
                .updateFromIv(fromMember.avatarUrl)
                .updateToIv(toMember.avatarUrl)
                .updateFromName(fromMember.userName)
                .updateToName(toMember.userName)
                .updateFromPosition(fromMember.position)
                .updateToPosition(toMember.position)
                .addCount();
        giftBoardView
                .updatePoint(pointTo)
                .moveTo();

        mGiftBoardViews.add(giftBoardView);
        giftBoardView.show();
        giftBoardView.addViewToRoot(mRootView);
    }

    /**
     * Releases the handler first, then destroys and detaches every card and drops the context and
     * root references.
     */
    @Override
    public void destroy() {
        RxHelper.register(this);

        this.mSafeHandler.release();
        for (GiftBoardView view : mGiftBoardViews) {
            view.destroy();
            mRootView.removeView(view.getView());
        }
        if (mContext != null) {
            this.mContext = null;
        }
        if (mRootView != null) {
            this.mRootView = null;
        }
    }

    @Override
    public void func(GiftBoardView result) {

        postSafely(() -> {
            try {
                Log.i(TAG, "func: dimiss " + result.getGiftType() + " [" + result.getFromPosition() + "]->[" + result.getToPosition() + "]");
                mRootView.removeView(result.getView());
                mGiftBoardViews.remove(result);
                result.destroy();
                Log.i(TAG, "func: update Size when dismiss [" + mGiftBoardViews.size() + "]");
                updateViewPoint(mGiftBoardViews.size());
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        });
    }


    public void tryClearData() {
    }

    /**
     * Places cards by list index into the layout for size: the three-card slots for 3, the
     * two-card slots for 2, and the three-card middle slot for 1. Other sizes move nothing, and
     * size must not exceed the list length.
     */
    public void updateViewPoint(int size) {
        tryClearData();
        switch (size) {
            case 3:
                mGiftBoardViews.get(0).updatePoint(mTopPointWhenThree).moveTo();
                mGiftBoardViews.get(1).updatePoint(mMidPointWhenThree).moveTo();
                mGiftBoardViews.get(2).updatePoint(mBottomPointWhenThree).moveTo();
                break;
            case 2:
                mGiftBoardViews.get(0).updatePoint(mTopPointWhenTwo).moveTo();
                mGiftBoardViews.get(1).updatePoint(mBottomPointWhenTwo).moveTo();
                break;
            case 1:
                mGiftBoardViews.get(0).updatePoint(mMidPointWhenThree).moveTo();
                break;
            default:
                break;
        }
    }


}
