/*
 * Two-button dialog asking whether to run for sheriff. The left button sends sendElection(false)
 * and the right sends sendElection(true), and each then dismisses the dialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.R;

import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.game.util.WereWolfStringUtils;

public class WereWolfRunInElectionDialog extends WereWolfBaseDialog {

    //=================================================================
    //                      Constructor
    //=================================================================

    public WereWolfRunInElectionDialog(@NonNull Context context) {
        super(context);
        this.setTitle(WereWolfStringUtils.getString(R.string.election_sheriff));
        View contentView = View.inflate(context, R.layout.layout_werewolf_dialog_run_in_election, null);
        this.setDialogContentView(contentView);
        // Button type 1 is the two-button layout that getTwoButtonLeft and getTwoButtonRight
        // return.
        this.setButtonType(1);
        Button leftButton = getTwoButtonLeft();
        leftButton.setText(R.string.cancel_election);
        leftButton.setOnClickListener((_view) -> {
            RoomSocketEngineHelper.sendElection(false);
            dismiss();
        });
        Button rightButton = getTwoButtonRight();
        rightButton.setText(R.string.confirm_election);
        rightButton.setOnClickListener((_view) -> {
            RoomSocketEngineHelper.sendElection(true);
            dismiss();
        });
    }
}
