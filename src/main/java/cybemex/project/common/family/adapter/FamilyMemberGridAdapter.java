package cybemex.project.common.family.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteria.ImageLoader;
import com.garteria.view.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.family.model.FamilyMember;

/**
 * The members on the family page, avatar and name, at most limit of them. columns is the grid's
 * column count, so the cells are sized to fill a row.
 */
public class FamilyMemberGridAdapter extends BaseAdapter {

    private final int limit;
    private final int columns;
    private final List<FamilyMember> members = new ArrayList<>();

    public FamilyMemberGridAdapter(int limit, int columns) {
        this.limit = limit;
        this.columns = columns;
    }

    public void setMembers(List<FamilyMember> members) {
        this.members.clear();
        if (members != null) {
            for (int i = 0; i < members.size() && i < limit; i++) {
                this.members.add(members.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public FamilyMember getMember(int position) {
        return members.get(position);
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return getMember(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = ScreenUtils.dpToPx(48);
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setTextSize(11);
            name.setTextColor(Color.parseColor("#666666"));
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setGravity(Gravity.CENTER);
            cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        FamilyMember member = getMember(position);
        ImageView avatar = (ImageView) cell.getChildAt(0);
        if (!TextUtils.isEmpty(member.image)) {
            ImageLoader.load(context, member.image, avatar);
        } else {
            avatar.setImageDrawable(null);
        }
        ((TextView) cell.getChildAt(1)).setText(member.name);
        return cell;
    }
}
