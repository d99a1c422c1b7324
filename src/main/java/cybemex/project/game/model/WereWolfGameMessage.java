/*
 * Represents one chat-log entry. A type constant decides which of the other fields matter, and
 * each static factory fills only those. Member and gift messages carry a sender position. Judge
 * messages carry a message_type plus either text or a vote map, system messages carry text only,
 * and observer messages carry a position and text. Any field a factory does not set keeps its Java
 * default, so fromPosition reads 0 for judge and system messages and message_type reads null for
 * member and system ones.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import java.util.List;
import java.util.Map;

public class WereWolfGameMessage implements Keepable {
    public static final String TYPE_MEMBER = "member";//普通消息
    public static final String TYPE_SYSTEM = "system";//系统消息
    public static final String TYPE_JUDGE_RED = "judge_red";//裁判红字消息
    public static final String TYPE_JUDGE_BLUE = "judge_blue";//裁判蓝色消息
    public static final String TYPE_JUDGE_VOTE = "judge_vote";//裁判投票消息
    public static final String TYPE_MEMBER_GIFT = "member_gift";//礼物消息
    public static final String TYPE_OBSERVER_DEFAULT = "observer_default";//观众消息

    /**
     * Compared against the TYPE_ constants above, and set once by each factory.
     */
    private String type;//信息类型
    private String message;//文字内容
    private String message_type;//裁判专用
    private Map<Integer, List<Integer>> vote_info;//裁判专用，投票信息
    private int fromPosition;
    private String message_gift;//礼物消息

    /**
     * No factory sets this, so it stays false unless setSunSet is called afterwards.
     */
    private boolean isSunSet = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same map object that setVote_info stored, so a caller's changes show up in this
     * message.
     */
    public Map<Integer, List<Integer>> getVote_info() {
        return vote_info;
    }

    public void setVote_info(Map<Integer, List<Integer>> vote_info) {
        this.vote_info = vote_info;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setFromPosition(int fromPosition) {
        this.fromPosition = fromPosition;
    }

    public void setMessage_gift(String message_gift) {
        this.message_gift = message_gift;
    }

    public String getMessage_gift() {
        return message_gift;
    }

    public int getFromPosition() {
        return fromPosition;
    }

    public boolean isSunSet() {
        return isSunSet;
    }

    public void setSunSet(boolean sunSet) {
        isSunSet = sunSet;
    }

    /**
     * Sets only the type, text and sender position. message_type, vote_info and message_gift stay
     * null.
     */
    public static WereWolfGameMessage CreateMemberMessage(int position, String message) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_MEMBER);
        msg.setMessage(message);
        msg.setFromPosition(position);
        return msg;
    }

    /**
     * Same as a member message, but tagged member_gift and carrying the gift id in message_gift.
     */
    public static WereWolfGameMessage CreateMemberMessageForGift(int position, String message, String gift_id) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_MEMBER_GIFT);
        msg.setMessage(message);
        msg.setMessage_gift(gift_id);
        msg.setFromPosition(position);
        return msg;
    }

    /**
     * Red and blue judge messages differ only in their type tag. Neither sets fromPosition, which
     * stays 0.
     */
    public static WereWolfGameMessage CreateJudgeMessageRed(String messageType, String message) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_JUDGE_RED);
        msg.setMessage_type(messageType);
        msg.setMessage(message);
        return msg;
    }

    public static WereWolfGameMessage CreateJudgeMessageBlue(String messageType, String message) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_JUDGE_BLUE);
        msg.setMessage_type(messageType);
        msg.setMessage(message);
        return msg;
    }

    /**
     * Carries no text, so message stays null. The vote map is stored by reference, not copied.
     */
    public static WereWolfGameMessage CreateJudgeMessageVote(String messageType, Map<Integer, List<Integer>> vote_info) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_JUDGE_VOTE);
        msg.setMessage_type(messageType);
        msg.setVote_info(vote_info);
        return msg;
    }

    /**
     * Only the text is set, and fromPosition stays 0.
     */
    public static WereWolfGameMessage CreateSystemMessage(String message) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_SYSTEM);
        msg.setMessage(message);
        return msg;
    }

    /**
     * Same fields as a member message, but tagged observer_default.
     */
    public static WereWolfGameMessage CreateObserverMessage(int position, String message) {
        WereWolfGameMessage msg = new WereWolfGameMessage();
        msg.setType(TYPE_OBSERVER_DEFAULT);
        msg.setFromPosition(position);
        msg.setMessage(message);
        return msg;
    }
}
