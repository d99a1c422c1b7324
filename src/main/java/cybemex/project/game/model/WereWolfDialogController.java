/*
 * Contract for showing a dialog chosen by an integer type and dismissing it.
 */
package cybemex.project.game.model;

public interface WereWolfDialogController {

    void showDialog(int dialogType);

    void dismiss();

}
