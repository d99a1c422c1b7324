/*
 * Grid dialog for choosing up to a set number of members. Taps toggle a member, and once the limit
 * is reached a new tap replaces the oldest choice. Choices are kept as adapter indices in
 * mSelectPosition and mirrored into each member's setSelect flag, which the adapter draws.
 * getRealPosition turns those indices into seat numbers (memberPosition). On dismiss, the adapter
 * clears the member list, which is the same list object the caller passed in.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cybemex.project.common.utils.Utils;
import cybemex.project.game.model.WereWolfSelectMember;
import cybemex.project.game.model.WereWolfSelectMemberHolder;

public class WereWolfBaseSelectDialog extends WereWolfBaseDialog {

    /**
     * Logs under the same tag string as the base dialog.
     */
    private static final String TAG = "WereWolfBaseDialog";

    /**
     * 成员列表
     */
    protected GridView mGridView;

    /**
     * BaseAdapter
     */
    protected BaseSelectAdapter mSelectMemberAdapter;

    /**
     * 选中的位置
     */
    protected List<Integer> mSelectPosition = new ArrayList<>();

    /**
     * 要选择成员的个数 必须大于0
     */
    private int mWantSelectCount = 1;

    public WereWolfBaseSelectDialog(Context context, List<WereWolfSelectMember> data, int wantSelectCount) {
        super(context);
        initView(context, wantSelectCount, data);
    }


    private void initView(Context context, int wantSelectCount, List<WereWolfSelectMember> data) {

        if (wantSelectCount > 0) {
            this.mWantSelectCount = wantSelectCount;
        }

        View contentView = View.inflate(context, R.layout.layout_werewolf_base_select, null);
        mGridView = (GridView) contentView.findViewById(R.id.id_werewolf_base_dialog_gridview);
        mSelectMemberAdapter = new BaseSelectAdapter(context, data);
        mGridView.setAdapter(mSelectMemberAdapter);

        //每行4个 子项宽70dp 高74dp
        Utils.customGridViewAndChildHeightAndWidth(mGridView,
                4,
                ScreenUtils.dpToPx(7 * 10),
                ScreenUtils.dpToPx(72 + 2 * 1));

        // The position received here is the adapter index, which is what addSelect stores.
        mGridView.setOnItemClickListener((parent, view, position, id) -> {
            WereWolfSelectMember currentMember = mSelectMemberAdapter.getItem(position);
            //上次守护的位置不可选
            if (currentMember.lastProtectPosition != currentMember.memberPosition) {
                addSelect(position);
            }
        });

        //添加到中间的布局
        setDialogContentView(contentView);
    }

    /**
     * Example with a limit of 2 and choices [3, 5]: tapping 7 drops index 0, giving [5, 7].
     * Tapping 5 again then removes it, leaving [7].
     */
    private void addSelect(int position) {

        if (mSelectPosition.contains(position)) {//已经被选择   再次点击 取消
            // Boxing the value makes this List.remove(Object), which removes by value. Passing the
            // plain int would call remove(int) and delete by list index.
            mSelectPosition.remove(new Integer(position));
            updateSelect();
        } else {//未在集合中
            if (mSelectPosition.size() < mWantSelectCount) {
                mSelectPosition.add(position);
                updateSelect();
            } else if (mSelectPosition.size() == mWantSelectCount) {//达到最大选择 则覆盖第一个选择
                mSelectPosition.remove(0);
                mSelectPosition.add(position);
                updateSelect();
            } else if (mSelectPosition.size() > mWantSelectCount) {
                Log.i(TAG, "addSelect: select error");
            }
        }
    }

    /**
     * 获取真实的position
     *
     * @return select positions
     */
    public List<Integer> getRealPosition() {
        // Returns null rather than an empty list when nothing is chosen, so callers must check for
        // null. It must be called before dismiss(), because dismiss empties the adapter's list and
        // getItem would then fail.
        List<Integer> result = null;
        if (mSelectPosition.size() > 0) {
            result = new ArrayList<>();
            for (int i : mSelectPosition) {
                result.add(mSelectMemberAdapter.getItem(i).memberPosition);
            }
            Log.i(TAG, "getRealPosition: " + result);
        }
        return result;
    }

    /**
     * Clears every flag, then sets one flag per chosen index. setSelect notifies the grid each
     * time, so it redraws once per choice.
     */
    private void updateSelect() {
        Log.i(TAG, "updateSelect: " + mSelectPosition);
        mSelectMemberAdapter.clearSelect();
        for (int i : mSelectPosition) {
            mSelectMemberAdapter.setSelect(i);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (mSelectMemberAdapter != null) {
            // destroy() clears the list passed to the constructor, because the adapter keeps that
            // reference and does not copy it.
            mSelectMemberAdapter.destroy();
        }
    }

    @Override
    protected void release() {
        super.release();
        mSelectPosition.clear();
    }

    /**
     * Wraps the caller's list directly and stores selection on the member objects through their
     * setSelect field.
     */
    public static class BaseSelectAdapter extends BaseAdapter implements Destroyable {

        private Context mContext;

        private List<WereWolfSelectMember> mData;

        public BaseSelectAdapter(Context context, List<WereWolfSelectMember> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public WereWolfSelectMember getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelect(int position) {
            getItem(position).setSelect = true;
            notifyDataSetChanged();
        }

        public List<WereWolfSelectMember> getAll() {
            return this.mData;
        }

        public void clearSelect() {
            Iterator<WereWolfSelectMember> iterator = mData.iterator();
            while (iterator.hasNext()) {
                iterator.next().setSelect = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through the tag-held holder. Every field is bound again each
            // time because a recycled row may still show another member's data.
            WereWolfSelectMemberHolder mViewHolder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.layout_werewolf_dialog_member_view, null);
                mViewHolder = new WereWolfSelectMemberHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (WereWolfSelectMemberHolder) convertView.getTag();
            }
            WereWolfSelectMember memberData = getItem(position);
            mViewHolder.setHead(memberData.memberImage);
            mViewHolder.setName(memberData.memberName);
            mViewHolder.setPosition(memberData.memberPosition);
            mViewHolder.setSelfPosition(memberData.myselfPosition);
            mViewHolder.setLastProtectPosition(memberData.lastProtectPosition);
            // Called only after the seat, own-seat and last-protect values are set on the holder.
            mViewHolder.updatePositionView();
            mViewHolder.setSelect(memberData.setSelect);//选中状态
            mViewHolder.setRole(memberData.isWolf, memberData.isWolfKing, memberData.isDemon, memberData.memberRole);
            mViewHolder.setBadge(memberData.isSheriff, memberData.isLover);
            return convertView;
        }

        @Override
        public void destroy() {
            // Empties the shared member list. getCount then returns 0, and any stored index is no
            // longer valid.
            if (mData != null) {
                mData.clear();
            }
        }
    }
}
