/*
 * Runs the bottom speaking bar of a voice room: the push-to-talk button, the text input, the
 * free-style mic toggle, and the emotion and gift buttons. Room socket callbacks inherited from
 * AbstractSocketMessageHandler read PersonalDataHolder, PositionHelper and VoiceRoomConfig and
 * pick one of three layouts: normalCanSpeak (push-to-talk), normalNoSpeak (text only) or
 * showFreeStyle (mic toggle). The canSpeak field holds the last permission passed to handleSpeak
 * and gates the touch and switch handlers, while isSpeak mirrors the free-style mic state.
 * Starting and ending talk go through sendStartSpeak and sendEndSpeak, which act only while the
 * audio socket is connected. The constructor wires the views and listeners, and destroy undoes the
 * RxToolKit registration, the layout listener and the popup.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytarex.support.JsonUtils;

import com.garteria.Logger;
import com.garteria.RxToolKit;
import com.garteria.ToastUtils;
import com.R;
import com.datasource.GlobalUserState;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.engine.RoomSocketEngineHelper;
import cybemex.project.common.event.DebugEvent;
import cybemex.project.common.event.ServerEvent;
import cybemex.project.common.event.ViewEvent;
import cybemex.project.common.exhibition.ExhibitionModels;
import cybemex.project.common.model.PersonalData;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.utils.ActionRobot;
import cybemex.project.common.utils.MessageUtils;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.manager.VoiceEmotionManager;
import cybemex.project.voice.manager.socketmanager.VoiceRoomAudioSocketManager;
import cybemex.project.voice.model.VoiceSpySpeech;
import cybemex.project.voice.popwindow.EmotionPopWindow;
import cybemex.project.voice.utils.PositionHelper;

/**
 * Serves as the listener for its own views (touch, click, text) and as the handler of room socket
 * callbacks; every view reference is looked up once from the container given to the constructor.
 */
public class VoiceSpeakView extends AbstractSocketMessageHandler implements TextWatcher, View.OnClickListener, View.OnTouchListener, VoiceSpeakViewComponent {

    private View speakByMouse;//语音按钮
    private EditText speakByHand;//键盘按钮
    private Button sendMessage;
    private Button sendGift;
    private TextView speakByMouseText;
    /**
     * Set by speak and unSpeak, and copied from PersonalData in showFreeStyle and
     * handleRestoreRoom; a click on the mic icon reads it to decide whether to end or start
     * talking.
     */
    private boolean isSpeak = false; //麦克风是否打开
    /**
     * Last value passed to handleSpeak(boolean); together with PositionHelper.isUpSeat it gates
     * push-to-talk on ACTION_DOWN, the mode switch and the layout chosen by hideInput.
     */
    private boolean canSpeak = false;
    private ImageView ivSwitchVoiceOrChat; //声音切换到聊天,聊天切换到声音
    private ImageView ivOpenCloseMic;

    private View btnEmotion;//发送表情按钮

    private Context mContext;
    private ViewGroup container;

    private static final String TAG = "VoiceSpeakView";

    private EmotionPopWindow window;

    /**
     * Kept in a field so that destroy can remove this same instance from the view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Views must be found before initListener attaches to them; ActionRobot is activated here and
     * released in destroy.
     */
    public VoiceSpeakView(ViewGroup container) {
        this.mContext = container.getContext();
        this.container = container;
        initBaseView(container);
        initListener();
        ActionRobot.activeActionRobot();
    }

    private void initBaseView(View container) {
        speakByMouse = container.findViewById(R.id.speak_by_mouth);
        speakByHand = (EditText) container.findViewById(R.id.speak_by_hand);
        sendMessage = (Button) container.findViewById(R.id.send_message);
        sendGift = (Button) container.findViewById(R.id.gift_button);
        speakByMouseText = (TextView) container.findViewById(R.id.speak_by_mouth_text);
        ivSwitchVoiceOrChat = (ImageView) container.findViewById(R.id.switch_speak_way);
        speakByHand.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Caps typed chat text at 500 characters.
        speakByHand.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        ivOpenCloseMic = (ImageView) container.findViewById(R.id.iv_voice_mic);
        btnEmotion = container.findViewById(R.id.btn_send_emotion);
    }

