/*
 * Persists UserPayOrderEntity objects in the USER_PAY_ORDER_ENTITY SQLite table under greenDAO's
 * AbstractDao, with a nullable Long id as key. createTable and dropTable manage the schema.
 * bindValues copies an entity's twelve fields into a statement, and readKey and the two readEntity
 * methods rebuild entities from a cursor row. One column layout, fixed by createTable, is shared
 * by Properties ordinals 0 to 11, statement parameters 1 to 12 and cursor columns offset+0 to
 * offset+11, so adding or reordering a column means editing all of them together.
 * updateKeyAfterInsert ends the insert path by writing the new row id back.
 */
package cybemex.project.common.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cybemex.project.common.db.entity.UserPayOrderEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "USER_PAY_ORDER_ENTITY".
 */
public class UserPayOrderEntityDao extends AbstractDao<UserPayOrderEntity, Long> {

    public static final String TABLENAME = "USER_PAY_ORDER_ENTITY";

    /**
     * Properties of entity UserPayOrderEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is ordinal 0 and the primary key mapped to _id; every other ordinal equals the
         * column's position in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property OrderId = new Property(2, String.class, "orderId", false, "ORDER_ID");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property ProductId = new Property(4, String.class, "productId", false, "PRODUCT_ID");
        /**
         * PurchaseTime (long) and OrderState (int) are the only primitive fields, so they are the
         * only ones that cannot be null, and they map to the NOT NULL columns.
         */
        public final static Property PurchaseTime = new Property(5, long.class, "purchaseTime", false, "PURCHASE_TIME");
        public final static Property PurchaseToken = new Property(6, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property PurchaseData = new Property(7, String.class, "purchaseData", false, "PURCHASE_DATA");
        public final static Property Signature = new Property(8, String.class, "signature", false, "SIGNATURE");
        public final static Property OtherData1 = new Property(9, String.class, "otherData1", false, "OTHER_DATA1");
        public final static Property OtherData2 = new Property(10, String.class, "otherData2", false, "OTHER_DATA2");
        /**
         * OrderState is an int property stored in an INTEGER column; it is bound with bindLong and
         * read back with getInt.
         */
        public final static Property OrderState = new Property(11, int.class, "orderState", false, "ORDER_STATE");
    }


    public UserPayOrderEntityDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public UserPayOrderEntityDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which makes the
        // call harmless when the table already exists; with false, it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PAY_ORDER_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"ORDER_ID\" TEXT," + // 2: orderId
                "\"PACKAGE_NAME\" TEXT," + // 3: packageName
                "\"PRODUCT_ID\" TEXT," + // 4: productId
                "\"PURCHASE_TIME\" INTEGER NOT NULL ," + // 5: purchaseTime
                "\"PURCHASE_TOKEN\" TEXT," + // 6: purchaseToken
                "\"PURCHASE_DATA\" TEXT," + // 7: purchaseData
                "\"SIGNATURE\" TEXT," + // 8: signature
                "\"OTHER_DATA1\" TEXT," + // 9: otherData1
                "\"OTHER_DATA2\" TEXT," + // 10: otherData2
                "\"ORDER_STATE\" INTEGER NOT NULL );"); // 11: orderState
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added, so dropping a missing table raises no error;
        // dropping the table removes all stored rows.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PAY_ORDER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserPayOrderEntity entity) {
        // Only non-null strings are bound below, so bindings are cleared first; on a reused
        // statement a skipped field would otherwise keep the last entity's value rather than
        // become NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound inserts NULL into the AUTOINCREMENT key, so SQLite assigns the next
        // row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(3, orderId);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(5, productId);
        }
        // The parameter index is the ordinal plus one: purchaseTime has ordinal 5 and binds at 6.
        stmt.bindLong(6, entity.getPurchaseTime());

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(7, purchaseToken);
        }

        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(8, purchaseData);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
        }

        String otherData1 = entity.getOtherData1();
        if (otherData1 != null) {
            stmt.bindString(10, otherData1);
        }

        String otherData2 = entity.getOtherData2();
        if (otherData2 != null) {
            stmt.bindString(11, otherData2);
        }
        // The int order state is widened to long for binding as parameter 12.
        stmt.bindLong(12, entity.getOrderState());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserPayOrderEntity entity) {
        // Mirrors the DatabaseStatement overload for raw SQLiteStatement objects; both must bind
        // the same indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindString(3, orderId);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(5, productId);
        }
        stmt.bindLong(6, entity.getPurchaseTime());

        String purchaseToken = entity.getPurchaseToken();
        if (purchaseToken != null) {
            stmt.bindString(7, purchaseToken);
        }

        String purchaseData = entity.getPurchaseData();
        if (purchaseData != null) {
            stmt.bindString(8, purchaseData);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(9, signature);
        }

        String otherData1 = entity.getOtherData1();
        if (otherData1 != null) {
            stmt.bindString(10, otherData1);
        }

        String otherData2 = entity.getOtherData2();
        if (otherData2 != null) {
            stmt.bindString(11, otherData2);
        }
        stmt.bindLong(12, entity.getOrderState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the key from column offset and returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public UserPayOrderEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order starting at offset. For offset 0, userId is
        // column 1 and orderState is column 11; for offset 5 they shift to 6 and 16. Nullable
        // columns are checked with isNull, while the two primitive columns are read directly.
        UserPayOrderEntity entity = new UserPayOrderEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // orderId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packageName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productId
                cursor.getLong(offset + 5), // purchaseTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // purchaseToken
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // purchaseData
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // signature
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // otherData1
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // otherData2
                cursor.getInt(offset + 11) // orderState
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, UserPayOrderEntity entity, int offset) {
        // Refreshes an existing instance in place through its setters, using the same column
        // positions as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPurchaseTime(cursor.getLong(offset + 5));
        entity.setPurchaseToken(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPurchaseData(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSignature(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOtherData1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOtherData2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOrderState(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserPayOrderEntity entity, long rowId) {
        // Stores the row id from the insert on the entity, so the entity now has a key for later
        // updates, deletes and hasKey.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserPayOrderEntity entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserPayOrderEntity entity) {
        // Requires a non-null entity and returns true when its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares entities mutable, which matches the setter-based readEntity overload.
        return true;
    }

}
