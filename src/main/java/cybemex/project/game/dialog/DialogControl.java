/*
 * Contract for a dialog that is shown for an integer position and dismissed.
 */
package cybemex.project.game.dialog;

public interface DialogControl {

    void showDialog(int position);

    void dismiss();

}
