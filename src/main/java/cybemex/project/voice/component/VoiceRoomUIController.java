/*
 * Creates the title, main and speak view components over their containers in contentView and
 * routes server traffic and user actions to them. init must run after construction: it fills the
 * components, wires the title-change entry and registers with VoiceServerMessageHandler; destroy
 * unregisters and releases everything. Each server message goes to all three components and then
 * to this class, which refreshes gift cards, plays the card-check animation and redraws the
 * background. Responses go only to the main component. The class also shows or hides the
 * disconnect covers and loads the room background.
 */
package cybemex.project.voice.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garteria.ImageLoader;
import com.R;
import com.common.lifecycle.Destroyable;
import com.framework.base.SocketEventDispatcher;

import cybemex.project.common.PersonalDataHolder;
import cybemex.project.common.anim.AnimationViewGroup;
import cybemex.project.common.anim.IAnimationSurface;
import cybemex.project.common.anim.IBaseAnimationSurface;
import cybemex.project.common.exhibition.card.CardHelper;
import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEventOver;
import cybemex.project.common.utils.SafeHandler;
import cybemex.project.voice.config.VoiceRoomConfig;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.handler.AbstractSocketMessageHandler;
import cybemex.project.voice.handler.VoiceMessageBean;
import cybemex.project.voice.handler.VoiceServerMessageHandler;
import cybemex.project.voice.manager.VoiceRoomCommander;
import cybemex.project.voice.utils.TransferClassHelper;

import org.json.JSONObject;

public class VoiceRoomUIController extends AbstractSocketMessageHandler implements Destroyable, SocketEventDispatcher {

    private Context mContext;

    /**
     * The three components are public, created in the constructor and set to null by destroy.
     */
    public VoiceTitleViewComponent titleViewComponent;

    public VoiceMainViewComponent mainViewComponent;

    public VoiceSpeakViewComponent speakViewComponent;

    private IAnimationSurface animationViewGroup;
    private IBaseAnimationSurface secondGiftAnimationView;

    private ImageView ivBg;

    private View viewDisconnectCover;
    private View viewDisconnectPartCover;

    /**
     * Passed to the background blur work and released first in destroy.
     */
    private SafeHandler safeHandler = new SafeHandler();

    /**
     * Only finds views, creates the components and calls handleSpeak(false) on the speak
     * component; no data is shown and no events arrive until init.
     */
    public VoiceRoomUIController(Context context, ViewGroup contentView) {
        this.mContext = context;
        ViewGroup titleViewGroup = contentView.findViewById(R.id.rl_title_container);
        titleViewComponent = new VoiceTitleView(context, titleViewGroup);
        ViewGroup voiceViewGroup = contentView.findViewById(R.id.voice_container);
        mainViewComponent = new VoiceMainView(context, voiceViewGroup);
        ViewGroup speakViewGroup = contentView.findViewById(R.id.voice_speak_container);
        speakViewComponent = new VoiceSpeakView(speakViewGroup);
        speakViewComponent.handleSpeak(false);

        // The view with this id must be an AnimationViewGroup or the cast throws.
        animationViewGroup = (AnimationViewGroup) contentView.findViewById(R.id.giftAnimationView);
        secondGiftAnimationView = contentView.findViewById(R.id.secondGiftAnimation);
        ivBg = contentView.findViewById(R.id.iv_activity_bg);

        viewDisconnectCover = contentView.findViewById(R.id.view_voice_disconnect);
        viewDisconnectPartCover = contentView.findViewById(R.id.view_voice_disconnect1);
    }

    public void init() {
        initView();
        initListener();
        // Registration comes last, so server events reach components that already show data and
        // have listeners.
        VoiceServerMessageHandler.getInstance().registerUIHandler(this);
    }

    private void initView() {
        titleViewComponent.displayData();
        mainViewComponent.displayData();
        speakViewComponent.displayData();
    }

    private void initListener() {
        // Opens the title dialog with the room's current title and type from VoiceRoomConfig.
        mainViewComponent.setOnChangeTitleClickedListener((view) -> {
            mainViewComponent.showChangeTitleUI(VoiceRoomConfig.getRoomTitle(), VoiceRoomConfig.getRoomType());
        });
        titleViewComponent.onSettingClicked(null);
        titleViewComponent.onShareClicked(null);
    }

    public void onBackPressed(View.OnClickListener onClickListener) {
        titleViewComponent.onBackPressed(onClickListener);
    }

    public void onOnLineNumberClicked(View.OnClickListener onOnLineNumberClickedListener) {
        titleViewComponent.onOnLineNumberClicked(onOnLineNumberClickedListener);
    }

    @Override
    public void dispatchSocketEvent(ServerMessageEventOver event) {

    }

    @Override
    public void dispatchSocketEvent(ServerResponseEventOver event) {

    }

