package cybemex.project.common.family.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garteria.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.family.b.GroupApi;
import cybemex.project.common.family.model.FamilyApplicant;
import cybemex.project.common.utils.SafeHandler;

/**
 * The users asking to join the family; the owner lets one in with the row's button, and the row
 * goes away once the server accepted.
 */
public class FamilyApplicantListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<FamilyApplicant> applicants = new ArrayList<>();
    private final SafeHandler handler = new SafeHandler();

    public void updateData(List<FamilyApplicant> data) {
        applicants.clear();
        addData(data);
    }

    public void addData(List<FamilyApplicant> data) {
        if (data != null) {
            applicants.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        applicants.clear();
        notifyDataSetChanged();
    }

    public void destroy() {
        handler.release();
        applicants.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FamilyRowHolder holder = FamilyRowHolder.create(parent);
        holder.action.setText("同意");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FamilyRowHolder holder = (FamilyRowHolder) viewHolder;
        FamilyApplicant applicant = applicants.get(position);
        holder.bind(applicant.image, applicant.name, "申请加入家族");
        holder.action.setEnabled(true);
        holder.action.setOnClickListener(v -> {
            v.setEnabled(false);
            GroupApi.acceptMember(applicant.user_id, (result, e) -> handler.postSafely(() -> {
                v.setEnabled(true);
                if (e != null) {
                    ToastUtils.showShort(e.getMessage());
                } else {
                    int index = applicants.indexOf(applicant);
                    if (index >= 0) {
                        applicants.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            }));
        });
    }

    @Override
    public int getItemCount() {
        return applicants.size();
    }
}
