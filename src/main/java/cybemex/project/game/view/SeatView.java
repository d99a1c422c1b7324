/*
 * Contract for a seat widget: its view, size, position, user id, dismissal callback and teardown.
 */
package cybemex.project.game.view;

import android.view.View;

public interface SeatView {

    void setDismissListener(Runnable listener);

    View getView();

    void destroy();

    int getWidth();

    int getHeight();

    int getX();

    int getY();

    String getUserId();
}
