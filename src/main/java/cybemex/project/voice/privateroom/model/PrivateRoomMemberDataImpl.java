/*
 * Holds one room member as public mutable fields and exposes them read-only through
 * PrivateRoomMemberData, while the plain isX and setX pairs give direct access to four of the
 * flags. Each getter returns its field directly, so any reader sees the latest assignment.
 */
package cybemex.project.voice.privateroom.model;

/**
 * A member of the private room, filled by PrivateRoomTools from the enter result or a join
 * message, and kept up to date by PrivateRoomDataSource.
 */
public class PrivateRoomMemberDataImpl implements PrivateRoomMemberData {

    /**
     * Starts at -1, below any zero-based seat index, until a position is assigned.
     */
    public int position = -1;
    public String id;
    public String name;
    public String url;
    public int sex;
    public int level;
    public String signature;
    /**
     * Starts as an empty string, so getMemberEnterTime returns empty rather than null when no
     * enter time was set.
     */
    public String enterTime = "";
    public boolean speaking;
    public boolean self;
    public boolean master;
    public boolean deputy;
    public boolean upSeat;
    public boolean freeStyle;
    public boolean banMic;

    /**
     * isSelf and isMemberSelf read the same field, as do the master, deputy and upSeat pairs, so a
     * setter here changes what both report.
     */
    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public boolean isDeputy() {
        return deputy;
    }

    public void setDeputy(boolean deputy) {
        this.deputy = deputy;
    }

    public boolean isUpSeat() {
        return upSeat;
    }

    public void setUpSeat(boolean upSeat) {
        this.upSeat = upSeat;
    }

    @Override
    public String getMemberId() {
        return id;
    }

    @Override
    public int getMemberPosition() {
        return position;
    }

    @Override
    public String getMemberIcon() {
        // The icon getter is backed by the url field.
        return url;
    }

    @Override
    public String getMemberName() {
        return name;
    }

    @Override
    public int getMemberSex() {
        return sex;
    }

    @Override
    public int getMemberLevel() {
        return level;
    }

    @Override
    public String getMemberSignature() {
        return signature;
    }

    @Override
    public String getMemberEnterTime() {
        return enterTime;
    }

    @Override
    public boolean isMemberSpeaking() {
        return speaking;
    }

    @Override
    public boolean isMemberSelf() {
        return self;
    }

    @Override
    public boolean isMemberMaster() {
        return master;
    }

    @Override
    public boolean isMemberDeputy() {
        return deputy;
    }

    @Override
    public boolean isMemberUpSeat() {
        return upSeat;
    }

    @Override
    public boolean isMemberFreeStyle() {
        return freeStyle;
    }

    @Override
    public boolean isMemberBanMic() {
        return banMic;
    }

    @Override
    public String toString() {
        // Debug text such as Member{2,u1,Ann,seated}; the seated tag appears only when upSeat is
        // true, and an unset id or name prints as null.
        return "Member{" + position + "," + id + "," + name + (upSeat ? ",seated" : "") + "}";
    }
}
