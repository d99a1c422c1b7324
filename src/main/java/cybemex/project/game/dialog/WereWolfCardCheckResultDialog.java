/*
 * Shows the result of a card check: the role image and a message naming the role, both looked up
 * from the check string through MessageUtils. The single button only closes the dialog.
 */
package cybemex.project.game.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.R;
import cybemex.project.common.utils.MessageUtils;

public class WereWolfCardCheckResultDialog extends WereWolfBaseDialog {

    private TextView mTextView;

    private ImageView mImageView;

    public WereWolfCardCheckResultDialog(Context context, String check) {
        super(context);
        setTitle(MessageUtils.getString(R.string.operation_check));
        View contentView = View.inflate(context, R.layout.layout_werewolf_card_check_result, null);
        setDialogContentView(contentView);
        mTextView = (TextView) contentView.findViewById(R.id.checkcard_result_tv);
        mImageView = (ImageView) contentView.findViewById(R.id.checkcard_result_iv);
        int resId = MessageUtils.getRoleImage(check);
        // -1 means no image is known for this role, so the layout's own image is kept.
        if (resId != -1) {
            mImageView.setImageResource(resId);
        }
        mTextView.setText(MessageUtils.getString(R.string.operation_check_result, MessageUtils.getRole(check)));
        setButtonType(ONE_BUTTON);
        // The button bar is created on the line before, so getOneButton() is not null here.
        getOneButton().setOnClickListener(v -> dismiss());
    }
}
