/*
 * Turns a room socket event into a VoiceMessageBean through TransferClassHelper, then calls the
 * one handle method its type names. Pushed messages go through handleMessageEvent and then
 * dispatch. Replies to this client's own requests go through handleResponseEvent, which routes
 * only three types. A type that no case lists is dropped with no call. A subclass picks the events
 * it wants by overriding their methods, and can override the protected dispatch to route types
 * itself. VoiceServerMessageHandler feeds the registered instances: it calls handlePreDownSeat on
 * its pre handlers and the two event methods on its UI handlers.
 */
package cybemex.project.voice.handler;

import com.common.lifecycle.Destroyable;

import cybemex.project.common.model.ServerMessageEventOver;
import cybemex.project.common.model.ServerResponseEventOver;
import cybemex.project.voice.constants.VoiceConstants;
import cybemex.project.voice.utils.TransferClassHelper;

/**
 * Routes a voice room message by its type to one handle* method. Every handle* method does nothing
 * here; subclasses override the ones they care about.
 */
public abstract class AbstractSocketMessageHandler implements Destroyable {

    /**
     * A null event, or an event with a null type, is dropped here, so dispatch is never reached
     * for it.
     */
    public void handleMessageEvent(ServerMessageEventOver event) {
        if (event == null || event.type == null) {
            return;
        }
        // Handlers get the converted bean, not the event, and dispatch switches on the bean's type
        // field.
        dispatch(TransferClassHelper.ServerMessageOver2VoiceMessage(event));
    }

    /**
     * Answers to this client's own requests: only those whose result the room shows.
     */
    public void handleResponseEvent(ServerResponseEventOver event) {
        // As in handleMessageEvent, a null event or type ends here before any conversion.
        if (event == null || event.type == null) {
            return;
        }
        VoiceMessageBean bean = TransferClassHelper.ServerResponseOver2VoiceMessage(event);
        // Only three reply types are routed and every other reply goes nowhere. Each of the three
        // lands on the same method that dispatch uses for the matching pushed *_RESULT message.
        switch (event.type) {
            case VoiceConstants.PURCHASE_ROOM:
                handlePurchasedResult(bean);
                break;
            case VoiceConstants.HANDOVER_CREATOR:
                handleHandleOverCreatorResult(bean);
                break;
            case VoiceConstants.UC_GET_WORDS:
                handleGetWords(bean);
                break;
        }
    }

