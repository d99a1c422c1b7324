/*
 * Edits the voice room title and topic type. The dialog shows the current title in a text field
 * and a three-column grid of topics from VoiceTopicManager, with the current type preselected.
 * Confirming validates the trimmed title and sends it with the selected topic's type through
 * RoomSocketEngineHelper. destroy releases the topic adapter.
 */
package cybemex.project.voice.dialog;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.garteria.ToastUtils;
import com.garteria.view.ScreenUtils;
import com.R;
import com.common.lifecycle.Destroyable;

import java.util.List;

import cybemex.project.common.dialog.SafeDialog;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.tool.WrapContentGridLayoutManager;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.adapter.VoiceTopicTypeAdapter;
import cybemex.project.voice.manager.VoiceTopicManager;

public class VoiceChangeTitleDialog extends SafeDialog implements RadioGroup.OnCheckedChangeListener, Destroyable {

    private Context mContext;
    private String title;
    private String titleType;

    private View llChangeTopicContainer;
    private EditText txtTitle;
    private View btnSure;
    private View btnCancel;
    private RecyclerView recyclerViewType;
    private static final int columns = 3;
    private VoiceTopicTypeAdapter adapter;

    /**
     * The dialog is made non-cancelable before init. The back key still closes it through the root
     * view's key listener set in initView.
     */
    public VoiceChangeTitleDialog(@NonNull Context context, String title, String titleType) {
        super(context, R.style.radius_dialog);
        mContext = context;
        this.title = title;
        this.titleType = titleType;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init();
    }


    /**
     * This constructor only applies a theme: it sets no context, title or type and never calls
     * init, so no views are built.
     */
    public VoiceChangeTitleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    private void init() {
        initView();
        initWindow();
        initData();
        initListener();
    }

    private void initView() {
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_change_title, null);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });
        setContentView(root);
        llChangeTopicContainer = root.findViewById(R.id.ll_voice_topic_container);
        txtTitle = (EditText) root.findViewById(R.id.txt_topic_content);
        txtTitle.setText(title);
        btnSure = root.findViewById(R.id.btn_sure);
        btnCancel = root.findViewById(R.id.btn_cancel);

        recyclerViewType = (RecyclerView) root.findViewById(R.id.rv_voice_topic_type);

        // The grid has one row per three topics, so seven topics take three rows.
        WrapContentGridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(mContext, columns);
        recyclerViewType.setLayoutManager(gridLayoutManager);

    }

    private void initWindow() {
        int maxWidth = ScreenUtils.dpToPx(360);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float percent = 0.25f;//占比
        int border = (int) (percent * ScreenUtils.getShortSide());
        if (ScreenUtils.getShortSide() - maxWidth > border) {//两边差距大于最小间距时
            params.width = maxWidth;
        } else {
            params.width = (int) (0.95f * ScreenUtils.getShortSide());
        }
        getWindow().setAttributes(params);
    }

    private void initData() {
        // The adapter is built with the list position matching the current titleType, so the
        // existing topic starts highlighted.
        adapter = new VoiceTopicTypeAdapter(VoiceTopicManager.getInstance().findTopicPositionByType(titleType));
        recyclerViewType.setAdapter(adapter);
        VoiceTopicManager.Params params = VoiceTopicManager.getInstance().getTopic();
        // With no topic data the whole topic section is hidden; the adapter is still attached but
        // never filled.
        if (params == null) {
            llChangeTopicContainer.setVisibility(View.GONE);
        } else {
            initTopicType(params.getTopics());
        }
    }

    private void initListener() {
        btnSure.setOnClickListener((v) -> {
            saveTitle();
        });
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });
    }

    private void initTopicType(List<VoiceTopicManager.Params.VoiceTopic> topics) {
        adapter.updateTopicList(topics);
    }

    private void saveTitle() {
        // The trimmed text replaces the stored title even when validation then rejects it.
        this.title = txtTitle.getText().toString().trim();
        VoiceTopicManager.Params.VoiceTopic voiceTopic = adapter.getSelectedTopic();
        // Titles shorter than four characters after trimming are rejected. For example " ab c "
        // becomes "ab c", which is length 4 and passes, while "abc" shows the length tip and keeps
        // the dialog open.
        if (TextUtils.isEmpty(title) || title.length() < 4) {
            ToastUtils.showLong(MessageUtils.getString(R.string.str_tip_title_length));
        } else {
            // With no topic selected, an empty string is sent as the type.
            RoomSocketEngineHelper.sendUpdateTitle(title, voiceTopic == null ? "" : voiceTopic.getType());
            dismiss();
        }
    }

    @Override
    protected void release() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

    }

    /**
     * The adapter exists only when init ran, hence the null check.
     */
    @Override
    public void destroy() {
        if (adapter != null) {
            adapter.destroy();
        }
    }
}
