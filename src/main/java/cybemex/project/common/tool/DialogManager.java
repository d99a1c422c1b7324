package cybemex.project.common.tool;

import android.app.Dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps at most one dialog per tag for a screen: showing a new one under a tag first dismisses
 * the one it replaces; destroy dismisses them all when the screen closes.
 */
public class DialogManager {

    private final Map<String, Dialog> mDialogs = new HashMap<>();

    public void putAndShow(String tag, Dialog dialog) {
        Dialog old = mDialogs.put(tag, dialog);
        if (old != null && old != dialog && old.isShowing()) {
            old.dismiss();
        }
        dialog.show();
    }

    public void destroy() {
        for (Dialog dialog : mDialogs.values()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
    }
}