    /**
     * Each case calls exactly one handle method, and a type that matches no case calls none.
     * Because the method is protected and not final, a subclass can replace this routing.
     */
    protected void dispatch(VoiceMessageBean bean) {
        switch (bean.type) {
            case VoiceConstants.JOIN_EVENT:
                handleJoin(bean);
                break;
            case VoiceConstants.LEAVE:
                handleLeave(bean);
                break;
            case VoiceConstants.FORCE_SEAT:
                handleForceSeat(bean);
                break;
            case VoiceConstants.UP_SEAT:
                handleUpSeat(bean);
                break;
            case VoiceConstants.DOWN_SEAT:
                handleDownSeat(bean);
                break;
            case VoiceConstants.SPEAK:
                handleSpeak(bean);
                break;
            case VoiceConstants.UNSPEAK:
                handleUnSpeak(bean);
                break;
            case VoiceConstants.KICK_OUT:
                handleKickOut(bean);
                break;
            case VoiceConstants.CHAT:
                handleChat(bean);
                break;
            case VoiceConstants.SYSTEM_MSG:
                handleSystemMsg(bean);
                break;
            // Lock and unlock share one method, so an override tells them apart by bean.type.
            case VoiceConstants.LOCK:
            case VoiceConstants.UNLOCK:
                handleLocked(bean);
                break;
            case VoiceConstants.RESTORE_ROOM:
                handleRestoreRoom(bean);
                break;
            // Both master messages call handleChangeRoomOwner; bean.type tells which of the two
            // arrived.
            case VoiceConstants.HANDOVER_MASTER:
            case VoiceConstants.UPDATE_MASTER:
                handleChangeRoomOwner(bean);
                break;
            case VoiceConstants.UPDATE_TITLE:
                handleUpdateTitle(bean);
                break;
            case VoiceConstants.CHANGE_PASSWORD:
                handleChangePassword(bean);
                break;
            case VoiceConstants.ADD_FRIEND:
                handleAddFriend(bean);
                break;
            case VoiceConstants.LIKE_ROOM:
                handleLikeRoom(bean);
                break;
            case VoiceConstants.CHANGE_USER_STATE:
                handleChangeState(bean);
                break;
            case VoiceConstants.SHOW_EMOTICON:
                handleEmotion(bean);
                break;
            case VoiceConstants.SHOW_GAME_EMOTICON:
                handleSmallGame(bean);
                break;
            // Java string switches compare with equals, so this literal matches any type string of
            // the same text, whether or not it comes from a constant.
            case "card_check_result":
                handleCardCheckResult(bean);
                break;
            // The two spy config switches pass no bean, so their handlers get nothing from the
            // message's payload.
            case VoiceConstants.UC_START_CONFIG:
                handleSpyStartConfig();
                break;
            case VoiceConstants.UC_STOP_CONFIG:
                handleSpyStopConfig();
                break;
            case VoiceConstants.UC_UPDATE_CONFIG:
                handleSpyUpdateConfig(bean);
                break;
            case VoiceConstants.UC_GET_WORDS_RESULT:
                handleGetWords(bean);
                break;
            case VoiceConstants.PREPARE:
                handleSpyGamePrepare(bean);
                break;
            case VoiceConstants.UNPREPARE:
                handleSpyGameUnPrepare(bean);
                break;
            case VoiceConstants.START_GAME:
                handleSpyGameStart(bean);
                break;
            case VoiceConstants.ASSIGNED_ROLE:
                handleAssignedRole(bean);
                break;
            case VoiceConstants.SPEECH:
                handleSpyGameSpeech(bean);
                break;
            case VoiceConstants.END_SPEECH:
                handleSpyGameEndSpeech(bean);
                break;
            case VoiceConstants.VOTE_EVENT:
                handleBeforeVote(bean);
                break;
            case VoiceConstants.VOTE_RESULT:
                handleSpyGameVoteResult(bean);
                break;
            case VoiceConstants.DEATH_INFO:
                handleDeathInfo(bean);
                break;
            case VoiceConstants.UC_GUESS_WORD:
                handleSpyGameGuessWord(bean);
                break;
            case VoiceConstants.UC_GUESS_WORD_RESULT:
                handleGuessWordResult(bean);
                break;
            case VoiceConstants.GAME_OVER:
                handleSpyGameOver(bean);
                break;
            case VoiceConstants.DISCONNECTED:
                handleDisconnect(bean);
                break;
            case VoiceConstants.CONNECTED:
                handleConnect(bean);
                break;
            case VoiceConstants.REQUEST_FREE_MODE:
                handleRequestFreeMode(bean);
                break;
            case VoiceConstants.ACCEPT_FREE_MODE:
                handleAcceptFreeMode(bean);
                break;
            case VoiceConstants.REJECT_FREE_MODE:
                handleRejectFreeMode(bean);
                break;
            case VoiceConstants.PURCHASE_ROOM_RESULT:
                handlePurchasedResult(bean);
                break;
            case VoiceConstants.HANDOVER_CREATOR_RESULT:
                handleHandleOverCreatorResult(bean);
                break;
            case VoiceConstants.UPDATE_CONFIG:
                handleUpdateConfig(bean);
                break;
            case VoiceConstants.UPDATE_BACKGROUND:
                handleUpdateBackground(bean);
                break;
        }
    }

    /** Before any handler sees a down_seat: the seat at position is being left. */
    public void handlePreDownSeat(int position) {
    }

    public void handleJoin(VoiceMessageBean bean) {
    }

    public void handleLeave(VoiceMessageBean bean) {
    }

