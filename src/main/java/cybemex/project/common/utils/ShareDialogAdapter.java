/*
 * Turns two parallel lists of boxed resource ids, string ids in mNewText and drawable ids in
 * mNewImage, into rows of the item_dialog_list_share layout, one row per text entry. A colour id
 * and a right-hand drawable id, each -1 when unused, style every row's text.
 */
package cybemex.project.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import java.util.List;

public class ShareDialogAdapter extends BaseAdapter {
    /**
     * Its size sets the row count, so mNewImage must hold at least as many entries.
     */
    private List mNewText;
    private List mNewImage;
    private final Context mContext;

    private int textColor = -1;
    private int textDrawable = -1;

    public ShareDialogAdapter(Context context, List newText, List newImage) {
        this(context, newText, newImage, -1, -1);
    }

    public ShareDialogAdapter(Context context, List newText, List newImage,int color,int drawable) {
        this.mContext = context;
        this.mNewText = newText;
        this.mNewImage = newImage;
        this.textColor = color;
        this.textDrawable = drawable;
    }

    @Override
    public int getCount() {
        return mNewText.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewText.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = View.inflate(mContext, R.layout.item_dialog_list_share,null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        if (textColor != -1){
            tv.setTextColor(mContext.getResources().getColor(textColor));
        }
        ImageView iv = (ImageView) view.findViewById(R.id.iv_image);
        // List elements must be boxed Integer ids; any other type throws ClassCastException here
        // or at setText.
        iv.setBackgroundResource((Integer) mNewImage.get(position));
        tv.setText((int)mNewText.get(position));
        if (textDrawable != -1) {
            Drawable xDrawable = mContext.getResources().getDrawable(textDrawable);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height before being placed at the right.
            xDrawable.setBounds(0,0,xDrawable.getMinimumWidth(),xDrawable.getMinimumHeight());
            tv.setCompoundDrawables(null,null,xDrawable,null);
        }
        return view;
    }
}
