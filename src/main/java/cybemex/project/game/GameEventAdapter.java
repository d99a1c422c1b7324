/*
 * Default implementation of a listener for room and game socket events: every hook returns false
 * and ignores its arguments, so a subclass overrides only the events it wants. The hooks cover
 * room management (join, leave, seats, master, chat, gifts), socket connection state, the night
 * and day game flow (roles, kills, checks, votes, speeches, items) and observers moving to and
 * from seats. Most hooks receive a parsed model or extracted fields together with the raw
 * JSONObject, so an override can also read the payload directly.
 */
package cybemex.project.game;

import java.util.List;

import cybemex.project.common.model.ApplyResult;
import cybemex.project.common.model.AssginedRoleResult;
import cybemex.project.common.model.CheckResult;
import cybemex.project.common.model.DeathInfo;
import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.GameOverResult;
import cybemex.project.common.model.LinkResult;
import cybemex.project.common.model.RestoreResult;
import cybemex.project.common.model.StartResult;
import cybemex.project.common.model.VoteResultInfo;
import cybemex.project.common.model.WakeToKillResult;
import cybemex.project.game.model.WereWolfExchange;
import cybemex.project.game.model.WereWolfExchangeResult;
import cybemex.project.game.model.WereWolfGameMember;
import cybemex.project.game.model.WereWolfGameSurvivorsInfo;
import cybemex.project.game.model.WereWolfObserverMember;

import org.json.JSONObject;

/**
 * Declared abstract but with no abstract method, so it cannot be instantiated directly; even a
 * listener that overrides nothing needs a subclass or an anonymous body.
 */
public abstract class GameEventAdapter {

	/**
	 * Unlike the typed hooks, this one takes just the event name and the raw payload with nothing
	 * parsed. The default inspects neither and returns false.
	 */
	public boolean handlePreAllMessage(String event, JSONObject message) {
		return false;
	}

	/**
	 * The four connection hooks for the game and audio sockets take no arguments, so an override
	 * learns only that the state changed, not why.
	 */
	public boolean handleGameSocketDisconnect() {
		return false;
	}

	public boolean handleAudioSocketConnect() {
		return false;
	}

	public boolean handleAudioSocketDisConnect() {
		return false;
	}

	public boolean handleGameSocketConnect() {
		return false;
	}

	/**
	 * Gets the parsed room configuration with no raw JSON, unlike the member and seat hooks beside
	 * it.
	 */
	public boolean handleUpdateConfig(EnterRoomResult.RoomConfig roomConfig) {
		return false;
	}

	public boolean handleJoin(WereWolfGameMember gameMember, JSONObject message) {
		return false;
	}

	public boolean handleLeave(int memberPosition, WereWolfGameMember gameMember, JSONObject message) {
		return false;
	}

	public boolean handleLock(List<Integer> mLockSeats, JSONObject message) {
		return false;
	}

	public boolean handleExport(String availableGameType, String availableSpecialGameType, JSONObject message) {
		return false;
	}

	public boolean handleResetMaster(int memberPosition, JSONObject message) {
		return false;
	}

	public boolean handleRejectResetMaster(int memberPosition, JSONObject message) {
		return false;
	}

	public boolean handleKickOut(int kickOutPersonSeat, WereWolfGameMember gameMember, JSONObject message) {
		return false;
	}

	public boolean handleUnActiveWarning(int typePosition, JSONObject message) {
		return false;
	}

	public boolean handleGift(String toUid, String GiftId, int Count, int Type, JSONObject data) {
		return false;
	}

	public boolean handleUpdatePassword(String password, JSONObject message) {
		return false;
	}

	public boolean handleSpeak(int position, JSONObject message) {
		return false;
	}

	public boolean handleUnSpeak(int position, JSONObject message) {
		return false;
	}

	public boolean handlePrepare(int position, JSONObject message) {
		return false;
	}

	public boolean handleUnPrepare(int position, JSONObject message) {
		return false;
	}

	public boolean handleChat(int position, String message, JSONObject data) {
		return false;
	}

	public boolean handleUpdateMaster(int masterPosition, JSONObject message) {
		return false;
	}

	public boolean handleSystemMessage(String toUser, String message, JSONObject data) {
		return false;
	}

	/**
	 * From here the hooks cover a match in progress. handleStart and handleAssginedRole receive
	 * parsed models, while handleSunSet and handleSunUp get only a round number, with an extra
	 * count for sunset.
	 */
	public boolean handleStart(StartResult startResult, JSONObject message) {
		return false;
	}

	public boolean handleAssginedRole(AssginedRoleResult assginedRoleResult, JSONObject message) {
		return false;
	}

	public boolean handleSunSet(int round, int count, JSONObject message) {
		return false;
	}

	public boolean handleSeerCheck(WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
		return false;
	}

	public boolean handleSunUp(int round, JSONObject message) {
		return false;
	}

	/**
	 * One of the hooks that get only a parsed result object and no JSONObject. The others include
	 * the death, vote, check, link, apply, take-away, boom-away, restore and game-over results, so
	 * their overrides cannot reach the raw payload.
	 */
	public boolean handleWakeToKill(WakeToKillResult wakeToKillResult) {
		return false;
	}

	public boolean handleMuteAll(int mutePlayer, JSONObject message) {
		return false;
	}

	public boolean handleUnMuteAll(int mutePlayer, JSONObject message) {
		return false;
	}

	public boolean handleDeathInfo(DeathInfo deathInfo) {
		return false;
	}

