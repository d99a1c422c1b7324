/*
 * Presents a confirmation, which cannot be cancelled, for buying the room's deed or handing it to
 * another online user, chosen by the type passed in. Setup binds the views and sizes the window
 * near the top of the screen. It then fills the texts for the type, builds a spinner of the online
 * users other than the viewer, and wires the buttons. The spinner is built even for a purchase,
 * where its container is hidden. Confirming a purchase sends one socket request and closes.
 * Confirming a transfer first checks that the chosen user is still online in the room data source.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.garteria.RxHelper;
import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import java.util.ArrayList;
import java.util.List;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.adapter.VoiceSpinnerAdapter;
import cybemex.project.voice.api.VoiceSocketHelper;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.manager.datamanager.VoiceRoomDataSourceManager;
import cybemex.project.voice.model.VoiceSimpleUserBean;
import cybemex.project.voice.utils.PositionHelper;

/**
 * 购买厅规的弹窗
 */

public class VoiceDeedDialog extends SafeDialog implements Destroyable {

    private View btnSure;
    private View btnCancel;
    private TextView tvTitle;
    private TextView tvContent;
    private View llSpendContainer;
    private TextView tvSpend;
    private View llSpinnerContainer;
    private Spinner spinner;

    private List<VoiceSimpleUserBean> beans;
    private VoiceSpinnerAdapter adapter;

    /**
     * Any type other than APPLY_DEED is handled as a transfer everywhere in this class.
     */
    public static int APPLY_DEED = 10001;//购买厅规
    public static int CHANGE_DEED = 10002;//转移厅规

    private Context mContext;
    private int type;

    public VoiceDeedDialog(@NonNull Context context, int type) {
        this(context, R.style.radius_dialog, type);
    }

    public VoiceDeedDialog(@NonNull Context context, @StyleRes int themeResId, int type) {
        super(context, themeResId);
        this.mContext = context;
        this.type = type;
        // Only the two buttons can close the dialog; back presses and outside taps are ignored.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init();
    }

    /**
     * initData must follow initView because it writes into the bound views and builds the spinner
     * adapter. Listeners are attached last.
     */
    private void init() {
        initView();
        initWindow();
        initData();
        initListener();
    }

    private void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_voice_deed, null);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        setContentView(v);

        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvContent = (TextView) v.findViewById(R.id.tv_content);
        llSpendContainer = v.findViewById(R.id.ll_spend_container);
        tvSpend = (TextView) v.findViewById(R.id.tv_spend);
        llSpinnerContainer = v.findViewById(R.id.ll_spinner_container);
        spinner = (Spinner) v.findViewById(R.id.spinner_deed);
        btnSure = v.findViewById(R.id.btn_sure);
        btnCancel = v.findViewById(R.id.btn_cancel);

        // Pushes the spinner's dropdown 50dp below its anchor.
        spinner.setDropDownVerticalOffset(ScreenUtils.dpToPx(50));
    }

    private void initWindow() {
        int standardWidth = ScreenUtils.dpToPx(380);
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        //一些手机屏幕的适配需要控制窗口的尺寸
        int mininum = (int) (0.25f * ScreenUtils.getShortSide());
        // Uses the same width rule as the other voice dialogs, with a 380dp standard. Example: a
        // 1080px short side at density 2 gives standard 760, remain 320 and minimum 270, so the
        // fixed 760px is kept.
        int remain = ScreenUtils.getShortSide() - standardWidth;
        if (remain > mininum) {
            lp.width = standardWidth;
        } else {
            lp.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        // Anchored to the top edge and moved 30dp down.
        lp.gravity = Gravity.TOP;
        lp.y = ScreenUtils.dpToPx(30);
        getWindow().setAttributes(lp);
    }

    private void initData() {
        if (type == APPLY_DEED) {
            tvTitle.setText(MessageUtils.getString(R.string.str_voice_apply_deed));
            // The content strings are HTML-formatted resources with the current room id inserted.
            tvContent.setText(Html.fromHtml(MessageUtils.getString(R.string.str_voice_apply_deed_content, VoiceRoomConfig.getRoomId())));
            llSpinnerContainer.setVisibility(View.GONE);
        } else {
            tvTitle.setText(MessageUtils.getString(R.string.str_voice_change_deed));
            tvContent.setText(Html.fromHtml(MessageUtils.getString(R.string.str_voice_change_deed_content, VoiceRoomConfig.getRoomId())));
            llSpinnerContainer.setVisibility(View.VISIBLE);
        }
        // The price line is filled for both types; its container is never hidden.
        tvSpend.setText(MessageUtils.getString(R.string.str_voice_number_deed_spend, VoiceRoomConfig.getRoomPrice()));
        initSpinner();
    }

    private void initSpinner() {
        beans = new ArrayList<>();
        updateBeans();
        adapter = new VoiceSpinnerAdapter(beans, mContext);
        spinner.setAdapter(adapter);
    }

    /**
     * Rebuilds the list and swaps in a fresh adapter, so the spinner shows the current online
     * users after a stale pick.
     */
    private void syncData() {
        updateBeans();
        adapter = new VoiceSpinnerAdapter(beans, mContext);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Cleared and refilled from the room's online users in getOnLineUsers order, skipping the
     * viewer, so the spinner never offers self.
     */
    private void updateBeans() {
        beans.clear();
        for (EnterRoomResult.EnterRoomUserItem item : VoiceRoomDataSourceManager.getInstance().getOnLineUsers()) {
            if (!PositionHelper.isSelf(item.id)) {
                beans.add(new VoiceSimpleUserBean(item.id, item.uid, item.name, item.avatar, item.position));
            }
        }
    }

    private void initListener() {
        // A purchase closes right after sending. A transfer leaves closing to changeDeed, which
        // may keep the dialog open.
        btnSure.setOnClickListener((v) -> {
            if (type == APPLY_DEED) {
                buyDeed();
                dismiss();
            } else {
                changeDeed();
            }
        });

        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });
    }

    //购买厅规
    private void buyDeed() {
        VoiceSocketHelper.purchaseRoom();
    }

    //转移房主
    private void changeDeed() {
        // The spinner reports -1 when nothing is selected, for example when the list is empty.
        // That falls to the else branch, which just dismisses.
        int selectPosition = spinner.getSelectedItemPosition();
        if (selectPosition >= 0 && selectPosition < beans.size()) {
            VoiceSimpleUserBean bean = beans.get(selectPosition);
            // The snapshot in beans can be stale, so membership is checked against the live online
            // list. A user who has left triggers a refresh and a toast, and the dialog stays open
            // for another pick.
            if (bean != null && beansContainsUser(bean.userId)) {
                VoiceSocketHelper.handleOverCreator(bean.userId);
                dismiss();
            } else {
                syncData();
                ToastUtils.showLong(MessageUtils.getString(R.string.str_voice_already_leave));
            }
        } else {
            dismiss();
        }
    }

    /**
     * Scans the data source's current online users rather than beans, skipping null entries.
     * Returns true on the first id match.
     */
    private boolean beansContainsUser(String userId) {
        for (EnterRoomResult.EnterRoomUserItem item : VoiceRoomDataSourceManager.getInstance().getOnLineUsers()) {
            if (item != null && TextUtils.equals(userId, item.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void release() {
    }

    @Override
    public void destroy() {
        RxHelper.register(this);
        // Empties the list the adapter was built on before the adapter itself is destroyed.
        beans.clear();
        adapter.destroy();
    }
}