    private void initListener() {
        speakByMouse.setOnTouchListener(this);
        ivSwitchVoiceOrChat.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        sendGift.setOnClickListener(this);
        ivOpenCloseMic.setOnClickListener(this);
        btnEmotion.setOnClickListener(this);
        speakByHand.addTextChangedListener(this);
        // The bus subscription is keyed on this object, so RxToolKit.UnRegister(this) in destroy
        // removes it.
        initHideKeyboardEvent();
        initKeyboardListener();
    }

    private void initKeyboardListener() {
        // 注册键盘是否打开监听
        keyboardListener = () -> {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            container.getWindowVisibleDisplayFrame(r);
            // Example: with a root height of 2340 and a visible bottom of 1500 the difference is
            // 840, above 200, so the typing layout (send button, no gift or emotion button) is
            // shown; at 200 or less the gift and emotion buttons come back.
            int heightDiff = container.getRootView().getHeight() - r.bottom;
            if (heightDiff > 200) { // if more than 200 pixels, its probably a keyboard...
                sendGift.setVisibility(View.GONE);
                btnEmotion.setVisibility(View.GONE);
                sendMessage.setVisibility(View.VISIBLE);
                speakByHand.requestFocus();
            } else {
                sendGift.setVisibility(View.VISIBLE);
                btnEmotion.setVisibility(View.VISIBLE);
                sendMessage.setVisibility(View.GONE);
                speakByHand.clearFocus();
            }
        };
        container.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void initHideKeyboardEvent() {
        // Lets any code post HideKeyBoardEvent on the bus to close the keyboard and reset the
        // buttons.
        RxToolKit.Build(this, ViewEvent.HideKeyBoardEvent.class).action(event -> {
            hideKeyboard();
        }).register();
    }

    /**
     * The button reset and clearFocus run even when the null check skips the IME call.
     */
    private void hideKeyboard() {
        if (speakByHand != null && speakByHand.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) speakByHand.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(speakByHand.getWindowToken(), 0);
        }
        btnEmotion.setVisibility(View.VISIBLE);
        sendGift.setVisibility(View.VISIBLE);
        sendMessage.setVisibility(View.GONE);
        speakByHand.clearFocus();
    }

