/*
 * Builds a bottom-anchored dialog that lists text rows above a cancel row. The constructor only
 * records the default display. builder() must run next, because it inflates the layout, creates
 * the Dialog and sets the fields that setTitle, setCancelable, setCanceledOnTouchOutside and show
 * use. addSheetItem only queues entries, and show() turns the queue into TextViews once before
 * displaying the dialog. A row click reports the row's 1-based position to its listener, dismisses
 * the dialog and empties the queue.
 */
package cybemex.project.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;

    private boolean showTitle = false;
    private List<SheetItem> sheetItemList;
    private Display display;
    /**
     * Set on the first show, so rows are added to the content layout only once even if show is
     * called again.
     */
    private boolean setSheetItemsBlock = false;

    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheetDialog builder() {

        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);

        // Makes the sheet at least as wide as the display, in pixels.
        view.setMinimumWidth(display.getWidth());

        sLayout_content = view.findViewById(R.id.sLayout_content);

        lLayout_content = view.findViewById(R.id.lLayout_content);
        txt_title = view.findViewById(R.id.txt_title);

        txt_cancel = view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel row only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchors the window bottom-left, and with x and y of 0 below, it sits flush against the
        // screen's bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;

        lp.y = 0;

        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * Call after builder(). showTitle also changes which row backgrounds setSheetItems picks, so
     * set the title before show.
     */
    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A null color falls back to Blue when rows are built. Items added after the first show are
     * not displayed, because rows are built only once.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 设置条目布局
     */
    private void setSheetItems() {
        // The flag is raised before the empty-list check, so a first show with no items also keeps
        // later-added rows from being built.
        if (setSheetItemsBlock) {
            return;
        }
        if (!setSheetItemsBlock) {
            setSheetItemsBlock = true;
        }
        if (sheetItemList == null || sheetItemList.size() <= 0) {
            return;
        }

        int size = sheetItemList.size();

        // i runs from 1 so it serves directly as the 1-based index given to listeners, while the
        // list read uses i - 1.
        for (int i = 1; i <= size; i++) {
            final SheetItem sheetItem = sheetItemList.get(i - 1);
            final String strItem = sheetItem.name;
            SheetItemColor color = sheetItem.color;
            final OnSheetItemClickListener listener = sheetItem.itemClickListener;
            final int index = i;

            TextView textView = new TextView(context);
            textView.setText(strItem);
            // setTextSize with no unit argument is in sp.
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);

            // With one row, the bottom background is used under a title and the single background
            // without one. With several rows under a title, all but the last are middle and the
            // last is bottom. Without a title, the first is top. For example, three rows with no
            // title get top, middle and bottom.
            if (size == 1) {
                if (showTitle) {
                    textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                } else {
                    textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
                }
            } else {
                if (showTitle) {
                    if (i >= 1 && i < size) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                } else {
                    if (i == 1) {
                        textView.setBackgroundResource(R.drawable.actionsheet_top_selector);
                    } else if (i < size) {
                        textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
                    } else {
                        textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    }
                }
            }

            if (color == null) {
                // Color names are #RRGGBB strings that Color.parseColor turns into ints.
                textView.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
            } else {
                textView.setTextColor(Color.parseColor(color.getName()));
            }

            float scale = context.getResources().getDisplayMetrics().density;
            // Converts 45 dp to pixels with rounding. At density 2.0 this is 90.5, truncated to 90
            // px; at 1.5 it is 68 px.
            int height = (int) (45 * scale + 0.5f);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called unguarded and before dismissal, so every item needs a
                    // non-null listener. Clearing the list afterwards does not remove the
                    // TextViews already added.
                    listener.onClick(index);
                    dialog.dismiss();
                    sheetItemList.clear();
                }
            });

            lLayout_content.addView(textView);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns false before builder() has created the dialog.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Needs builder() first, because dialog is dereferenced here.
     */
    public void show() {
        setSheetItems();
        dialog.show();
    }

    /**
     * which is the 1-based row position.
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;

        public SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * Each constant holds a #RRGGBB string for Color.parseColor. setName changes that string on
     * the shared constant, so every later sheet using it sees the new color.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
