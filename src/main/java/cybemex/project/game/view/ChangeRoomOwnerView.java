/*
 * Serves as a one-shot button for resetting the room master. A click while enabled switches the
 * view to its disabled look and calls RoomSocketEngineHelper.resetMaster. setAvailable re-enables
 * or disables it from outside. Both style methods also set the flag, so the look and the flag
 * always change together.
 */
package cybemex.project.game.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.R;
import cybemex.project.common.engine.RoomSocketEngineHelper;

/**
 * Change RoomOwnerView
 */
@SuppressLint("AppCompatCustomView")
public class ChangeRoomOwnerView extends TextView {

    /**
     * Starts true, and the constructor's applyAvailableStyle call sets it true again, so a new
     * view accepts its first click.
     */
    private boolean available = true;

    public ChangeRoomOwnerView(Context context) {
        this(context, null);
    }

    public ChangeRoomOwnerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeRoomOwnerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAvailableStyle();
        // The disabled style is applied before resetMaster, so a second tap during the same flag
        // state finds available false and sends nothing more.
        this.setOnClickListener((v) -> {
            if (available) {
                applyUnavailableStyle();
                RoomSocketEngineHelper.resetMaster();
            }
        });
    }

    /**
     * Routes through the style methods rather than only storing the flag, so callers never leave
     * the colors out of step with it.
     */
    public void setAvailable(boolean available) {
        this.available = available;
        if (available) {
            applyAvailableStyle();
        } else {
            applyUnavailableStyle();
        }
    }

    public void applyAvailableStyle() {
        this.available = true;
        this.setBackgroundResource(R.drawable.change_room_owner_available);
        this.setTextColor(getResources().getColor(R.color.changeroom_owner_available));
    }

    public void applyUnavailableStyle() {
        this.available = false;
        this.setBackgroundResource(R.drawable.change_room_owner_unavailable);
        this.setTextColor(getResources().getColor(R.color.changeroom_owner_unavailable));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
