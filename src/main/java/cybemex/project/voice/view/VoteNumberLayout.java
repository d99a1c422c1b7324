/*
 * Arranges added views in rows of four, each row a horizontal, centered LinearLayout, with newer
 * rows stacked above older ones. addVoteView counts the views, picks a row from the count and
 * creates that row when it does not exist yet. childrenView keeps the rows in creation order, so
 * an index finds the right one. removeAllViews resets both the rows and the count, so the next
 * view starts row 0.
 */
package cybemex.project.voice.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garteria.Logger;
import com.garteria.view.ScreenUtils;
import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.List;

public class VoteNumberLayout extends LinearLayout implements Destroyable {

    private Context mContext;
    /**
     * Rows in creation order, with index 0 the first row; on screen the order is reversed because
     * each new row is inserted at the top.
     */
    private List<LinearLayout> childrenView;
    private int col = 4;
    private int itemChildCount = 0;

    public VoteNumberLayout(Context context) {
        super(context);
        this.childrenView = new ArrayList<>();
        init(context);
    }

    public VoteNumberLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.childrenView = new ArrayList<>();
        init(context);
    }

    public VoteNumberLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.childrenView = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
    }


    public void addVoteView(View view) {
        // A null view is ignored and not counted.
        if (view != null) {
            itemChildCount += 1;
            // The row is the count minus one divided by col: counts 1–4 go to row 0, 5–8 to row 1
            // and 9–12 to row 2. Every row therefore holds col views.
            int row = (itemChildCount - 1) / col;
            LinearLayout child = null;
            // A missing row shows up as an IndexOutOfBoundsException from get and is created
            // below. Rows are only ever appended and the row index grows by at most one per view,
            // so the missing row is always the next index.
            if (childrenView.size() > 0) {
                try {
                    child = childrenView.get(row);
                } catch (IndexOutOfBoundsException e) {
                    child = null;
                }
            }
            if (child == null) {
                //new row, added at the top
                child = new LinearLayout(mContext);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = ScreenUtils.dpToPx(2);
                child.setLayoutParams(layoutParams);
                child.setOrientation(HORIZONTAL);
                child.setGravity(Gravity.CENTER);
                addView(child, 0);
                childrenView.add(child);
            }
            child.addView(view);
            Logger.d("VoteNumberLayout", "bevote: " + itemChildCount);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        childrenView.clear();
        itemChildCount = 0;
    }

    @Override
    public void destroy() {
        // Clears only the row list; itemChildCount and the displayed rows remain.
        childrenView.clear();
    }
}
