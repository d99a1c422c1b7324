/*
 * Both public constructors first run the private one, which builds a white vertical layout with an
 * empty row container above a fixed "确定" button. They then fill that container: one row per
 * AwardInfo, or at most one row for a fortune result's gift. Each row's picture is handed to
 * ImageLoader by address as the row is built. showBoxAwardDialog only shows the dialog, so all
 * rows are in place by then.
 */
package cybemex.project.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.model.AwardInfo;
import cybemex.project.common.model.FortuneResult;

/**
 * Shows what the user got from a web page's treasure box or fortune draw: one row per award with
 * its picture and count (or text), and a button that closes the dialog.
 */
public class BoxAwardDialog extends SafeDialog {

    /**
     * Holds only the award rows. addRow appends to it, in list order.
     */
    private final LinearLayout mRows;

    private BoxAwardDialog(Context context, boolean cancelable) {
        super(context);
        // The same flag controls both the back key and a touch outside the dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // 16dp is converted to pixels and used on all four sides.
        int padding = ScreenUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        root.addView(mRows);
        TextView ok = new TextView(context);
        ok.setText("确定");
        ok.setGravity(Gravity.CENTER);
        // The button goes through dismiss, so SafeDialog's release runs afterwards.
        ok.setOnClickListener(v -> dismiss());
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(44)));
        setContentView(root);
    }

    public BoxAwardDialog(Context context, boolean cancelable, ArrayList<AwardInfo> awards) {
        this(context, cancelable);
        // A null list gives a dialog with only the button. Each count is shown with an "x" prefix,
        // so a count of 3 reads "x3".
        List<AwardInfo> list = awards == null ? new ArrayList<>() : awards;
        for (AwardInfo award : list) {
            addRow(award.img, "x" + award.count);
        }
    }

    public BoxAwardDialog(Context context, boolean cancelable, FortuneResult fortuneResult) {
        this(context, cancelable);
        // No row is added when the result or its gift is null. The gift's txt is shown as it is,
        // with no count.
        if (fortuneResult != null && fortuneResult.gift != null) {
            addRow(fortuneResult.gift.img, fortuneResult.gift.txt);
        }
    }

    private void addRow(String image, String text) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        // The picture is a 48dp square, and the text sits 12dp to its right.
        int size = ScreenUtils.dpToPx(48);
        row.addView(imageView, new LinearLayout.LayoutParams(size, size));
        ImageLoader.load(context, image, imageView);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(ScreenUtils.dpToPx(12), 0, 0, 0);
        row.addView(textView);
        mRows.addView(row);
    }

    public void showBoxAwardDialog() {
        show();
    }
}
