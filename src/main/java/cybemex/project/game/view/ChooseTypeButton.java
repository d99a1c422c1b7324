package cybemex.project.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.adapter.ChooseTypeAdapter;
import cybemex.project.game.popup.ChooseTypePopup;

/**
 * The room owner's button for the seat count. A tap opens a ChooseTypePopup with the pop items
 * above the button; the chosen item's id goes to the listener.
 */
public class ChooseTypeButton extends Button {

    private List<PopItem> mPopItems = new ArrayList<>();

    private ChooseTypeAdapter.ChooseTypeListener mListener;

    private ChooseTypePopup mPopup;

    public ChooseTypeButton(Context context) {
        this(context, null);
    }

    public ChooseTypeButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public ChooseTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> showPopup());
    }

    /**
     * The popup is built again on the next tap, so it shows the items given here.
     */
    public void setPopItems(List<PopItem> items) {
        mPopItems = items != null ? items : new ArrayList<>();
        mPopup = null;
    }

    public void setOnChooseTypeListener(ChooseTypeAdapter.ChooseTypeListener listener) {
        mListener = listener;
        if (mPopup != null) {
            mPopup.setChooseListener(listener);
        }
    }

    private void showPopup() {
        if (mPopItems.isEmpty() || getWindowToken() == null) {
            return;
        }
        if (mPopup == null) {
            mPopup = new ChooseTypePopup(getContext(), mPopItems);
            mPopup.setChooseListener(mListener);
        }
        if (mPopup.isShowing()) {
            mPopup.dismiss();
            return;
        }
        // Centred over the button, its arrow pointing down at it.
        int[] location = new int[2];
        getLocationOnScreen(location);
        int x = location[0] + getWidth() / 2 - mPopup.getPopupWidth() / 2;
        int y = location[1] - mPopup.getPopupHeight();
        mPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * One choice: id is what the listener gets (the seat count), name the text shown.
     */
    public static class PopItem {

        public int id;

        public String name;

        public PopItem(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
