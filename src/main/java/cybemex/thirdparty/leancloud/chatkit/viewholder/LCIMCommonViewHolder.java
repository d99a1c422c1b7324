/*
 * Base RecyclerView holder that inflates a layout in its constructor and exposes bindData for
 * subclasses; ViewHolderCreator lets callers build holders from a parent and view type.
 */
package cybemex.thirdparty.leancloud.chatkit.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class LCIMCommonViewHolder<T> extends RecyclerView.ViewHolder {
    public LCIMCommonViewHolder(Context context, ViewGroup root, int layoutId) {
        // The view is inflated without attaching it to root, so the RecyclerView can add it
        // itself.
        super(LayoutInflater.from(context).inflate(layoutId, root, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bindData(T data);

    /**
     * Empty hook that subclasses may override to release resources.
     */
    public void destroy() {}

    public void setData(T data) {
        bindData(data);
    }

    public interface ViewHolderCreator<VH extends LCIMCommonViewHolder> {
        VH createByViewGroupAndType(ViewGroup parent, int viewType);
    }
}
