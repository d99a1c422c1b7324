/*
 * SQLiteOpenHelper that hands schema work to a list of DatabaseTable objects. On creation it calls
 * each table's createTable in order; on a version change it asks each table to migrate inside one
 * transaction. If any table declines, or the migration throws SQLException, all tables are dropped
 * and recreated, and the stored data is lost. AbsDatabaseTable drops a table by name, and its
 * migrations always decline.
 */
package cn.sytarex.service.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private final Context context;
    private final String name;
    private final int version;
    private final DatabaseTable[] tables;

    public DatabaseHelper(final Context context, final String name,
            final int version, DatabaseTable... tables) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
        this.version = version;
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (tables != null) {
            for (DatabaseTable table : tables) {
                table.createTable(context, db);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version is the target passed to the superclass, so this check holds when the framework
        // calls onUpgrade for an older stored version.
        if (oldVersion < version) {
            db.beginTransaction();
            try {
                boolean upgraded = true;
                for (DatabaseTable t : tables) {
                    // Once one table returns false, short-circuiting skips upgradeTable for the
                    // rest. Example: stored 3, target 4, tables A then B: if A returns false, B is
                    // never asked and upgraded ends false.
                    if (!upgraded || !t.upgradeTable(db, oldVersion, newVersion)) {
                        upgraded = false;
                    }
                }
                if (upgraded) {
                    // oldVersion doubles as a success flag: it equals version only when every
                    // table upgraded, which skips the rebuild below.
                    oldVersion = version;
                }
                // The transaction is marked successful whether or not every table upgraded; only
                // an SQLException skips this, rolling back and leaving oldVersion unchanged.
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.e(TAG, "Update DB failed.", ex);
            } finally {
                db.endTransaction();
            }
        }
        // Fallback when migration failed or was declined: drop every table, then run onCreate for
        // a fresh schema.
        if (oldVersion != version && tables != null) {
            Log.w(TAG, "Destroying all old data.");
            for (DatabaseTable t : tables) {
                t.dropTable(db);
            }
            onCreate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Mirrors onUpgrade for a stored version above the target, with the same rebuild fallback.
        if (oldVersion > version) {
            db.beginTransaction();
            try {
                boolean downgraded = true;
                for (DatabaseTable t : tables) {
                    if (!downgraded || !t.downgradeTable(db, oldVersion, newVersion)) {
                        downgraded = false;
                    }
                }
                if (downgraded) {
                    oldVersion = version;
                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.e(TAG, "Update DB failed.", ex);
            } finally {
                db.endTransaction();
            }
        }
        if (oldVersion != version && tables != null) {
            Log.w(TAG, "Destroying all old data.");
            for (DatabaseTable t : tables) {
                t.dropTable(db);
            }
            onCreate(db);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the helper's database through close() when the object is finalized.
        close();
        super.finalize();
    }

    /**
     * Schema lifecycle of one table. upgradeTable and downgradeTable return true only when they
     * migrated the table; otherwise DatabaseHelper rebuilds every table.
     */
    public interface DatabaseTable {
        void createTable(Context context, SQLiteDatabase database);

        void dropTable(SQLiteDatabase database);

        boolean upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion);

        boolean downgradeTable(SQLiteDatabase database, int oldVersion, int newVersion);

        String getTableName();
    }

    public static abstract class AbsDatabaseTable implements DatabaseTable {
        private final String tableName;

        protected AbsDatabaseTable(String name) {
            this.tableName = name;
        }

        @Override
        public void dropTable(SQLiteDatabase database) {
            // IF EXISTS lets the rebuild drop tables that were never created.
            database.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        @Override
        public boolean upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Declines by default, so any version change rebuilds the database unless a subclass
            // overrides this.
            return false;
        }

        @Override
        public boolean downgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            return false;
        }

        @Override
        public String getTableName() {
            return tableName;
        }
    }
}
