package cybemex.project.common.family.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.datasource.GlobalUserState;
import com.garteria.RxHelper;
import com.garteria.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.activity.PersonalInfoActivity;
import cybemex.project.common.family.constants.FamilyConstants;
import cybemex.project.common.family.events.FamilyEvents;
import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.model.FamilyMember;
import cybemex.project.common.utils.SafeHandler;

/**
 * The family's members, one row each; a tap opens the member's profile. Opened by the owner to
 * manage (OWNER: the button removes a member) or to hand the family over (MEMBER: the button makes
 * that member the owner). The owner's own row has no button.
 */
public class FamilyMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String familyId;
    private final int intentType;
    private final List<FamilyMember> members = new ArrayList<>();
    private final SafeHandler handler = new SafeHandler();

    public FamilyMembersAdapter(String familyId, int intentType) {
        this.familyId = familyId;
        this.intentType = intentType;
    }

    public void updateData(List<FamilyMember> data) {
        members.clear();
        add(data);
    }

    public void add(List<FamilyMember> data) {
        if (data != null) {
            members.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void remove(String userId) {
        for (int i = 0; i < members.size(); i++) {
            if (TextUtils.equals(members.get(i).user_id, userId)) {
                members.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clear() {
        members.clear();
        notifyDataSetChanged();
    }

    public void destroy() {
        handler.release();
        members.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FamilyRowHolder holder = FamilyRowHolder.create(parent);
        holder.action.setText(intentType == FamilyConstants.MembersIntentType.OWNER ? "移除" : "转让");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FamilyRowHolder holder = (FamilyRowHolder) viewHolder;
        FamilyMember member = members.get(position);
        holder.bind(member.image, member.name, member.online ? "在线" : member.title);
        holder.itemView.setOnClickListener(v ->
                PersonalInfoActivity.Launch(v.getContext(), member.user_id, false, false));
        boolean self = TextUtils.equals(member.user_id, GlobalUserState.getGlobalState().getUserId());
        holder.action.setVisibility(self ? View.GONE : View.VISIBLE);
        holder.action.setEnabled(true);
        holder.action.setOnClickListener(v -> {
            v.setEnabled(false);
            if (intentType == FamilyConstants.MembersIntentType.OWNER) {
                GroupApi.removeMember(member.user_id, (result, e) -> handler.postSafely(() -> {
                    v.setEnabled(true);
                    if (e != null) {
                        ToastUtils.showShort(e.getMessage());
                    } else {
                        RxHelper.cancel(new FamilyEvents.MemberRemovedEvent(member.user_id));
                    }
                }));
            } else {
                GroupApi.changeOwner(member.user_id, (result, e) -> handler.postSafely(() -> {
                    v.setEnabled(true);
                    if (e != null) {
                        ToastUtils.showShort(e.getMessage());
                    } else {
                        ToastUtils.showShort("家族已转让给" + member.name);
                        RxHelper.cancel(new FamilyEvents.FamilyInfoRefreshEvent());
                    }
                }));
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }
}
