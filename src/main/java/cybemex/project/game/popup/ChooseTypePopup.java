/*
 * Shows a list of type choices in a focusable popup framed by an arrow-shaped, stroked container,
 * and reports the id of the tapped item to a listener before closing. The constructor builds the
 * view, binds the adapter, then measures the content so callers can read getPopupWidth and
 * getPopupHeight when positioning it.
 */
package cybemex.project.game.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garteria.view.ScreenUtils;
import com.R;
import java.util.List;

import cybemex.project.common.adapter.ChooseTypeAdapter;
import cybemex.project.common.utils.Utils;
import cybemex.project.common.view.ArrowRectangleViewGroup;
import cybemex.project.game.view.ChooseTypeButton;

public class ChooseTypePopup extends PopupWindow {

    private Context context;
    private List<ChooseTypeButton.PopItem> items;

    private ChooseTypeAdapter adapter;
    private ArrowRectangleViewGroup container;
    private ListView listView;
    private int padding;

    private int arrowHeight;

    private int popupWidth;
    private int popupHeight;

    public int getPopupWidth() {
        return popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    private ChooseTypeAdapter.ChooseTypeListener listener;

    public ChooseTypePopup(Context context, List<ChooseTypeButton.PopItem> items) {
        super(context);
        this.context = context;
        this.items = items;
        // Two dp in pixels; used both as the container's stroke width and as its padding on all
        // four sides.
        padding = ScreenUtils.dpToPx(2.0F);
        // The arrow height is a fixed pixel count, not converted from dp.
        arrowHeight = 35;
        // initView must run first: it assigns container and listView, which initAdapter and the
        // measurement below use.
        initView();
        initAdapter();
        container.measure(0, 0);
        popupWidth = container.getMeasuredWidth();
        // Height is the list's full content height plus six paddings plus the arrow; for example a
        // 200 px list with 4 px padding gives 200 + 24 + 35 = 259.
        popupHeight = Utils.getTotalHeightOfListView(listView) + padding * 6 + arrowHeight;
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_type, null);
        container = (ArrowRectangleViewGroup) view.findViewById(R.id.container);
        container.setNeedStroke(true);
        container.setStrokeWidth(padding);
        container.setStrokeColor(context.getResources().getColor(R.color.choose_type_stroke_color));
        container.setPadding(padding, padding, padding, padding);
        container.setArrowHeight(arrowHeight);
        setContentView(view);
        // The window width is a fixed 70 dp, independent of the measured popupWidth.
        setWidth(ScreenUtils.dpToPx(70.0F));
        setFocusable(true);
        //设置弹框的高度自适应内容高度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView = (ListView) view.findViewById(R.id.list_dialog_choose_type);
        listView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            // The tapped item is looked up by position in the same list given to the adapter, so
            // the two must stay in step.
            ChooseTypeButton.PopItem item = items.get(position);
            if (listener != null) {
                listener.chooseType(item.id);
            }
            if (isShowing()) {
                dismiss();
            }
        });
    }

    private void initAdapter() {
        adapter = new ChooseTypeAdapter(context, items);
        listView.setAdapter(adapter);
    }

    public void setChooseListener(ChooseTypeAdapter.ChooseTypeListener listener) {
        this.listener = listener;
    }
}
