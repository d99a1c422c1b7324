/*
 * Selectable row for one payment method, showing an icon, a title and a check mark. It keeps its
 * own selected flag and type key, which PayDialog reads.
 */
package cybemex.project.common.pay;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;

public class PayItemView extends FrameLayout {

    private String type;
    private ImageView icon;
    private TextView titleView;
    private View container;
    private ImageView checkIcon;
    private boolean selected;

    public PayItemView(@NonNull Context context) {
        this(context, null);
    }

    public PayItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Call this after construction; until it runs, getType returns null. res is a drawable id and
     * title is a string resource id.
     */
    public void setup(String type, int res, int title) {
        this.type = type;
        this.icon.setImageResource(res);
        this.titleView.setText(title);
    }

    private void initViews() {
        // Because this view is passed as root, View.inflate attaches the layout and returns the
        // root. So container is this PayItemView itself, and the backgrounds below are set on it.
        View view = View.inflate(getContext(), R.layout.pay_item_layout, this);
        this.container = view;
        this.container.setBackgroundResource(R.drawable.pay_item_normal_bg);
        this.icon = (ImageView) view.findViewById(R.id.pay_item_iv);
        this.titleView = (TextView) view.findViewById(R.id.pay_item_tx);
        this.checkIcon = (ImageView) view.findViewById(R.id.pay_item_select);
    }

    /**
     * Swaps the background and the check icon and stores the flag. It does not change View's own
     * selected state; isSelected below reports this flag instead.
     */
    public void setSelect(boolean select) {
        this.selected = select;
        if (select) {
            container.setBackgroundResource(R.drawable.pay_item_select_bg);
            checkIcon.setImageResource(R.mipmap.pay_icon_check_s);
        } else {
            container.setBackgroundResource(R.drawable.pay_item_normal_bg);
            checkIcon.setImageResource(R.mipmap.pay_icon_check);
        }
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }
}
