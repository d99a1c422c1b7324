package cybemex.project.common.floatwindow;

import com.garteria.RxHelper;

import cybemex.project.common.event.SmallWindowEvent;

/**
 * The app's handle on the small floating voice-room window.
 */
public class SmallWindowManager {

    public void dismiss() {
        RxHelper.cancel(new SmallWindowEvent.NotifyDesTorySW());
    }
}
