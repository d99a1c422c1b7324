/*
 * Supplies spinner rows that label each player with their seat text followed by their name, from a
 * list shared by reference with the caller.
 */
package cybemex.project.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import java.util.List;

import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.model.VoiceSimpleUserBean;

/**
 * Spinner rows for picking a player: "N号 name".
 */
public class VoiceSpinnerAdapter extends BaseAdapter implements Destroyable {

    private List<VoiceSimpleUserBean> beans;
    private Context mContext;

    public VoiceSpinnerAdapter(List<VoiceSimpleUserBean> beans, Context context) {
        this.beans = beans;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list, which destroy also leaves behind, shows no rows.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public VoiceSimpleUserBean getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_voice_spinner, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_voice_spinner_name);
        VoiceSimpleUserBean bean = getItem(position);
        // The seat text and the name are joined with no separator of their own; any spacing comes
        // from the position string.
        tvName.setText(MessageUtils.getString(R.string.str_voice_message_position, bean.position) + bean.userName);
        return convertView;
    }

    @Override
    public void destroy() {
        beans = null;
        mContext = null;
    }
}
