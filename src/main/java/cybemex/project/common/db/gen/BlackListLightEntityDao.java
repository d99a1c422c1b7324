/*
 * Maps BlackListLightEntity objects to rows of the BLACK_LIST_LIGHT_ENTITY SQLite table for
 * greenDAO's AbstractDao, keyed by a nullable Long id. createTable and dropTable run the DDL.
 * bindValues writes an entity's fields into a statement in column order, and readKey and the two
 * readEntity methods read a cursor row back. One column order, fixed in createTable, is shared by
 * the Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets, so all
 * three must change together. After an insert, updateKeyAfterInsert stores the new row id on the
 * entity.
 */
package cybemex.project.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cybemex.project.common.db.entity.BlackListLightEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "BLACK_LIST_LIGHT_ENTITY".
 */
public class BlackListLightEntityDao extends AbstractDao<BlackListLightEntity, Long> {

    public static final String TABLENAME = "BLACK_LIST_LIGHT_ENTITY";

    /**
     * Properties of entity BlackListLightEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id, and the true flag marks it as the primary key; every
         * ordinal equals the column's index relative to the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FromUserId = new Property(1, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        /**
         * CreateTime and UpdateTime are primitive longs, so they cannot be null in the entity and
         * map to NOT NULL columns.
         */
        public final static Property CreateTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Arg1 = new Property(4, String.class, "arg1", false, "ARG1");
        public final static Property Arg2 = new Property(5, String.class, "arg2", false, "ARG2");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public BlackListLightEntityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public BlackListLightEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"BLACK_LIST_LIGHT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM_USER_ID\" TEXT," + // 1: fromUserId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: createTime
                "\"ARG1\" TEXT," + // 4: arg1
                "\"ARG2\" TEXT," + // 5: arg2
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 6: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLACK_LIST_LIGHT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackListLightEntity entity) {
        // The statement may be reused, and null fields below are skipped rather than bound;
        // clearing first makes them NULL instead of keeping the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so the insert stores NULL into the AUTOINCREMENT
        // key and SQLite assigns the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(2, fromUserId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // Primitive longs are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getCreateTime());

        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(5, arg1);
        }

        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(6, arg2);
        }
        stmt.bindLong(7, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackListLightEntity entity) {
        // Binds the same indexes as the DatabaseStatement overload, but for raw Android
        // statements; the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.bindString(2, fromUserId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        stmt.bindLong(4, entity.getCreateTime());

        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.bindString(5, arg1);
        }

        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.bindString(6, arg2);
        }
        stmt.bindLong(7, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset and returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BlackListLightEntity readEntity(Cursor cursor, int offset) {
        // Offset is the index of this entity's first column in the cursor. With offset 0, id is
        // column 0 and updateTime is column 6; with offset 7, as when a seven-column entity
        // precedes it, they are columns 7 and 13.
        BlackListLightEntity entity = new BlackListLightEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fromUserId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
                cursor.getLong(offset + 3), // createTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // arg1
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // arg2
                cursor.getLong(offset + 6) // updateTime
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, BlackListLightEntity entity, int offset) {
        // Overwrites every field of an existing instance through its setters, using the same
        // column layout as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setArg1(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArg2(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(BlackListLightEntity entity, long rowId) {
        // Copies the row id returned by the insert into the entity, so an entity inserted with a
        // null id afterwards has a key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlackListLightEntity entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackListLightEntity entity) {
        // Unlike getKey, this dereferences entity, so the entity must be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares entities mutable, which matches the setter-based readEntity overload.
        return true;
    }

}