    /**
     * Shows both disconnect cover views; enableTouch hides the same two.
     */
    public void disableTouch() {
        viewDisconnectCover.setVisibility(View.VISIBLE);
        viewDisconnectPartCover.setVisibility(View.VISIBLE);
    }

    public void enableTouch() {
        viewDisconnectCover.setVisibility(View.GONE);
        viewDisconnectPartCover.setVisibility(View.GONE);
    }

    /**
     * The audio socket state goes to the title bar's wifi indicator, while the game socket state
     * below goes to the main component.
     */
    public void changeAudioSocketConnectedState(boolean isConnencted) {
        titleViewComponent.updateWifiState(isConnencted);
    }

    public void changeGameSocketConnectedState(boolean isConnected) {
        mainViewComponent.updateSocketState(isConnected);
    }

    public void updateOnLineNumber(int onLineNumber) {
        titleViewComponent.updateOnLineNumber(onLineNumber);
    }

    /*
      更改UI显示 嘉宾位 房主位
     */
    public void updateMasterUI() {
        titleViewComponent.updateMasterUI();
        mainViewComponent.updateMasterUI();
    }

    /**
     * A non-empty background address goes to ImageLoader with ic_bg_voice as its default; an empty
     * or null one sets ic_bg_voice directly.
     */
    public void updateBackground() {
        String newBg = VoiceRoomConfig.getBackground();
        if (!TextUtils.isEmpty(newBg)) {
            ImageLoader.loadImage(mContext, newBg, ivBg, R.drawable.ic_bg_voice);
        } else {
            ivBg.setImageResource(R.drawable.ic_bg_voice);
        }
    }

    /**
     * When blur is on, the manager gets the raw background, the image view and the handler;
     * otherwise the image is loaded plainly through updateBackground.
     */
    public void customBG() {
        if (VoiceRoomConfig.isBlurBg()) {
            VoiceRoomCommander.BackGroundManager.INSTANCE.BlurBackGround(VoiceRoomConfig.getBackground(), ivBg, safeHandler);
        } else {
            updateBackground();
        }
    }

    public void onResume() {
        mainViewComponent.onResume();
    }

    public void restoreMessage() {
        mainViewComponent.onReEnter();
    }

    @Override
    public void destroy() {
        // Released and unregistered before the components are nulled, since handleMessageEvent and
        // handleResponseEvent use them without null checks.
        safeHandler.release();
        VoiceServerMessageHandler.getInstance().unRegisterUIHandler(this);
        if (titleViewComponent != null) {
            titleViewComponent.destroy();
            titleViewComponent = null;
        }
        if (mainViewComponent != null) {
            mainViewComponent.destroy();
            mainViewComponent = null;
        }
        if (speakViewComponent != null) {
            speakViewComponent.destroy();
            speakViewComponent = null;
        }

        if (animationViewGroup != null) {
            animationViewGroup.destroy();
            animationViewGroup = null;
        }

        if (secondGiftAnimationView != null) {
            secondGiftAnimationView.destroy();
            secondGiftAnimationView = null;
        }
    }

    @Override
    public void handleMessageEvent(ServerMessageEventOver event) {
        mainViewComponent.handleServerEvent(event);
        titleViewComponent.handleServerEvent(event);
        speakViewComponent.handleServerEvent(event);
        handleServerEvent(event);
    }


    /**
     * Only "chat", "card_check_result" and "update_background" (the room's data already holds the
     * new background) are handled here; other types are left to the components.
     */
    private void handleServerEvent(ServerMessageEventOver serverMessageEventOver) {
        String type = serverMessageEventOver.type;
        if (TextUtils.equals(type, "chat")) {
            handleChat(TransferClassHelper.ServerMessageOver2VoiceMessage(serverMessageEventOver));
        } else if (TextUtils.equals(type, "card_check_result")) {
            handleCardCheckResult(TransferClassHelper.ServerMessageOver2VoiceMessage(serverMessageEventOver));
        } else if (TextUtils.equals(type, VoiceConstants.UPDATE_BACKGROUND)) {
            customBG();
        }
    }

    @Override
    public void handleResponseEvent(ServerResponseEventOver event) {
        // Responses reach only the main component; the title and speak components don't see them.
        mainViewComponent.handleServerResponseEvent(event);
    }

    @Override
    public void handleChat(VoiceMessageBean bean) {
        JSONObject gift = bean.payload.optJSONObject("gift");
        if (null != gift) {
            int to = gift.optInt("to");
            to = to + 1;
            String type = gift.optString("type");
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(CardHelper.getCardName(type))) {
                if (to == PersonalDataHolder.getPersonalData().getSelfPosition()) {
                    if (animationViewGroup != null) {
                        animationViewGroup.refreshCard();
                    }
                }
            }
        }
    }

    @Override
    public void handleCardCheckResult(VoiceMessageBean bean) {
        // 收到查验结果后播放查验卡动画
        animationViewGroup.userCard("check", false);
    }
}
