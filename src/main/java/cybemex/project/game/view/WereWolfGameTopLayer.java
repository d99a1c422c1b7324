package cybemex.project.game.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.lifecycle.Destroyable;

import cybemex.project.common.anim.AnimationViewGroup;
import cybemex.project.common.exhibition.gift.giftboard.GiftBoardManager;

/**
 * The layers over the werewolf room: a container for dialogs drawn inside the room (the wolves'
 * kill picker) and, above it, the gift/card animation view with its friend requests. Both fill the
 * room's root view and are added to it here; the gift boards (GiftBoardManager) are put on the
 * animation view.
 */
public class WereWolfGameTopLayer implements Destroyable {

    private ViewGroup mRoot;

    private LinearLayout mFakerDialogContainer;

    private AnimationViewGroup mGiftAnimationView;

    private GiftBoardManager mGiftBoardManager;

    public WereWolfGameTopLayer(View rootView) {
        mRoot = (ViewGroup) rootView;
        // Hidden until a dialog is attached; while shown it dims the room and takes its touches.
        mFakerDialogContainer = new LinearLayout(rootView.getContext());
        mFakerDialogContainer.setOrientation(LinearLayout.VERTICAL);
        mFakerDialogContainer.setGravity(Gravity.CENTER);
        mFakerDialogContainer.setBackgroundColor(Color.parseColor("#80000000"));
        mFakerDialogContainer.setClickable(true);
        mFakerDialogContainer.setVisibility(View.GONE);
        mRoot.addView(mFakerDialogContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mGiftAnimationView = new AnimationViewGroup(rootView.getContext());
        mRoot.addView(mGiftAnimationView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGiftBoardManager = new GiftBoardManager(rootView.getContext(), mGiftAnimationView);
    }

    public AnimationViewGroup getGiftAnimationView() {
        return mGiftAnimationView;
    }

    public ViewGroup getGameFakerDialogViewContainer() {
        return mFakerDialogContainer;
    }

    public void refreshCard() {
        if (mGiftAnimationView != null) {
            mGiftAnimationView.refreshCard();
        }
    }

    @Override
    public void destroy() {
        if (mGiftBoardManager != null) {
            mGiftBoardManager.destroy();
            mGiftBoardManager = null;
        }
        if (mGiftAnimationView != null) {
            mGiftAnimationView.destroy();
        }
        if (mRoot != null) {
            mRoot.removeView(mGiftAnimationView);
            mRoot.removeView(mFakerDialogContainer);
            mRoot = null;
        }
        mGiftAnimationView = null;
        mFakerDialogContainer = null;
    }
}
