/*
 * Declares read-only accessors for one room member's identity, position, profile fields and role,
 * seat and mic flags; it has no setters, so readers of this type cannot change a member.
 */
package cybemex.project.voice.privateroom.model;

/**
 * What the private room's views and senders read of one member.
 */
public interface PrivateRoomMemberData {

    String getMemberId();

    int getMemberPosition();

    String getMemberIcon();

    String getMemberName();

    int getMemberSex();

    int getMemberLevel();

    String getMemberSignature();

    String getMemberEnterTime();

    boolean isMemberSpeaking();

    boolean isMemberSelf();

    boolean isMemberMaster();

    boolean isMemberDeputy();

    boolean isMemberUpSeat();

    boolean isMemberFreeStyle();

    boolean isMemberBanMic();
}
