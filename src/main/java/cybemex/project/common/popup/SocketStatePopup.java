/*
 * Full-screen overlay that shows a socket connection status message without taking input. Callers
 * choose the text with showDisconnected or showReconnecting, then call showAt to center it over a
 * parent view, and call hide to dismiss it. Both showAt and hide check isShowing first, so
 * repeated calls do nothing.
 */
package cybemex.project.common.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.R;
public class SocketStatePopup extends PopupWindow {

    private TextView statusText;

    public SocketStatePopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_socket_state_pop, null);
        statusText = (TextView) contentView.findViewById(R.id.pop_socket_state_text);
        setContentView(contentView);
        // With focus and touch turned off, input is delivered to the window behind the overlay
        // instead of being consumed by it.
        setFocusable(false);
        setTouchable(false);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    }

    public void showDisconnected() {
        statusText.setText(R.string.socket_disconnect);
    }

    public void showReconnecting() {
        statusText.setText(R.string.socket_reconnect);
    }

    /**
     * Zero offsets with CENTER gravity, combined with the match-parent size, make the popup cover
     * the parent's window.
     */
    public void showAt(View parent) {
        if (isShowing() == true) {
            return;
        }
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void hide() {
        if (isShowing() == false) {
            return;
        }
        dismiss();
    }
}
