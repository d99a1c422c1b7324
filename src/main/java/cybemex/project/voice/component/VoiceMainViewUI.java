/*
 * Binds the main room layout's views from contentView at construction and keeps their state: chair
 * rows sized by the configured seat count, a first-visit tag, a topic length counter, the praise
 * view and the message list. A click on the pass view opens the small-game popup. Each pick there
 * sends a game emotion for the user's seat, sometimes after a score or applause dialog. Clicks on
 * the title entry and the save button go to listeners set from outside, so both setters must run
 * before those views are clicked. destroy releases the praise view, the popup and every dialog.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.R;
import com.common.lifecycle.Destroyable;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.model.PersonalData;
import cybemex.project.voice.basic.ShareIsFirstComeIn;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.dialog.VoiceChangeTitleDialog;
import cybemex.project.voice.dialog.VoiceGameApplauseDialog;
import cybemex.project.voice.dialog.VoiceGameScoreDialog;
import cybemex.project.voice.gif.BasicComponent;
import cybemex.project.voice.popwindow.SmallGamePopWindow;
import cybemex.project.voice.utils.PositionHelper;
import cybemex.project.voice.view.PraiseView;

public class VoiceMainViewUI extends BasicComponent implements View.OnClickListener, Destroyable {

    /**
     * Receives the title entry row when it is clicked; set by setOnChangeTitleClickedListener.
     */
    private View.OnClickListener onChangeTitleClickedListener;
    /**
     * Receives the topic EditText, not the button, when save is clicked, so the listener gets the
     * field holding the typed text.
     */
    private View.OnClickListener onSaveTitleClickedListener;

    private ViewGroup contentView;

    private Context mContext;

    private View flChangeTitleContainer; // 自己房主身份时候，有一个可以更改房间 title 的入口
    private View llInputRoomTopic;
    private View llInputRoomTopicActive;
    private EditText txtTopicContent;
    private TextView tvTopicLength;
    private Button btnSaveTopic;
    private ListView listMsg;//消息列表
    private PraiseView praiseView;

    private View llThirdRow;
    private View llFourRow;

    private View viewComeInTag;

    private SmallGamePopWindow gamePopWindow;//小游戏弹窗
    /**
     * Score and applause dialogs are each cleared by destroyDialog before a new one is made, so at
     * most one of each is held.
     */
    private VoiceGameScoreDialog scoreDialog;
    /**
     * Set by showChangeTitleUI; destroyDialog dismisses and releases it along with the game
     * dialogs.
     */
    private VoiceChangeTitleDialog changeTitleDialog;
    private VoiceGameApplauseDialog pointsDialog;

    /**
     * Entry to the small-game popup; showSmallGame shows it only while the user is on a seat.
     */
    private View passView;

    /**
     * Binds every view and listener right away, so contentView must already contain the main room
     * layout or the lookups return null.
     */
    public VoiceMainViewUI(Context context, ViewGroup contentView) {
        this.mContext = context;
        this.contentView = contentView;
        init();
    }

    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        flChangeTitleContainer = contentView.findViewById(R.id.fl_change_title_container);
        llInputRoomTopic = contentView.findViewById(R.id.ll_input_room_topic);
        llInputRoomTopicActive = contentView.findViewById(R.id.ll_input_room_topic_active);
        txtTopicContent = contentView.findViewById(R.id.txt_topic_content);
        tvTopicLength = contentView.findViewById(R.id.tv_topic_length);
        btnSaveTopic = contentView.findViewById(R.id.btn_save_topic);
        listMsg = contentView.findViewById(R.id.list_message);
        praiseView = contentView.findViewById(R.id.praise_view);
        passView = contentView.findViewById(R.id.pass_view);
        // The warning layout is added once as the list's header, ahead of any messages.
        listMsg.addHeaderView(LayoutInflater.from(mContext).inflate(R.layout.layout_voice_warn, null));
        llThirdRow = contentView.findViewById(R.id.ll_third_row);
        llFourRow = contentView.findViewById(R.id.ll_four_row);
        // Must follow the lookups of the third and fourth rows, which it sets visible or gone.
        updateChairNumber();
        viewComeInTag = contentView.findViewById(R.id.view_tag_come_in);

        // Built before the onResume call below, which reads and records the first-visit flag
        // through it.
        ShareIsFirstComeIn.build(mContext);

        // Sets the come-in tag on first display, without waiting for a later resume.
        onResume();
    }

    /**
     * Rows three and four follow the configured maximum: 16 shows both, 12 shows only the third,
     * and any other value, such as 8, hides both; other rows are left as they are.
     */
    public void updateChairNumber() {
        if (VoiceRoomConfig.getMaxChairNumber() == 16) {
            llThirdRow.setVisibility(View.VISIBLE);
            llFourRow.setVisibility(View.VISIBLE);
        } else if (VoiceRoomConfig.getMaxChairNumber() == 12) {
            llThirdRow.setVisibility(View.VISIBLE);
            llFourRow.setVisibility(View.GONE);
        } else {
            llThirdRow.setVisibility(View.GONE);
            llFourRow.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the starting count; likeRoom later passes each received count to the same praise view.
     */
    public void initLikeCount(int likeCount) {
        praiseView.initPraiseCount(likeCount);
    }

    private void initListener() {
        llInputRoomTopic.setOnClickListener(this);
        btnSaveTopic.setOnClickListener(this);
        // 显示房间标题已输入的长度
        txtTopicContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed text is counted, so surrounding spaces don't count: "  ab " shows
                // 2/15.
                String sequence = s.toString().trim();
                if (TextUtils.isEmpty(sequence)) {
                    tvTopicLength.setText("0/15");
                }
                tvTopicLength.setText(sequence.length() + "/" + 15);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passView.setOnClickListener((v) -> {
            showGameList();
        });
    }

    /**
     * Destroys any earlier popup so only one is held, then shows a new one at the bottom of
     * contentView. A picked item sends its mark with the user's seat. "points" first asks for a
     * score. "applause" first asks for a confirm and sends -1. Any other mark sends -1 at once.
     * Without personal data nothing is sent and the popup stays open.
     */
    private void showGameList() {
        destroyWindow();
        gamePopWindow = new SmallGamePopWindow(mContext);
        gamePopWindow.setFocusable(true);
        gamePopWindow.setTouchable(true);
        gamePopWindow.setOnItemClickListener((bean) -> {
            if (bean != null) {
                // Captured here so the dialog callbacks below send the mark of the item that
                // opened them.
                String mark = bean.getMark();
                PersonalData personalData = PersonalDataHolder.getPersonalData();
                if (personalData != null) {
                    // Read when the item is picked; a dialog confirmed later still sends this
                    // seat.
                    int position = personalData.getSelfPosition();
                    if (TextUtils.equals("points", bean.getMark())) {
                        // Clears any open score, applause or change-title dialog before the new
                        // one is created.
                        destroyDialog();
                        scoreDialog = new VoiceGameScoreDialog(mContext);
                        scoreDialog.setOnOkClickedListener((score) -> {
                            RoomSocketEngineHelper.sendGameEmotion(mark, position, score);
                        });
                        scoreDialog.show();
                    } else if (TextUtils.equals("applause", bean.getMark())) {
                        destroyDialog();
                        pointsDialog = new VoiceGameApplauseDialog(mContext);
                        pointsDialog.setOnOkClickedListener(() -> {
                            RoomSocketEngineHelper.sendGameEmotion(mark, position, -1);
                        });
                        pointsDialog.show();
                    } else {
                        RoomSocketEngineHelper.sendGameEmotion(mark, position, -1);
                    }
                    // Stamped and dismissed as soon as the item is picked, even while a score or
                    // applause dialog is still waiting for OK.
                    gamePopWindow.setSendTime(System.currentTimeMillis());
                    gamePopWindow.dismiss();
                }

            }
        });
        gamePopWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dismisses the popup only if it is showing, then drops it; with no popup it does nothing.
     */
    private void destroyWindow() {
        if (gamePopWindow != null) {
            if (gamePopWindow.isShowing()) {
                gamePopWindow.dismiss();
            }
            gamePopWindow = null;
        }

    }

    /**
     * For each of the three dialogs: dismiss if showing, call its destroy, then null the field;
     * unset fields are skipped.
     */
    private void destroyDialog() {
        if (scoreDialog != null) {
            if (scoreDialog.isShowing()) {
                scoreDialog.dismiss();
            }
            scoreDialog.destroy();
            scoreDialog = null;
        }
        if (pointsDialog != null) {
            if (pointsDialog.isShowing()) {
                pointsDialog.dismiss();
            }
            pointsDialog.destroy();
            pointsDialog = null;
        }
        if (changeTitleDialog != null) {
            if (changeTitleDialog.isShowing()) {
                changeTitleDialog.dismiss();
            }
            changeTitleDialog.destroy();
            changeTitleDialog = null;
        }

    }

    /**
     * With no visit recorded yet, shows the tag and records a visit; otherwise hides it. If the
     * constructor's call shows the tag, the next call hides it.
     */
    public void onResume() {
        if (ShareIsFirstComeIn.hadComeIn()) {
            viewComeInTag.setVisibility(View.GONE);
        } else {
            viewComeInTag.setVisibility(View.VISIBLE);
            ShareIsFirstComeIn.recordComeIn();
        }
    }

    /**
     * 如果自己在上麦，显示小游戏的入口
     */
    private void showSmallGame() {
        if (PositionHelper.isUpSeat()) {
            passView.setVisibility(View.VISIBLE);
        } else {
            passView.setVisibility(View.GONE);
        }
    }

    /*
  根据房主身份显示修改标题入口，并更新小游戏入口
   */
    public void showMasterUI() {
        if (PositionHelper.isMaster()) {
            showChangeTitle();
        } else {
            hideChangeTitle();
        }
        showSmallGame();
    }


    /**
     * 显示修改房间 title的Item
     */
    public void showChangeTitle() {
        flChangeTitleContainer.setVisibility(View.VISIBLE);
    }

    public void hideChangeTitle() {
        flChangeTitleContainer.setVisibility(View.GONE);
    }

    /**
     * Makes and shows a new dialog with the given topic and the fer value on each call.
     */
    public void showChangeTitleUI(String topic, String fer) {
        changeTitleDialog = new VoiceChangeTitleDialog(mContext, topic, fer);
        changeTitleDialog.show();
    }

    /**
     * Hides the keyboard for the topic field and swaps the active input row back for the entry
     * row.
     */
    public void hideChangeTitleUI() {
        hideKeyboard();
        llInputRoomTopicActive.setVisibility(View.GONE);
        llInputRoomTopic.setVisibility(View.VISIBLE);
    }

    public void setOnChangeTitleClickedListener(View.OnClickListener onChangeTitleClickedListener) {
        this.onChangeTitleClickedListener = onChangeTitleClickedListener;
    }

    public void setOnSaveTitleClickedListener(View.OnClickListener onSaveTitleClickedListener) {
        this.onSaveTitleClickedListener = onSaveTitleClickedListener;
    }

    /**
     * Uses the topic field's window token; with a null field or context nothing happens.
     */
    private void hideKeyboard() {
        if (txtTopicContent != null && txtTopicContent.getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) txtTopicContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(txtTopicContent.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_FORCED asks the keyboard to open even without an explicit user request on the field.
     */
    private void showKeyboard() {
        if (txtTopicContent != null && txtTopicContent.getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) txtTopicContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(txtTopicContent, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Searches all of contentView, not only a chair area; an id not in it gives null.
     */
    public ViewGroup findChairUIById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * The warning header added in initView takes position 0 of this list, so a message's list
     * position is one more than its adapter index.
     */
    public ListView getListMsg() {
        return listMsg;
    }

    public void likeRoom(int count) {
        praiseView.receivePraise(count);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the two views registered in initListener reach this, and
        // each forwards to its listener.
        int id = v.getId();
        if (id == R.id.ll_input_room_topic) {
            onChangeTitleClickedListener.onClick(llInputRoomTopic);
        } else if (id == R.id.btn_save_topic) {
            onSaveTitleClickedListener.onClick(txtTopicContent);
        }
    }

    /**
     * Runs the base teardown first, then releases the praise view, the popup and all dialogs.
     */
    @Override
    public void destroy() {
        super.destroy();
        praiseView.destroy();
        destroyWindow();
        destroyDialog();
    }


}
