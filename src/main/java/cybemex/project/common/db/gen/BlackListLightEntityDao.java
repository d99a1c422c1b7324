package cybemex.project.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cybemex.project.common.db.entity.BlackListLightEntity;

import org.greenrobot.greendao.a_2;
import org.greenrobot.greendao.c.c;
import org.greenrobot.greendao.h;

/**
 * DAO for table "BLACK_LIST_LIGHT_ENTITY".
 */
public class BlackListLightEntityDao extends a_2<BlackListLightEntity, Long> {

    /**
     * Table name shared with the quoted name in createTable and dropTable; change all three
     * together.
     */
    public static final String TABLENAME = "BLACK_LIST_LIGHT_ENTITY";

    /**
     * Properties of entity BlackListLightEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It must equal the column's position in
         * createTable and its cursor offset in readEntity, and be one less than its bind index.
         * For example, CreateTime is 3, read at offset + 3 and bound at 4.
         */
        public final static h Id = new h(0, Long.class, "id", true, "_id");
        public final static h FromUserId = new h(1, String.class, "fromUserId", false, "FROM_USER_ID");
        public final static h UserId = new h(2, String.class, "userId", false, "USER_ID");
        public final static h CreateTime = new h(3, long.class, "createTime", false, "CREATE_TIME");
        public final static h Arg1 = new h(4, String.class, "arg1", false, "ARG1");
        public final static h Arg2 = new h(5, String.class, "arg2", false, "ARG2");
        public final static h UpdateTime = new h(6, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public BlackListLightEntityDao(org.greenrobot.greendao.d.a_2 config) {
        super(config);
    }

    public BlackListLightEntityDao(org.greenrobot.greendao.d.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.c.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the ordinals used everywhere else, so adding or moving a column
        // means updating Properties, both bindValues and both readEntity together. Without IF NOT
        // EXISTS the statement fails when the table already exists.
        db.a("CREATE TABLE " + constraint + "\"BLACK_LIST_LIGHT_ENTITY\" (" + //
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
    public static void dropTable(org.greenrobot.greendao.c.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLACK_LIST_LIGHT_ENTITY\"";
        db.a(sql);
    }

    @Override
    protected final void bindValues(c stmt, BlackListLightEntity entity) {
        // Uses the same bind indices as the SQLiteStatement overload below; keep both in step.
        stmt.d();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, so the INTEGER PRIMARY KEY AUTOINCREMENT
            // column gets a fresh rowid from SQLite.
            stmt.a(1, id);
        }

        String fromUserId = entity.getFromUserId();
        if (fromUserId != null) {
            stmt.a(2, fromUserId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.a(3, userId);
        }
        // createTime is a primitive and its column is NOT NULL, so it is bound without a null
        // check.
        stmt.a(4, entity.getCreateTime());

        String arg1 = entity.getArg1();
        if (arg1 != null) {
            stmt.a(5, arg1);
        }

        String arg2 = entity.getArg2();
        if (arg2 != null) {
            stmt.a(6, arg2);
        }
        stmt.a(7, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackListLightEntity entity) {
        // clearBindings resets every parameter to NULL, so a field skipped below is stored as NULL
        // rather than keeping a value from an earlier use of the statement.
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
        // offset is where this entity's columns start in the row, and _id is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public BlackListLightEntity readEntity(Cursor cursor, int offset) {
        // Columns 3 and 6 are NOT NULL in the schema, so they are read without an isNull check.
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
        // Same column mapping as the constructor form, but it fills an existing instance through
        // its setters.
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
        // For an INTEGER PRIMARY KEY column the SQLite rowid is the _id value, so the entity
        // carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlackListLightEntity entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences it.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackListLightEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