	/**
	 * The survivors model is the same type passed to the seer check, take-away, hand-over,
	 * protect, boom-away, poison and demon-check prompts; vote also gets the round.
	 */
	public boolean handleVote(int round, WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
		return false;
	}

	public boolean handleVoteResult(VoteResultInfo voteResultInfo) {
		return false;
	}

	public boolean handleCheckResult(CheckResult checkResult) {
		return false;
	}

	public boolean handleKillResult(int status, JSONObject message) {
		return false;
	}

	public boolean handleTakeAway(WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
		return false;
	}

	public boolean handleTakeAwayResult(DeathInfo deathInfo) {
		return false;
	}

	public boolean handleSheriffResult(int voteCount, int voteRound, JSONObject message) {
		return false;
	}

	public boolean handleHandOver(WereWolfGameSurvivorsInfo gameSurvivorsInfo) {
		return false;
	}

	public boolean handleHandOverResult(int round, int badgeId, JSONObject message) {
		return false;
	}

	public boolean handleLink(int round, JSONObject message) {
		return false;
	}

	public boolean handleLinkResult(LinkResult linkResult) {
		return false;
	}

	public boolean handleApply(int time, JSONObject message) {
		return false;
	}

	public boolean handleApplyResult(ApplyResult applyResult) {
		return false;
	}

	public boolean handleWolfCanSpeak(int round, JSONObject message) {
		return false;
	}

	public boolean handleBoomState(boolean success, JSONObject message) {
		return false;
	}

	public boolean handleGiveUpApply(int time, JSONObject message) {
		return false;
	}

	/**
	 * Card and time results arrive as plain strings (a card type for the rob result), left for the
	 * override to interpret.
	 */
	public boolean handleCardUseResult(String result, JSONObject message) {
		return false;
	}

	public boolean handleCheckCardResult(String result, JSONObject message) {
		return false;
	}

	public boolean handleAppendTimeResult(String result, JSONObject message) {
		return false;
	}

	public boolean handleRobCardResult(String cardType, JSONObject message) {
		return false;
	}

	/**
	 * Unlike the string-result append hook, this one gets the status, extra time and round as
	 * ints.
	 */
	public boolean handleAppendTime(int status, int appendTime, int appendRound, JSONObject message) {
		return false;
	}

	public boolean handleProtect(WereWolfGameSurvivorsInfo gameSurvivorsInfo, int voteRound, JSONObject message) {
		return false;
	}

	public boolean handleProtectResult(int result, JSONObject message) {
		return false;
	}

	public boolean handleBoom(int user, boolean boomSuccess, int round, JSONObject message) {
		return false;
	}

	public boolean handleBoomAway(WereWolfGameSurvivorsInfo gameSurvivorsInfo) {
		return false;
	}

	public boolean handleBoomAwayResult(DeathInfo deathInfo) {
		return false;
	}

	/**
	 * Saving carries a flag for using the antidote. Its result, like the poison, protect and
	 * speech-direction results, is a bare int.
	 */
	public boolean handleSave(int position, boolean useAntidote, JSONObject message) {
		return false;
	}

	public boolean handlePoison(WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
		return false;
	}

	public boolean handleSaveResult(int result, JSONObject message) {
		return false;
	}

	public boolean handlePoisonResult(int result, JSONObject message) {
		return false;
	}

	/**
	 * The speech hook carries the most parameters: time, mode, a leftSpeech flag, a direction
	 * string and a list of left directions.
	 */
	public boolean handleSpeech(int speechTime, int speechMode, boolean leftSpeech, String Direction, List<Integer> leftDirection, JSONObject message) {
		return false;
	}

	public boolean handleSpeechDirection(int memberPosition, int speechTimeMode, int other, JSONObject message) {
		return false;
	}

	public boolean handleAddFriend(String requestId, String name, String icon, JSONObject message) {
		return false;
	}

	public boolean handleSpeechDirectionResult(int result, JSONObject message) {
		return false;
	}

	public boolean handleExchange(WereWolfExchange wereWolfExchange, JSONObject message) {
		return false;
	}

	public boolean handleExchangeResult(WereWolfExchangeResult wereWolfExchangeResult, JSONObject message) {
		return false;
	}

	public boolean handleDemonCheck(WereWolfGameSurvivorsInfo gameSurvivorsInfo, JSONObject message) {
		return false;
	}

	/**
	 * Unlike the other result hooks, the demon check result is a boolean paired with a position.
	 */
	public boolean handleDemonCheckResult(boolean demonCheckResult, int position, JSONObject message) {
		return false;
	}

	public boolean handleRestoreRoom(RestoreResult restoreResult) {
		return false;
	}

	public boolean handleGameOver(GameOverResult gameOverResult) {
		return false;
	}

	public boolean handleObserverJoin(WereWolfObserverMember gameObserverMember, JSONObject message) {
		return false;
	}

	public boolean handleObserverLeave(WereWolfObserverMember gameObserverMember, JSONObject message) {
		return false;
	}

	/**
	 * UpSeat hooks receive an observer member and ToObserve hooks a seated game member; each pair
	 * has a View variant with the same parameters.
	 */
	public boolean handleUpSeat(WereWolfObserverMember gameObserverMember, JSONObject message) {
		return false;
	}

	public boolean handleToObserve(WereWolfGameMember memberInfo, JSONObject message) {
		return false;
	}

	public boolean handleUpSeatView(WereWolfObserverMember gameObserverMember, JSONObject message) {
		return false;
	}

	public boolean handleToObserveView(WereWolfGameMember memberInfo, JSONObject message) {
		return false;
	}

}