    /**
     * Mirror of hideKeyboard: raises the IME and swaps the gift and emotion buttons for the send
     * button.
     */
    private void showKeyboard() {
        if (speakByHand != null && speakByHand.getContext() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) speakByHand.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(speakByHand, 2);
        }
        btnEmotion.setVisibility(View.GONE);
        sendGift.setVisibility(View.GONE);
        sendMessage.setVisibility(View.VISIBLE);
        speakByHand.requestFocus();

    }

    /**
     * Callers pass 0 here and 1 to endSpeak; handleRestoreRoom calls this directly and so skips
     * the connection check in sendStartSpeak.
     */
    private void startSpeak(int state) {
        RxToolKit.Emit(new ViewEvent.SpeakViewEvent(state));
        RoomSocketEngineHelper.startSpeak();
    }

    private void endSpeak(int state) {
        RxToolKit.Emit(new ViewEvent.SpeakViewEvent(state));
        RoomSocketEngineHelper.endSpeak();
    }

    /**
     * Grants permission first, then lets restoreFormSmallWindow override the layout from the
     * stored PersonalData.
     */
    @Override
    public void displayData() {
        handleSpeak(true);
        restoreFormSmallWindow();
    }

    /**
     * Stores the permission; push-to-talk is shown only when it is granted and the user holds a
     * seat, otherwise the text-only layout.
     */
    @Override
    public void handleSpeak(boolean canSpeak) {
        Logger.d(TAG, "canSpeak:" + canSpeak);
        this.canSpeak = canSpeak;
        if (canSpeak && PositionHelper.isUpSeat()) {
            normalCanSpeak();
        } else {
            normalNoSpeak();
        }
    }

    //强制上麦
    @Override
    public void handleForceSeat(VoiceMessageBean messageBean) {
        // Reuses the seat-up path, so only a forced seat for the current user changes the bar.
        this.handleUpSeat(messageBean);
    }

    /**
     * handleSpeak(false) lays out text-only first, then the banned mic icon is set even if
     * PersonalData reports no ban, and the end state 1 is emitted.
     */
    private void banSpeak() {
        handleSpeak(false);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ico_voice_ban_speak_mic);
        //可能在说话,直接让其停止说话
        RxToolKit.Emit(new ViewEvent.SpeakViewEvent(1));
    }

    /**
     * handleSpeak(true) still falls back to text-only when the user has no seat; the message icon
     * is set either way.
     */
    private void canSpeak() {
        handleSpeak(true);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.bg_voice_message);
    }

    /**
     * 按下说话按键
     */
    private void onTouchDownSpeaking() {
        speakByMouseText.setText(R.string.str_up_end);
        speakByMouse.setBackgroundResource(R.drawable.bg_voice_speak_view_press);
    }

    /**
     * 松开结束说话按钮
     */
    private void onTouchUpEndSpeak() {
        speakByMouseText.setText(R.string.str_press_speak);
        speakByMouse.setBackgroundResource(R.drawable.bg_voice_speak_view);
    }

    /**
     * 发送开始说话请求
     */
    private void sendStartSpeak() {
        // Nothing is sent while the audio socket is disconnected, yet onTouch has already switched
        // the button to its pressed look.
        boolean isConnected = VoiceRoomAudioSocketManager.getInstance().isConnected();
        Logger.d(TAG, "sendStartSpeak: " + isConnected);
        if (isConnected) {
            startSpeak(0);
            ActionRobot.doAction();
        }
    }

    /**
     * 发送结束说话请求
     */
    private void sendEndSpeak() {
        boolean isConnected = VoiceRoomAudioSocketManager.getInstance().isConnected();
        Logger.d(TAG, "sendEndSpeak: " + isConnected);
        // ActionRobot.doAction is recorded only when an end message actually goes out.
        if (isConnected) {
            endSpeak(1);
            ActionRobot.doAction();
        }
    }

    //切换按住说话文字和打字文字
    private void switchMode() {
        // The text field's visibility marks the mode: not VISIBLE means push-to-talk is showing,
        // so it switches to typing; VISIBLE switches back.
        if (speakByHand.getVisibility() != View.VISIBLE) {
            speakByHand();
        } else {
            speakByMouse();
        }
    }

    private void speakByMouse() {
        RxToolKit.Emit(new ViewEvent.GiftButtonViewEvent.RequestShow());
        normalCanSpeak();
    }

    /**
     * normalNoSpeak already makes the text field visible; the focus request and showKeyboard then
     * raise the IME.
     */
    private void speakByHand() {
        RxToolKit.Emit(new ViewEvent.GiftButtonViewEvent.RequestDismiss());
        normalNoSpeak();
        speakByHand.setVisibility(View.VISIBLE);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ic_voice_radio);
        speakByHand.requestFocus();
        showKeyboard();
    }

    /**
     * The layout listener is removed before the container's children are removed, and
     * removeAllViews leaves the bar without its views after this call.
     */
    @Override
    public void destroy() {
        RxToolKit.UnRegister(this);
        ActionRobot.releaseActionRobot();
        destroyWindow();
        if (container != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            container.removeAllViews();
        }
        VoiceEmotionManager.getInstance().destroy();
    }

    /**
     * Dismisses before destroying and clears the field, so a second call does nothing and
     * showEmotion always builds a fresh popup.
     */
    private void destroyWindow() {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
            window.destroy();
            window = null;
        }
    }

    private void sendMessage(String content) {
        // Empty content sends nothing and leaves the field as it is; a sent message clears the
        // field.
        if (!TextUtils.isEmpty(content)) {
            RoomSocketEngineHelper.sendChatMessage(content);
            speakByHand.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //用户的行为-输入
        ActionRobot.doAction();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    //处理发送数据
    private void handleSendMessage() {
        // Trimming turns whitespace-only input into an empty string, which sendMessage drops.
        String content = speakByHand.getText().toString().trim();
        // The exact text "/1727" is never sent as chat; it emits DeveloperShowDebugEvent and
        // leaves the text in the field.
        if (TextUtils.equals(content, "/1727")) {
            RxToolKit.Emit(new DebugEvent.DeveloperShowDebugEvent());
        } else {
            sendMessage(content);
        }
    }

    private void showInput() {
        RxToolKit.Emit(new ViewEvent.GiftButtonViewEvent.RequestDismiss());
        //隐藏按住说话
        speakByMouse.setVisibility(View.GONE);
        speakByHand.setVisibility(View.VISIBLE);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ic_voice_radio);
        //打开键盘
        speakByHand.requestFocus();
        showKeyboard();
    }

    @Override
    public void handleServerEvent(ServerMessageEventOver messageBean) {
        Logger.d(TAG, "event:" + messageBean);
        handleMessageEvent(messageBean);
    }

    @Override
    public void handleJoin(VoiceMessageBean messageBean) {
        // Parses the whole payload; only the current user's own join recomputes permission from
        // PersonalData.
        ServerMessageEnterResult serverMessageEventEnter = JsonUtils.getGson().fromJson(messageBean.payload.toString(), ServerMessageEnterResult.class);
        if (TextUtils.equals(serverMessageEventEnter.user.id, GlobalUserState.getGlobalState().getUserId())) {
            handleSpeak();
        }
    }

    @Override
    public void handleUpSeat(VoiceMessageBean messageBean) {
        String userId = messageBean.payload.optString("user_id");
        // Other users taking a seat are ignored; for the current user the whole bar is rebuilt
        // from PersonalData.
        if (PositionHelper.isSelf(userId)) {
            restoreFormSmallWindow();
        }
    }

    @Override
    public void restoreFormSmallWindow() {
        // A seat number above getMaxChairNumber counts as no seat, and the seat-based layout is
        // then left untouched.
        PersonalData personalData = PersonalDataHolder.getPersonalData();
        if (personalData != null && personalData.getSelfPosition() <= VoiceRoomConfig.getMaxChairNumber()) {
            if (personalData.isFreeStyle()) {
                showFreeStyle();//首先更新UI
                // Speaking in free style re-emits start state 0; otherwise an end is sent and
                // isSpeak and the icon are cleared.
                if (personalData.isSpeaking()) {//说话状态
                    RxToolKit.Emit(new ViewEvent.SpeakViewEvent(0));
                } else {
                    sendEndSpeak();
                    unSpeak();
                }
            } else { // 正常
                // normalCanSpeak is applied first; banSpeak then replaces it with text-only, and
                // canSpeak keeps it only for a seated user.
                normalCanSpeak();
                if (personalData.isBanMic()) {
                    banSpeak();
                } else {
                    canSpeak();
                }
            }
        }
        // Runs after the seat logic, so during a game without mic insertion a non-master is muted
        // whatever was set above.
        if (VoiceRoomConfig.isIsPlaying() && !VoiceRoomConfig.SpyConfig.isCanInsertMic() && !PositionHelper.isMaster()) {
            noInsertMic();
        }
    }

    @Override
    public void handleDownSeat(VoiceMessageBean messageBean) {
        // Messages about other users are ignored.
        String userId = messageBean.payload.optString("user_id");
        if (PositionHelper.isSelf(userId)) {
            //指定下麦数据
            PersonalDataHolder.getPersonalData().setBanMic(false);
            PersonalDataHolder.getPersonalData().setFreeStyle(false);
            handleSpeak();
            ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ic_voice_radio);
            RxToolKit.Emit(new ViewEvent.SpeakViewEvent(1));
        }
    }

    @Override
    public void handleChangeRoomOwner(VoiceMessageBean messageBean) {
        // The master's bar is never changed here; others recompute only when the payload position
        // equals their own seat.
        if (PositionHelper.isMaster()) return;
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        int selfPosition = PersonalDataHolder.getPersonalData().getSelfPosition();
        if (position == selfPosition) {
            handleSpeak();
        }
    }

    @Override
    public void handleRestoreRoom(VoiceMessageBean messageBean) {
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (data != null) {
            // isSpeak is taken from PersonalData before the layout is chosen, so the mic icon and
            // the startSpeak call match the restored state.
            isSpeak = data.isSpeaking();
            if (data.isFreeStyle()) {
                showFreeStyle();
                if (isSpeak) {
                    // A free-style speaker emits AudioServerEvent(1) and restarts talk through
                    // startSpeak, without the connection check.
                    RxToolKit.Emit(new ServerEvent.AudioServerEvent(1));
                    ivOpenCloseMic.setImageResource(R.drawable.ico_voice_speak_mic);
                    startSpeak(0);
                } else {
                    ivOpenCloseMic.setImageResource(R.drawable.ico_voice_ban_speak_mic);
                }
            } else {
                handleSpeak();
            }
        }
        // In a spy game in progress, the insertion rule is applied first; an out player is then
        // muted, and anyone else may be re-enabled by restoreSpeech.
        if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying()) {
            RestoreResult restoreResult = JsonUtils.getGson().fromJson(messageBean.payload.toString(), RestoreResult.class);
            if (!VoiceRoomConfig.SpyConfig.isCanInsertMic() && !PositionHelper.isMaster()) {
                noInsertMic();
            } else {
                canInsertMic();
            }
            if (data.isOut()) {
                noInsertMic();
            } else {
                restoreSpeech(restoreResult.game_info);
            }
        }
    }

    private void restoreSpeech(RestoreResult.RestoreRoleMessage gameInfo) {
        // Any link of the chain may be null and changes nothing; only when the current speaker's
        // position is the user's own is the mic enabled.
        if (gameInfo != null && gameInfo.speech_info != null && gameInfo.speech_info.current != null) {
            if (PositionHelper.isSelfPosition(gameInfo.speech_info.current.position)) {
                canInsertMic();
            }
        }
    }

    private void handleSpeak() {
        // Example: if getMaxChairNumber returns 8, position 9 gives false; position 3 gives true
        // unless the ban flag is set.
        if (PersonalDataHolder.getPersonalData().getSelfPosition() <= VoiceRoomConfig.getMaxChairNumber()) {
            if (!PersonalDataHolder.getPersonalData().isBanMic()) {
                handleSpeak(true);
            } else {
                handleSpeak(false);
            }
        } else {
            handleSpeak(false);
        }
    }

    @Override
    public void handleChangeState(VoiceMessageBean messageBean) {
        int position = RoomSocketEngineHelper.getPositionFromJSON(messageBean.payload);
        String state = messageBean.payload.optString("state");
        PersonalData data = PersonalDataHolder.getPersonalData();
        //只关注自己这一个自己状态
        if (data != null && position == data.getSelfPosition()) {
            if (TextUtils.equals("limit", state)) {
                if (data.isBanMic()) {
                    Logger.d(TAG, "isBanMic");
                    banSpeak();
                    RoomSocketEngineHelper.endSpeak();
                }
            } else if (TextUtils.equals("free", state)) {
                if (data.isFreeStyle()) {
                    Logger.d(TAG, "isFreeStyle");
                    showFreeStyle();
                    sendStartSpeak();
                }
            } else if (TextUtils.equals("", state) || TextUtils.isEmpty(state)) {
                RxToolKit.Emit(new ViewEvent.SpeakViewEvent(1));
                if (!data.isFreeStyle()) {
                    Logger.d(TAG, "isNOFreeStyle");
                    normalCanSpeak();
                    RoomSocketEngineHelper.endSpeak();
                }
                if (!data.isBanMic()) {
                    Logger.d(TAG, "isNOBanMic");
                    canSpeak();
                    handleSpeak(true);
                }
            }
        }
    }

    @Override
    public void handleSpyGameStart(VoiceMessageBean messageBean) {
        // Non-masters lose the mic at game start unless the room allows mic insertion.
        if (VoiceRoomConfig.isIsPlaying() && !PositionHelper.isMaster() && !VoiceRoomConfig.SpyConfig.isCanInsertMic()) {
            noInsertMic();
        }
    }

    @Override
    public void handleSpyGameSpeech(VoiceMessageBean messageBean) {
        VoiceSpySpeech speechMsg = JsonUtils.fromJson(messageBean.payload.toString(), VoiceSpySpeech.class);
        int position = speechMsg.position;
        // On the user's own turn the mic opens unless they are dead; on another's turn it opens if
        // insertion is allowed, else non-masters are muted and the master's bar is unchanged.
        if (PositionHelper.isSelfPosition(position)) {
            if (!speechMsg.dead) { //如果是自己发言，且自己没死
                canInsertMic();
            }
        } else {
            if (VoiceRoomConfig.SpyConfig.isCanInsertMic()) {
                canInsertMic();
            } else if (!PositionHelper.isMaster()) {
                noInsertMic();
            }
        }
    }

    @Override
    public void handleDeathInfo(VoiceMessageBean messageBean) {
        //如果是房主，就什么都不做
        if (!PositionHelper.isMaster() && PersonalDataHolder.getPersonalData().isOut()) {
            noInsertMic();
        }
    }

    @Override
    public void handleBeforeVote(VoiceMessageBean messageBean) {
        //投票时不能说话
        if (!VoiceRoomConfig.SpyConfig.isCanInsertMic() && !PositionHelper.isMaster()) {
            noInsertMic();
        }
    }

    @Override
    public void handleSpyGameOver(VoiceMessageBean messageBean) {
        // The playing flag is cleared before canInsertMic, which still mutes users who have no
        // seat or are out.
        VoiceRoomConfig.setIsPlaying(false);
        canInsertMic();
    }

    /**
     * 可以说话
     */
    private void canInsertMic() {
        // Falls back to noInsertMic for users without a seat or who are out, so this never opens
        // the mic for them.
        if (PositionHelper.isUpSeat() && !PersonalDataHolder.getPersonalData().isOut()) {
            normalCanSpeak();
            ivSwitchVoiceOrChat.setEnabled(true);
        } else {
            noInsertMic();
        }
    }

    /**
     * 不能说话
     */
    private void noInsertMic() {
        // Ends talk for everyone (if connected); the layout and the disabled switch change only
        // for seated users.
        sendEndSpeak();
        if (PositionHelper.isUpSeat()) {
            normalNoSpeak();
            ivSwitchVoiceOrChat.setEnabled(false);
        }
    }


    //自由说话的情况
    private void showFreeStyle() {
        // Free style: the mic toggle replaces push-to-talk and the switch button, while the text
        // field stays visible without focus.
        ivOpenCloseMic.setVisibility(View.VISIBLE);
        speakByHand.setVisibility(View.VISIBLE);
        speakByHand.clearFocus();
        speakByMouse.setVisibility(View.GONE);
        ivSwitchVoiceOrChat.setVisibility(View.GONE);
        btnEmotion.setBackgroundResource(R.drawable.bg_voice_emotion);
        btnEmotion.setClickable(true);
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (data != null) {
            // isSpeak and the mic icon are both synced from PersonalData.isSpeaking.
            isSpeak = data.isSpeaking();
            if (data.isSpeaking()) {
                ivOpenCloseMic.setImageResource(R.drawable.ico_voice_speak_mic);
            } else {
                ivOpenCloseMic.setImageResource(R.drawable.ico_voice_ban_speak_mic);
            }
        }
    }

    //没有自由说话,不能说话。更新UI,mic 消失，按住说话不显示
    private void normalNoSpeak() {
        // Also the base layout for normalCanSpeak.
        ivOpenCloseMic.setVisibility(View.GONE);
        speakByHand.setVisibility(View.VISIBLE);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ic_voice_radio);
        speakByMouse.setVisibility(View.GONE);
        ivSwitchVoiceOrChat.setVisibility(View.VISIBLE);
        btnEmotion.setVisibility(View.VISIBLE);
        sendGift.setVisibility(View.VISIBLE);
        sendMessage.setVisibility(View.GONE);
        PersonalData data = PersonalDataHolder.getPersonalData();
        // The banned icon overrides the radio icon set above.
        if (data != null && data.isBanMic()) {
            ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.ico_voice_ban_speak_mic);
        }
        // The emotion button is clickable only for a seat number up to the max chair number;
        // others get an unclickable icon, including when PersonalData is null.
        if (data != null && data.getSelfPosition() <= VoiceRoomConfig.getMaxChairNumber()) {
            btnEmotion.setBackgroundResource(R.drawable.bg_voice_emotion);
            btnEmotion.setClickable(true);
        } else {
            btnEmotion.setBackgroundResource(R.drawable.ico_voice_speak_emotion);
            btnEmotion.setClickable(false);
        }
    }

    /**
     * 可以说话,在未发自由说话信号时的UI,按住说话显示
     */
    private void normalCanSpeak() {
        // Builds on normalNoSpeak, then swaps the text field for push-to-talk; the message icon
        // set here replaces any banned icon.
        normalNoSpeak();
        speakByMouse.setVisibility(View.VISIBLE);
        speakByHand.setVisibility(View.INVISIBLE);
        ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.bg_voice_message);
        btnEmotion.setBackgroundResource(R.drawable.bg_voice_emotion);
        btnEmotion.setClickable(true);
        PersonalData data = PersonalDataHolder.getPersonalData();
        if (data != null && data.getSelfPosition() <= VoiceRoomConfig.getMaxChairNumber()) {
            btnEmotion.setBackgroundResource(R.drawable.bg_voice_emotion);
            btnEmotion.setClickable(true);
        } else {
            btnEmotion.setBackgroundResource(R.drawable.ico_voice_speak_emotion);
            btnEmotion.setClickable(false);
        }
    }

    private void hideInput() {
        // After sending in free style, push-to-talk and the gift button stay hidden; otherwise the
        // layout follows canSpeak and the seat as in handleSpeak.
        if (PersonalDataHolder.getPersonalData().isFreeStyle()) {//自由说话发送消息完后该显示显示
            ivSwitchVoiceOrChat.setBackgroundResource(R.drawable.bg_voice_message);
            speakByMouse.setVisibility(View.GONE);
            sendGift.setVisibility(View.GONE);
        } else {
            if (canSpeak && PositionHelper.isUpSeat()) {
                normalCanSpeak();
            } else {
                normalNoSpeak();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a permitted, seated user starts talking on ACTION_DOWN.
                if (canSpeak && PositionHelper.isUpSeat()) {
                    onTouchDownSpeaking();
                    sendStartSpeak();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL always reset the button and send an end, even when no start was
                // sent.
                onTouchUpEndSpeak();
                sendEndSpeak();
                break;
        }
        // Consuming every event keeps UP and CANCEL flowing to this listener after DOWN.
        return true;
    }

    private void showEmotion() {
        // Any earlier popup is torn down first, so only one exists at a time.
        destroyWindow();
        window = new EmotionPopWindow(mContext);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOnItemClickedListener(voiceEmotion -> {
            // Sends the picked emotion with the user's own seat position, stores the send time on
            // the popup and closes it.
            RoomSocketEngineHelper.sendEmotion(voiceEmotion.getMark(), voiceEmotion.getUrl(), PersonalDataHolder.getPersonalData().getSelfPosition());
            window.setSendTime(System.currentTimeMillis());
            window.dismiss();
        });
        window.showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Only the local flag and icon change; callers send the matching start or end.
     */
    private void unSpeak() {
        isSpeak = false;
        ivOpenCloseMic.setImageResource(R.drawable.ico_voice_ban_speak_mic);
    }

    private void speak() {
        isSpeak = true;
        ivOpenCloseMic.setImageResource(R.drawable.ico_voice_speak_mic);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_message) {
            //用户的操作
            ActionRobot.doAction();
            //到点发送UI还需要更新
            handleSendMessage();
            // hideKeyboard runs before the early return below, so the keyboard closes even for a
            // muted spy player.
            hideKeyboard();
            // During a spy game without insertion, non-masters keep their muted bar instead of
            // having hideInput restore push-to-talk.
            if (VoiceRoomConfig.isSpyRoom() && VoiceRoomConfig.isIsPlaying() && !VoiceRoomConfig.SpyConfig.isCanInsertMic() && !PositionHelper.isMaster()) {
                return;
            }
            //此处，如果自己已经出局，不走这边的逻辑
            PersonalData data = PersonalDataHolder.getPersonalData();
            if (data != null && !data.isOut()) {
                hideInput();
            }
        } else if (id == R.id.switch_speak_way) {
            PersonalData personalData = PersonalDataHolder.getPersonalData();
            //被封禁时此处屏蔽切换mic
            if (personalData.isBanMic()) {
                ToastUtils.showLong(MessageUtils.getString(R.string.has_been_mute));
                return;
            }
            if (canSpeak && PositionHelper.isUpSeat()) {//只有上麦的人物才能说话
                switchMode();
                ActionRobot.doAction();
            } else {
                ToastUtils.showLong(MessageUtils.getString(R.string.str_can_send_voice));
            }
        } else if (id == R.id.gift_button) {
            // Tourists only get a toast; others emit ExhibitionModels.EmptyModel on the bus.
            if (GlobalUserState.getGlobalState().isTourist()) {
                ToastUtils.showLong(R.string.gifts_preset_from_tourist);
            } else {
                RxToolKit.Emit(new ExhibitionModels.EmptyModel());
            }
        } else if (id == R.id.iv_voice_mic) {
            // isSpeak picks the direction; ending flips the icon even when disconnected, while
            // starting checks the connection first, so a disconnected user stays off.
            if (isSpeak) {//发送unSpeak
                sendEndSpeak();
                unSpeak();
            } else if (VoiceRoomAudioSocketManager.getInstance().isConnected()) {//发送开始说话信号
                sendStartSpeak();
                speak();
            }
        } else if (id == R.id.btn_send_emotion) {
            showEmotion();
        }
    }
}
