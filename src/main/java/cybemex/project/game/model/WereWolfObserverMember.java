/*
 * Base member record for a room: identity, a 1-based seat, activity info and an observer flag.
 * Static converters build it from the two server user shapes. They also promote an observer to a
 * WereWolfGameMember, copying every base field while the game-specific fields keep their defaults.
 */
package cybemex.project.game.model;

import com.common.api.Keepable;

import cybemex.project.common.model.EnterRoomResult;
import cybemex.project.common.model.ServerMessageEnterResult;
import cybemex.project.common.model.UserInfoResult;

public class WereWolfObserverMember implements Keepable {
    public int memberPosition;
    public String memberId;
    public String memberName;
    public String memberHead;
    public int memberSex;
    public UserInfoResult.UserActiveInfo memberActive;
    public boolean isObserver;
    /**
     * Starts empty, but each converter overwrites it with the source's signature as given.
     */
    public String signature = "";

    public static WereWolfObserverMember TurnIntoWereWolfObserverMember(EnterRoomResult.EnterRoomUserItem user) {
        WereWolfObserverMember member = new WereWolfObserverMember();
        member.memberHead = user.avatar;
        member.memberId = user.id;
        member.memberName = user.name;
        // Server position 0 becomes seat 1.
        member.memberPosition = user.position + 1;
        member.isObserver = user.is_observer;
        member.memberActive = user.active;
        member.memberSex = user.sex;
        member.signature = user.signature;
        return member;
    }

    /**
     * Shares its name with the overload above but builds a WereWolfGameMember. Its game fields
     * therefore start at their defaults: memberRole empty, last protect -1 and every flag false.
     */
    public static WereWolfGameMember TurnIntoWereWolfObserverMember(ServerMessageEnterResult.ServerMessageEnterResultUser user) {
        WereWolfGameMember member = new WereWolfGameMember();
        member.memberHead = user.avatar;
        member.memberId = user.id;
        member.memberName = user.name;
        member.memberActive = user.active;
        member.memberPosition = user.position + 1;
        member.memberSex = user.sex;
        member.isObserver = user.is_observer;
        member.signature = user.signature;
        return member;
    }

    /**
     * Reference fields such as memberActive point at the same object as the source, not a copy.
     * The seat passes through unchanged because both sides are already 1-based.
     */
    public static WereWolfGameMember TurnIntoGameMember(WereWolfObserverMember observerMember) {
        WereWolfGameMember member = new WereWolfGameMember();
        member.memberHead = observerMember.memberHead;
        member.memberId = observerMember.memberId;
        member.memberName = observerMember.memberName;
        member.memberActive = observerMember.memberActive;
        member.memberPosition = observerMember.memberPosition;
        member.memberSex = observerMember.memberSex;
        member.isObserver = observerMember.isObserver;
        member.signature = observerMember.signature;
        return member;
    }

    @Override
    public String toString() {
        return "WereWolfObserverMember{" +
                "memberPosition=" + memberPosition +
                ", memberId='" + memberId + '\'' +
                ", memberName='" + memberName + '\'' +
                ", memberHead='" + memberHead + '\'' +
                ", memberSex=" + memberSex +
                ", memberActive=" + memberActive +
                ", isObserver=" + isObserver +
                ", signature='" + signature + '\'' +
                '}';
    }
}
