/*
 * A plain data holder with a no-arg constructor and an all-field constructor, of the kind greenDAO
 * uses to create and load rows; each field has only a getter and a setter.
 */
package cybemex.project.common.db.entity;

/**
 * A user put on the black list by fromUserId (table BLACK_LIST_LIGHT_ENTITY, see
 * BlackListLightEntityDao); times in milliseconds.
 */
public class BlackListLightEntity {

    /**
     * The row key. It stays null until insert; in greenDAO a null Long key lets the database
     * assign one.
     */
    private Long id;
    private String fromUserId;
    private String userId;
    /**
     * The times are primitive longs, so a row built with the no-arg constructor starts at 0 until
     * it is set.
     */
    private long createTime;
    /**
     * Free text columns that may be null, unlike the two long times.
     */
    private String arg1;
    private String arg2;
    private long updateTime;

    public BlackListLightEntity() {
    }

    /**
     * Arguments come in field order: id, fromUserId, userId, createTime, arg1, arg2, updateTime.
     */
    public BlackListLightEntity(Long id, String fromUserId, String userId, long createTime, String arg1,
                                String arg2, long updateTime) {
        this.id = id;
        this.fromUserId = fromUserId;
        this.userId = userId;
        this.createTime = createTime;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.updateTime = updateTime;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getArg1() { return arg1; }
    public void setArg1(String arg1) { this.arg1 = arg1; }
    public String getArg2() { return arg2; }
    public void setArg2(String arg2) { this.arg2 = arg2; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
