package cybemex.project.common.utils;

import com.garteria.ToastUtils;
import com.R;
/**
 * Each runnable captures its text when it is created and shows the toast only when run.
 */
public class RunnableFactory {

    public static Runnable createNetworkErrorRunnable() {
        return () -> ToastUtils.showLong(MessageUtils.getString(R.string.network_is_unavailable));
    }

    public static Runnable createMsgToastRunnable(String msg) {
        return () -> ToastUtils.showLong(msg);
    }

    public static Runnable createMsgToastLongRunnable(String msg) {
        return () -> ToastUtils.showLong(msg);
    }



}