    /**
     * By the time the three seat handlers run, VoiceServerMessageHandler has already called
     * handlePreDownSeat on its pre handlers and let the room data handle the same message.
     */
    public void handleForceSeat(VoiceMessageBean bean) {
    }

    public void handleUpSeat(VoiceMessageBean bean) {
    }

    public void handleDownSeat(VoiceMessageBean bean) {
    }

    public void handleSpeak(VoiceMessageBean bean) {
    }

    public void handleUnSpeak(VoiceMessageBean bean) {
    }

    public void handleKickOut(VoiceMessageBean bean) {
    }

    public void handleChat(VoiceMessageBean bean) {
    }

    public void handleSystemMsg(VoiceMessageBean bean) {
    }

    public void handleLocked(VoiceMessageBean bean) {
    }

    public void handleRestoreRoom(VoiceMessageBean bean) {
    }

    public void handleChangeRoomOwner(VoiceMessageBean bean) {
    }

    public void handleUpdateTitle(VoiceMessageBean bean) {
    }

    public void handleChangePassword(VoiceMessageBean bean) {
    }

    public void handleAddFriend(VoiceMessageBean bean) {
    }

    public void handleLikeRoom(VoiceMessageBean bean) {
    }

    public void handleChangeState(VoiceMessageBean bean) {
    }

    public void handleEmotion(VoiceMessageBean bean) {
    }

    public void handleSmallGame(VoiceMessageBean bean) {
    }

    public void handleCardCheckResult(VoiceMessageBean bean) {
    }

    /**
     * Called for UC_START_CONFIG with no argument; handleSpyStopConfig below does the same for
     * UC_STOP_CONFIG.
     */
    public void handleSpyStartConfig() {
    }

    public void handleSpyStopConfig() {
    }

    public void handleSpyUpdateConfig(VoiceMessageBean bean) {
    }

    /**
     * Reached from both paths: handleResponseEvent for UC_GET_WORDS and dispatch for
     * UC_GET_WORDS_RESULT. An override therefore gets beans built by either TransferClassHelper
     * method.
     */
    public void handleGetWords(VoiceMessageBean bean) {
    }

    public void handleSpyGamePrepare(VoiceMessageBean bean) {
    }

    public void handleSpyGameUnPrepare(VoiceMessageBean bean) {
    }

    public void handleSpyGameStart(VoiceMessageBean bean) {
    }

    public void handleAssignedRole(VoiceMessageBean bean) {
    }

    public void handleSpyGameSpeech(VoiceMessageBean bean) {
    }

    public void handleSpyGameEndSpeech(VoiceMessageBean bean) {
    }

    public void handleBeforeVote(VoiceMessageBean bean) {
    }

    public void handleSpyGameVoteResult(VoiceMessageBean bean) {
    }

    public void handleDeathInfo(VoiceMessageBean bean) {
    }

    public void handleSpyGameGuessWord(VoiceMessageBean bean) {
    }

    public void handleGuessWordResult(VoiceMessageBean bean) {
    }

    public void handleSpyGameOver(VoiceMessageBean bean) {
    }

    public void handleDisconnect(VoiceMessageBean bean) {
    }

    public void handleConnect(VoiceMessageBean bean) {
    }

    public void handleRequestFreeMode(VoiceMessageBean bean) {
    }

    public void handleAcceptFreeMode(VoiceMessageBean bean) {
    }

    public void handleRejectFreeMode(VoiceMessageBean bean) {
    }

    /**
     * Called alike for a PURCHASE_ROOM reply and for a pushed PURCHASE_ROOM_RESULT message.
     */
    public void handlePurchasedResult(VoiceMessageBean bean) {
    }

    /**
     * Called alike for a HANDOVER_CREATOR reply and for a pushed HANDOVER_CREATOR_RESULT message.
     */
    public void handleHandleOverCreatorResult(VoiceMessageBean bean) {
    }

    public void handleUpdateConfig(VoiceMessageBean bean) {
    }

    public void handleUpdateBackground(VoiceMessageBean bean) {
    }
}
