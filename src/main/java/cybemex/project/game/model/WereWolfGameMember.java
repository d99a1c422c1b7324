/*
 * Extends the observer member with per-game state: a role string, a last-protected seat and a set
 * of flags. It can be built from either of the two server user shapes. Three reset methods clear
 * different layers. clearGameData wipes the role flags between games, clearWhenGameOver also
 * resets readiness, speaking and protect history, and clearStateData touches only room-level flags
 * and leaves roles intact. The factories add one to server positions, so memberPosition is 1-based
 * as in the base class, and turnIntoGameMemberData passes that value on unchanged.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.game.component.GameMember;

public class WereWolfGameMember extends WereWolfObserverMember implements Keepable {
    public String memberRole = "";//游戏中的身份
    /**
     * -1 means nobody has been protected yet. It survives clearGameData and is reset only by
     * clearWhenGameOver.
     */
    public int memberLastProtectPosition = -1;//上次守护的序号

    public boolean isRoomMaster = false;
    public boolean isPrepare = false;
    public boolean isSpeaking = false;
    public boolean isDead = false;
    public boolean isWolfKing = false;
    public boolean isWolf = false;
    public boolean isSheriff = false;
    public boolean isLover = false;
    public boolean isHandup = false;
    public boolean isDemon = false;

    /**
     * Leaves isRoomMaster, isPrepare, isSpeaking and memberLastProtectPosition untouched, so a
     * member's standing in the room carries across a role reset.
     */
    public void clearGameData() {
        isWolfKing = false;
        isDemon = false;
        isWolf = false;
        isSheriff = false;
        isLover = false;
        isDead = false;
        isHandup = false;
        memberRole = "";
    }

    public void clearWhenGameOver() {
        clearGameData();
        memberLastProtectPosition = -1;
        isPrepare = false;
        isSpeaking = false;
    }

    /**
     * Does not touch the role flags or memberRole, so pair it with clearGameData for a full reset.
     */
    public void clearStateData(){
        isRoomMaster = false;
        isPrepare = false;
        isSpeaking = false;
    }

    public static WereWolfGameMember FromEnterRoomResult(EnterRoomResult.EnterRoomUserItem user) {
        WereWolfGameMember member = new WereWolfGameMember();
        member.isRoomMaster = user.is_master;
        member.memberHead = user.avatar;
        member.memberId = user.id;
        member.memberName = user.name;
        member.isPrepare = user.prepared;
        member.isSpeaking = user.speaking;
        member.memberActive = user.active;
        // Server positions are 0-based, so position 0 becomes seat 1.
        member.memberPosition = user.position + 1;
        member.memberSex = user.sex;
        member.signature = user.signature;
        return member;
    }

    /**
     * The speaking state is not read here, so isSpeaking starts false. isObserver also keeps its
     * default of false.
     */
    public static WereWolfGameMember FromServerMessageEnterResultUser(ServerMessageEnterResult.ServerMessageEnterResultUser user) {
        WereWolfGameMember member = new WereWolfGameMember();
        member.isRoomMaster = user.is_master;
        member.memberHead = user.avatar;
        member.memberId = user.id;
        member.memberName = user.name;
        member.memberActive = user.active;
        member.memberPosition = user.position + 1;
        member.memberSex = user.sex;
        member.isPrepare = user.prepared;
        member.signature = user.signature;
        return member;
    }

    /**
     * Copies only identity fields and the 1-based seat. No role or flag state is carried over.
     */
    public GameMember.MemberRecord turnIntoGameMemberData() {
        GameMember.MemberRecord record = new GameMember.MemberRecord();
        record.position = memberPosition;
        record.userId = memberId;
        record.avatarUrl = memberHead;
        record.userName = memberName;
        record.sex = memberSex;
        return record;
    }

    @Override
    public String toString() {
        return "WereWolfGameMember{" +
                "memberPosition=" + memberPosition +
                ", memberId='" + memberId + '\'' +
                ", memberName='" + memberName + '\'' +
                ", isObserver=" + isObserver +
                ", isDead=" + isDead +
                '}';
    }
}
