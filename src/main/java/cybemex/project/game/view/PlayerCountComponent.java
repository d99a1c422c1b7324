/*
 * Shows two counters, players online and observers, in text views found under a caller-supplied
 * root view. Each setter, increment and decrement stores the new value and then rewrites the
 * matching text from a formatted string resource. The counters exist only in this object, and the
 * text always shows the last stored value. The views are looked up in the constructor, because the
 * refresh methods write to them directly.
 */
package cybemex.project.game.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.gif.BasicComponent;

public class PlayerCountComponent extends BasicComponent {

    private View rootView;

    private ImageView leftIcon;

    private ImageView rightIcon;

    private TextView onlineText;

    private TextView observeText;

    private int onlineCount;

    private int observeCount;

    /**
     * The context argument is not stored; all views are looked up from the given root.
     */
    public PlayerCountComponent(Context context, View view) {
        this.rootView = view;
        initComponent();
    }

    private void initComponent() {
        findViews();
    }

    private void findViews() {
        leftIcon = (ImageView) rootView.findViewById(R.id.iv_left);
        rightIcon = (ImageView) rootView.findViewById(R.id.iv_right);
        onlineText = (TextView) rootView.findViewById(R.id.tv_num_online);
        observeText = (TextView) rootView.findViewById(R.id.tv_num_observe);
    }

    public void setOnlineCount(int count) {
        this.onlineCount = count;
        refreshOnlineText();
    }

    public void setObserveCount(int count) {
        this.observeCount = count;
        refreshObserveText();
    }

    public void increaseOnlineCount() {
        onlineCount++;
        refreshOnlineText();
    }

    /**
     * There is no lower bound: decrementing from 0 stores and shows -1.
     */
    public void decreaseOnlineCount() {
        onlineCount--;
        refreshOnlineText();
    }

    public void increaseObserveCount() {
        observeCount++;
        refreshObserveText();
    }

    public void decreaseObserveCount() {
        observeCount--;
        refreshObserveText();
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getObserveCount() {
        return observeCount;
    }

    private void refreshOnlineText() {
        // The count is passed to the format resource as a string, e.g. onlineCount 3 fills the
        // placeholder with "3".
        onlineText.setText(MessageUtils.getString(R.string.string_game_online_number, String.valueOf(onlineCount)));
    }

    private void refreshObserveText() {
        observeText.setText(MessageUtils.getString(R.string.string_game_observe_number, String.valueOf(observeCount)));
    }

    public void setRootClickListener(View.OnClickListener listener) {
        // The listener goes on the whole root, so a tap anywhere in the layout triggers it, not
        // just on the icons.
        this.rootView.setOnClickListener(listener);
    }
}
