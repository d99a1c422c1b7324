/*
 * Reports another user. Seven radio buttons pick a reason, a text field holds optional detail, and
 * confirm sends both through ApiManager.reportUser. Every radio check change goes through
 * setChecked, which clears all buttons and re-checks the tapped one, so the list acts as a
 * single-choice group and records the chosen reason code. Confirm with no recorded reason only
 * shows a prompt toast. Cancel and either server reply close the dialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garteria.ToastUtils;
import com.R;
import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.api.ApiManager;
import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.common.utils.RunnableFactory;

public class WereWolfReportDialog extends SafeDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{

    private TextView mReportName;
    private EditText mReportEditText;
    private Button mConfirm;
    private Button mCancel;
    private List<RadioButton> mRadioButtonList;

    private String toUserID;
    private String toUserName;
    private String mReportText = "";
    /**
     * Set once any reason has been checked; confirm refuses to report until then.
     */
    private boolean mHasChooseWay = false;
    /**
     * Server code for the chosen reason, taken from getReportType; empty until a reason is
     * checked.
     */
    private String mReportType = "";

    public WereWolfReportDialog(@NonNull Context context, String toUserID, String toUserName)
    {
        super(context, R.style.DarkDialogAllowDismiss);
        setContentView(R.layout.layout_werewolf_report);
        this.toUserID = toUserID;
        this.toUserName = toUserName;
        this.mRadioButtonList = new ArrayList<>();
        this.mReportName = findViewById(R.id.report_name);
        this.mReportName.setText(toUserName);
        // List order only matters for iteration; each button's reason code comes from its view id,
        // not its index.
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_adv));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_escape));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_av));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_cheat));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_gangup));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_abuse));
        this.mRadioButtonList.add((RadioButton) findViewById(R.id.report_abusemic));
        this.mReportEditText = findViewById(R.id.report_detail_msg);
        this.mConfirm = findViewById(R.id.confirm);
        this.mCancel = findViewById(R.id.cancel);
        this.mConfirm.setOnClickListener(this);
        this.mCancel.setOnClickListener(this);
        for (RadioButton radioButton : mRadioButtonList)
        {
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    private void clearCheck()
    {
        for (RadioButton radioButton : mRadioButtonList)
        {
            radioButton.setChecked(false);
        }
    }

    /**
     * Maps a radio button id to the report code sent to the server. For example, report_av yields
     * "sex", both report_abuse and report_abusemic yield "abuse", and an unknown id yields an
     * empty string.
     */
    private String getReportType(int viewId)
    {
        String ret = "";
        if (viewId == R.id.report_adv)
        {
            ret = "ad";
        } else if (viewId == R.id.report_escape)
        {
            ret = "escape";
        } else if (viewId == R.id.report_av)
        {
            ret = "sex";
        } else if (viewId == R.id.report_cheat)
        {
            ret = "cheat";
        } else if (viewId == R.id.report_gangup)
        {
            ret = "gang_up";
        } else if (viewId == R.id.report_abuse)
        {
            ret = "abuse";
        } else if (viewId == R.id.report_abusemic)
        {
            ret = "abuse";
        }
        return ret;
    }

    /**
     * Clears every button before re-checking the one with viewId, so at most one stays checked.
     * The reason fields change only when isChecked is true, so an uncheck keeps the last chosen
     * reason recorded.
     */
    private void setChecked(int viewId, boolean isChecked)
    {
        clearCheck();
        for (RadioButton radioButton : mRadioButtonList)
        {
            if (radioButton.getId() == viewId)
            {
                radioButton.setChecked(isChecked);
                if (isChecked)
                {
                    mHasChooseWay = true;
                    mReportType = getReportType(viewId);
                }
            }
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        setChecked(buttonView.getId(), isChecked);
    }

    /**
     * The detail text is read at send time and may be empty. The callback runs through runSafely,
     * and success and failure each show their own toast and then dismiss, so the user cannot retry
     * from the same dialog.
     */
    private void report(String type)
    {
        ApiManager.reportUser(toUserID, type, this.mReportEditText.getText().toString(), (userId, ex) -> runSafely(() -> {
            if (ex == null) {
                ToastUtils.showLong(MessageUtils.getString(R.string.game_report_success));
                this.dismiss();
            } else {
                ToastUtils.showLong(MessageUtils.getString(R.string.game_report_fail));
                this.dismiss();
            }
        }));
    }

    @Override
    public void onClick(View v)
    {
        // Confirm with no reason posts the prompt toast through runSafely and leaves the dialog
        // open for another choice.
        int id = v.getId();
        if (id == R.id.confirm)
        {
            if (mHasChooseWay)
            {
                report(mReportType);
            } else
            {
                runSafely(RunnableFactory.createMsgToastRunnable(MessageUtils.getString(R.string.report_please_choose_a_way)));
            }
        } else if (id == R.id.cancel)
        {
            dismiss();
        }
    }
}
