package cybemex.project.common.share;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the views that are drawn into a picture to be shared; subclasses inflate their layout
 * into it and fill it.
 */
public class ShareableView extends FrameLayout {

    public ShareableView(Context context) {
        super(context);
    }
}
