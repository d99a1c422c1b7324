/*
 * Collects who taps and the seat's state through setters; build then turns those flags into a
 * column of option rows, each inflated from one item layout and wired to its listener. For the
 * master, a locked seat offers only unlock, a seat that is not taken offers carry up and lock, the
 * master's own seat offers the mic toggles, and another member's seat offers profile actions, set
 * down, kick out, the mic toggles and lock. A non-master gets leave-seat on their own seat,
 * profile actions on another's, and only cancel when the seat is not taken. destroy drops the rows
 * and every listener.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;
import com.garteria.view.ScreenUtils;

import cybemex.project.common.dialog.SafeDialog;

/**
 * The actions on one seat. Which ones are offered depends on who taps (master or not, self or
 * not) and the seat's state (locked, taken, mic banned, free style); build lays them out.
 */
public class VoiceSeatDialog extends SafeDialog implements Destroyable {

    private final String userId;
    /**
     * The flags start false. build reads whatever was set before it ran.
     */
    private boolean isMaster;
    private boolean isLocked;
    private boolean isSeated;
    private boolean isBanMic;
    private boolean isFreeStyle;
    private boolean isSelf;
    private int position;

    private View.OnClickListener onCarryUpSeatListener;
    private View.OnClickListener onSetDownSeatListener;
    private View.OnClickListener onDownSeatListener;
    private View.OnClickListener onKickOutListener;
    private View.OnClickListener onLockSeatListener;
    private View.OnClickListener onUnLockSeatListener;
    private View.OnClickListener onPersonalInfoListener;
    private View.OnClickListener onSendGiftListener;
    private View.OnClickListener onAddFriendListener;
    private View.OnClickListener onBanSeatListener;
    private View.OnClickListener onUnBanSeatListener;
    private View.OnClickListener onFreeStyleListener;
    private View.OnClickListener onUnFreeStyleListener;
    private View.OnClickListener onCancelClickListener;

    private LinearLayout llOptions;

    public VoiceSeatDialog(Context context, String userId) {
        super(context, R.style.radius_dialog);
        this.userId = userId;
        setContentView(R.layout.layout_dialog_voice_seat);
        llOptions = (LinearLayout) findViewById(R.id.ll_voice_seat_options);
        // as wide as the other voice dialogs: 360dp, or 95% of a narrower screen
        getWindow().setLayout(Math.min(ScreenUtils.dpToPx(360), (int) (0.95f * ScreenUtils.getShortSide())),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lays out the offered actions; call after the setters.
     */
    public VoiceSeatDialog build() {
        // Clearing first means build can run again after the flags change without duplicating
        // rows.
        llOptions.removeAllViews();
        if (isMaster) {
            // Lock is checked before seated, so a locked seat offers only unlock even when someone
            // is on it.
            if (isLocked) {
                addOption(R.string.str_voice_seat_unlock, onUnLockSeatListener);
            } else if (!isSeated) {
                addOption(R.string.str_voice_seat_carry_up, onCarryUpSeatListener);
                addOption(R.string.str_voice_seat_lock, onLockSeatListener);
            } else if (isSelf) {
                // On their own seat, the master gets only the mic ban and free style toggles.
                addMicOptions();
            } else {
                addUserOptions();
                addOption(R.string.str_voice_seat_set_down, onSetDownSeatListener);
                addOption(R.string.str_voice_seat_kick_out, onKickOutListener);
                addMicOptions();
                addOption(R.string.str_voice_seat_lock, onLockSeatListener);
            }
        } else if (isSeated) {
            if (isSelf) {
                addOption(R.string.str_voice_seat_down, onDownSeatListener);
            } else {
                addUserOptions();
            }
        }
        // Cancel is added last in every branch, so even a seat with no other actions shows one
        // row.
        addOption(R.string.str_voice_cancel, onCancelClickListener);
        return this;
    }

    private void addUserOptions() {
        addOption(R.string.str_voice_seat_personal_info, onPersonalInfoListener);
        addOption(R.string.str_voice_seat_send_gift, onSendGiftListener);
        addOption(R.string.str_voice_seat_add_friend, onAddFriendListener);
    }

    private void addMicOptions() {
        // Each toggle offers only the opposite of the current state: a banned mic offers unban,
        // otherwise ban.
        if (isBanMic) {
            addOption(R.string.str_voice_seat_unban_mic, onUnBanSeatListener);
        } else {
            addOption(R.string.str_voice_seat_ban_mic, onBanSeatListener);
        }
        if (isFreeStyle) {
            addOption(R.string.str_voice_seat_unfree_style, onUnFreeStyleListener);
        } else {
            addOption(R.string.str_voice_seat_free_style, onFreeStyleListener);
        }
    }

    private void addOption(int textId, View.OnClickListener listener) {
        // Inflating with the container as parent but not attaching it lets the item's layout
        // params apply; addView then attaches the row.
        TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_voice_spinner, llOptions, false);
        option.setText(textId);
        // A row whose listener was never set still works: it just closes the dialog. A listener
        // that is set replaces that behaviour, so it must dismiss the dialog itself if needed.
        option.setOnClickListener(listener != null ? listener : v -> dismiss());
        llOptions.addView(option);
    }

    public void setMaster(boolean master) {
        isMaster = master;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setSeated(boolean seated) {
        isSeated = seated;
    }

    public void setBanMic(boolean banMic) {
        isBanMic = banMic;
    }

    public void setFreeStyle(boolean freeStyle) {
        isFreeStyle = freeStyle;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnCarryUpSeatListener(View.OnClickListener l) {
        onCarryUpSeatListener = l;
    }

    public void setOnSetDownSeatListener(View.OnClickListener l) {
        onSetDownSeatListener = l;
    }

    public void setOnDownSeatListener(View.OnClickListener l) {
        onDownSeatListener = l;
    }

    public void setOnKickOutListener(View.OnClickListener l) {
        onKickOutListener = l;
    }

    public void setOnLockSeatListener(View.OnClickListener l) {
        onLockSeatListener = l;
    }

    public void setOnUnLockSeatListener(View.OnClickListener l) {
        onUnLockSeatListener = l;
    }

    public void setOnPersonalInfoListener(View.OnClickListener l) {
        onPersonalInfoListener = l;
    }

    public void setOnSendGiftListener(View.OnClickListener l) {
        onSendGiftListener = l;
    }

    public void setOnAddFriendListener(View.OnClickListener l) {
        onAddFriendListener = l;
    }

    public void setOnBanSeatListener(View.OnClickListener l) {
        onBanSeatListener = l;
    }

    public void setOnUnBanSeatListener(View.OnClickListener l) {
        onUnBanSeatListener = l;
    }

    public void setOnFreeStyleListener(View.OnClickListener l) {
        onFreeStyleListener = l;
    }

    public void setOnUnFreeStyleListener(View.OnClickListener l) {
        onUnFreeStyleListener = l;
    }

    public void setOnCancelClickListener(View.OnClickListener l) {
        onCancelClickListener = l;
    }

    @Override
    public void destroy() {
        // Removing the rows also drops the click listeners they hold, which nulling the fields
        // alone would leave in place.
        llOptions.removeAllViews();
        onCarryUpSeatListener = null;
        onSetDownSeatListener = null;
        onDownSeatListener = null;
        onKickOutListener = null;
        onLockSeatListener = null;
        onUnLockSeatListener = null;
        onPersonalInfoListener = null;
        onSendGiftListener = null;
        onAddFriendListener = null;
        onBanSeatListener = null;
        onUnBanSeatListener = null;
        onFreeStyleListener = null;
        onUnFreeStyleListener = null;
        onCancelClickListener = null;
    }
}
