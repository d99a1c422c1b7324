package cn.sytarex.support;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helpers that build SQL text by String.format. Table, column and clause arguments are
 * pasted in verbatim; only the helpers that call DatabaseUtils escape values.
 */
public class SqlUtility {

    /**
     * A single column, so a count query's result is always read from index 0 of the first row.
     */
    public static final String[] COUNT_PROJECTION = new String[] {
        "count(*)"
    };

    /**
     * DDL
     */
    private static final String CREATE_TABLE_FORMAT = "CREATE TABLE IF NOT EXISTS %s (%s);";
    private static final String CREATE_INDEX_FORMAT = "CREATE INDEX IF NOT EXISTS %s ON %s (%s);";
    private static final String CREATE_TRIGGER_FORMAT = "CREATE TRIGGER IF NOT EXISTS %s %s ON %s %s BEGIN %s; END;";
    private static final String CREATE_VIEW_FORMAT = "CREATE VIEW IF NOT EXISTS %s AS %s";
    private static final String ALTER_TABLE_ADD_FORMAT = "ALTER TABLE %s ADD %s %s ";
    private static final String ALTER_TABLE_RENAME_FORMAT = "ALTER TABLE %s RENAME TO %s";
    private static final String DROP_TABLE_FORMAT = "DROP TABLE IF EXISTS %s";
    private static final String DROP_VIEW_FORMAT = "DROP VIEW IF EXISTS %s";
    private static final String DROP_INDEX_FORMAT = "DROP INDEX IF EXISTS %s";
    private static final String REINDEX_FORMAT = "REINDEX %s";

    /**
     * DML
     */
    private static final String EQUALS_PLACEHOLDER_FORMAT = "%s=?";
    private static final String AND_OPERATOR = " AND ";
    private static final String OR_OPERATOR = " OR ";

    public static final String ASC_ORDER = " ASC";
    public static final String DESC_ORDER = " DESC";
    public static final String COLLATE_LOCALIZED_ASC = " COLLATE LOCALIZED ASC";
    public static final String COLLATE_LOCALIZED_DESC = " COLLATE LOCALIZED DESC";
    public static final String GREATER_THAN_FORMAT = "%s>?";
    public static final String LESS_THAN_FORMAT = "%s<?";
    public static final String EQUAL_FORMAT = "%s=?";
    public static final String NOT_EQUAL_FORMAT = "%s<>?";
    public static final String GREATER_EQUAL_FORMAT = "%s>=?";
    public static final String LESS_EQUAL_FORMAT = "%s<=?";
    /**
     * The value is placed between single quotes as given, with no escaping.
     */
    public static final String LIKE_FORMAT = "%s LIKE '%s'";
    /**
     * Example: column "name" with bounds "ab" and "ac" gives ( name >= 'ab' ) AND ( name < 'ac' ).
     */
    public static final String RANGE_FORMAT = "( %s >= '%s' ) AND ( %s < '%s' )";
    public static final String OUTSIDE_RANGE_FORMAT = "( %s < '%s' ) OR ( %s >= '%s' )";
    public static final String BETWEEN_FORMAT = "%s BETWEEN ? AND ?";
    public static final String IN_FORMAT = "%s IN ( %s )";
    public static final String NOT_IN_FORMAT = "%s NOT IN ( %s )";
    public static final String NOT_NULL_FORMAT = "%s NOT NULL";
    public static final String IS_NULL_FORMAT = "%s IS NULL";

    /**
     * These numbers match the SQLiteDatabase CONFLICT_* values and index CONFLICT_NAMES, so they
     * must stay 0 to 5 in this order.
     */
    public static final int CONFLICT_NONE = 0;
    public static final int CONFLICT_ROLLBACK = 1;
    public static final int CONFLICT_ABORT = 2;
    public static final int CONFLICT_FAIL = 3;
    public static final int CONFLICT_IGNORE = 4;
    public static final int CONFLICT_REPLACE = 5;

    private static final String TAG = "SQLUtility";

    private static final Method BLOB_FD_METHOD;
    private static final Method DEACTIVATE_METHOD;
    private static final Method GET_PFD_METHOD;

    static {
        Method blobFdMethod = null;
        Method deactivateMethod = null;
        Method getPfdMethod = null;

        try {
            blobFdMethod = DatabaseUtils.class.getMethod("blobFileDescriptorForQuery",
                    SQLiteDatabase.class, String.class, String[].class);
        } catch (NoSuchMethodException e) {
            blobFdMethod = null;
        }
        BLOB_FD_METHOD = blobFdMethod;

        try {
            deactivateMethod = MemoryFile.class.getMethod("deactivate");
        } catch (NoSuchMethodException e) {
            deactivateMethod = null;
        }
        DEACTIVATE_METHOD = deactivateMethod;

        try {
            getPfdMethod = MemoryFile.class.getMethod("getParcelFileDescriptor");
        } catch (NoSuchMethodException e) {
            getPfdMethod = null;
        }
        GET_PFD_METHOD = getPfdMethod;
    }

    private SqlUtility() {
        // static methods only
    }

    /**
     * Create table.
     * <p>
     * For example: createTable(db, "photos", "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT")
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void createTable(SQLiteDatabase db, String tableName, String definition) {
        db.execSQL(String.format(CREATE_TABLE_FORMAT, tableName, definition));
    }

    /**
     * Drop table.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL(String.format(DROP_TABLE_FORMAT, tableName));
    }

    /**
     * Drop view.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void dropView(SQLiteDatabase db, String viewName) {
        db.execSQL(String.format(DROP_VIEW_FORMAT, viewName));
    }

    /**
     * Create index.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void createIndex(SQLiteDatabase db, String tableName, String indexName,
            String definition) {
        db.execSQL(String.format(CREATE_INDEX_FORMAT, indexName, tableName, definition));
    }

    /**
     * Create trigger.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void createTrigger(SQLiteDatabase db, String tableName, String triggerName,
            String action, String when, String perform) {
        // A null action or when-clause becomes an empty string, so the word "null" never reaches
        // the SQL.
        db.execSQL(String.format(CREATE_TRIGGER_FORMAT, triggerName, action == null ? "" : action,
                tableName, when == null ? "" : when, perform));
    }

    /**
     * Create view.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void createView(SQLiteDatabase db, String viewName, String selectQuery) {
        db.execSQL(String.format(CREATE_VIEW_FORMAT, viewName, selectQuery));
    }

    /**
     * Alias
     */
    public static String columnAlias(String table, String column, String alias) {
        // An empty or null alias falls back to the column name. Example: ("t", "c", null) gives
        // "t.c AS c", and ("", "c", "x") gives "c AS x".
        if (TextUtils.isEmpty(alias)) {
            alias = column;
        }
        return TextUtils.isEmpty(table) ? String.format("%s AS %s", column, alias) : String.format(
                "%s.%s AS %s", table, column, alias);
    }

    /**
     * Add column.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void addColumn(SQLiteDatabase db, String tableName, String newColumnName,
            String columnDefinition) {
        db.execSQL(String.format(ALTER_TABLE_ADD_FORMAT, tableName, newColumnName,
                columnDefinition));
    }

    /**
     * Rename table.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void renameTable(SQLiteDatabase db, String tableName,
            String newTableName) {
        db.execSQL(String.format(ALTER_TABLE_RENAME_FORMAT, tableName,
                newTableName));
    }

    /**
     * Reindex.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void reindex(SQLiteDatabase db, String obj) {
        db.execSQL(String.format(REINDEX_FORMAT, obj));
    }

    /**
     * Drop index.
     *
     * @see {@link SQLiteDatabase#execSQL(String)}
     */
    public static void dropIndex(SQLiteDatabase db, String indexName) {
        db.execSQL(String.format(DROP_INDEX_FORMAT, indexName));
    }

    /**
     * Use String.format to format where clause.
     *
     * @see {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     * @see {@link SQLiteQueryBuilder#appendWhere(CharSequence)}
     */
    public static String formatClause(String format, String... arguments) {
        // The cast passes the array as the format's argument list rather than as one single
        // argument.
        return String.format(format, (Object[]) arguments);
    }

    /**
     * Creates an equal clause like 'column=?' for a given column name.
     *
     * @see {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     * @see {@link SQLiteQueryBuilder#appendWhere(CharSequence)}
     */
    public static String equalsClause(String column) {
        return String.format(EQUALS_PLACEHOLDER_FORMAT, column);
    }

    /**
     * Joins equal placeholders of several columns with AND, e.g. "_id", "name", "age"
     * will return "_id=? AND name=? AND age=?".
     *
     * @see {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     * @see {@link SQLiteQueryBuilder#appendWhere(CharSequence)}
     */
    public static String joinAnd(String... columns) {
        return joinEquals(AND_OPERATOR, columns);
    }

    /**
     * Joins equal placeholders of several columns with OR, e.g. "_id", "name", "age"
     * will return "_id=? OR name=? OR age=?".
     *
     * @see {@link SQLiteDatabase#query(String, String[], String, String[], String, String, String)}
     * @see {@link SQLiteQueryBuilder#appendWhere(CharSequence)}
     */
    public static String joinOr(String... columns) {
        return joinEquals(OR_OPERATOR, columns);
    }

    /**
     * Equals columns with placeholder.
     */
    private static String joinEquals(String condition, String... columns) {
        // A null or empty column list returns null, not "". Callers passing the result as a
        // selection then get no WHERE clause.
        String groupClause = null;
        if (columns != null && columns.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(equalsClause(columns[0]));
            int length = columns.length;
            for (int index = 1; index < length; index++) {
                sb.append(condition);
                sb.append(equalsClause(columns[index]));
            }
            groupClause = sb.toString();
        }
        return groupClause;
    }

    /**
     * Equals columns with value
     */
    public static String equalsValue(String column, Object value) {
        // appendValueToSql quotes and escapes strings. Example: ("name", "O'Neil") gives
        // name='O''Neil'.
        StringBuilder sb = new StringBuilder(column);
        sb.append("=");
        DatabaseUtils.appendValueToSql(sb, value);
        return sb.toString();
    }

    /**
     * Parenthesize clauses with "OR".
     *
     * @see {@link #joinParenthesized(String, String...)}
     */
    public static String orParenthesized(String... clauses) {
        return joinParenthesized(OR_OPERATOR, clauses);
    }

    /**
     * Parenthesize clauses with "AND".
     *
     * @see {@link #joinParenthesized(String, String...)}
     */
    public static String andParenthesized(String... clauses) {
        return joinParenthesized(AND_OPERATOR, clauses);
    }

    /**
     * Parenthesize clauses and split with specific condition.
     */
    private static String joinParenthesized(String condition, String... clauses) {
        // A single clause is returned unchanged and without parentheses. With two or more, null or
        // empty clauses are dropped. Example: ("a=1", "", "b=2") with OR gives "(a=1) OR (b=2)".
        // If every clause is empty the result is "".
        String groupClause = null;
        if (clauses != null && clauses.length > 0) {
            if (clauses.length == 1) {
                groupClause = clauses[0];
            } else {
                StringBuilder mergedClauses = new StringBuilder();
                for (String clause : clauses) {
                    if (!TextUtils.isEmpty(clause)) {
                        if (mergedClauses.length() > 0) {
                            mergedClauses.append(condition);
                        }
                        mergedClauses.append('(').append(clause).append(')');
                    }
                }
                groupClause = mergedClauses.toString();
            }
        }
        return groupClause;
    }

    /**
     * Escape values for sql clause, EXCEPT NULL value.
     *
     * @return A comma-separated list of escaped values.
     */
    public static String escapedValues(Object... values) {
        // Null entries are skipped without leaving a gap. Example: (1, null, "x") gives "'1','x'".
        // Every value is quoted as a string, numbers included.
        if (values == null || values.length <= 0) {
            return "";
        }

        StringBuilder values4Sql = new StringBuilder();
        for (int index = 0; index < values.length; index++) {
            if (values[index] == null) {
                continue;
            }

            if (values4Sql.length() > 0) {
                values4Sql.append(',');
            }

            DatabaseUtils.appendEscapedSQLString(values4Sql, String.valueOf(values[index]));
        }
        return values4Sql.toString();
    }

    /**
     * Builds a prefix match: the upper bound increments the last character. Example: "abc" gives
     * name >= 'abc' AND name < 'abd'. A null column or value gives "", and an empty value gives
     * "column NOT NULL".
     */
    public static String betweenRange(String column, String value) {
        if (value == null || column == null) {
            return "";
        } else if (TextUtils.isEmpty(value)) {
            return String.format(NOT_NULL_FORMAT, column);
        }
        char lastChar = value.charAt(value.length() - 1);
        String lowerLimit = value.substring(0, value.length() - 1) + lastChar;
        String upperLimit = value.substring(0, value.length() - 1) + (char) (lastChar + 1);
        StringBuilder buffer = new StringBuilder();
        buffer.append("( ").append(column).append(" >= ");
        DatabaseUtils.appendEscapedSQLString(buffer, lowerLimit);
        buffer.append(" )").append(AND_OPERATOR);
        buffer.append("( ").append(column).append(" < ");
        DatabaseUtils.appendEscapedSQLString(buffer, upperLimit);
        return buffer.append(" )").toString();
    }

    /**
     * The complement of betweenRange. Example: "abc" gives name < 'abc' OR name >= 'abd'. A null
     * value gives "", and an empty value gives "column NOT NULL".
     */
    public static String outsideRange(String column, String value) {
        if (value == null) {
            return "";
        } else if (TextUtils.isEmpty(value)) {
            return String.format(NOT_NULL_FORMAT, column);
        }
        char lastChar = value.charAt(value.length() - 1);
        String lowerLimit = value.substring(0, value.length() - 1) + lastChar;
        String upperLimit = value.substring(0, value.length() - 1) + (char) (lastChar + 1);
        StringBuilder buffer = new StringBuilder();
        buffer.append("( ").append(column).append(" < ");
        DatabaseUtils.appendEscapedSQLString(buffer, lowerLimit);
        buffer.append(" )").append(OR_OPERATOR);
        buffer.append("( ").append(column).append(" >= ");
        DatabaseUtils.appendEscapedSQLString(buffer, upperLimit);
        return buffer.append(" )").toString();
    }

    /**
     * Concatenates several string arrays.
     */
    public static String[] concatArrays(String[]... array) {
        // Two passes: the first sizes the result, the second copies. Null sub-arrays are skipped
        // in both passes, so the indexes stay aligned.
        int length = 0;

        for (String[] currentArray : array) {
            if (currentArray != null) {
                length += currentArray.length;
            }
        }

        String[] result = new String[length];
        int currentIndex = 0;

        for (String[] currentArray : array) {
            if (currentArray != null) {
                System.arraycopy(currentArray, 0, result, currentIndex, currentArray.length);
                currentIndex += currentArray.length;
            }
        }

        return result;
    }

    /**
     * Copy String value from origin to target.
     */
    public static boolean copyString(ContentValues origin, ContentValues target, String key) {
        // Returns whether a value was copied. When the key is absent or holds null, target is left
        // untouched.
        String data = origin.getAsString(key);
        if (data != null) {
            target.put(key, data);
        }
        return data != null;
    }

    /**
     * Copy Integer value from origin to target.
     */
    public static boolean copyInteger(ContentValues origin, ContentValues target, String key) {
        Integer data = origin.getAsInteger(key);
        if (data != null) {
            target.put(key, data);
        }
        return data != null;
    }

    /**
     * Copy Long value from origin to target.
     */
    public static boolean copyLong(ContentValues origin, ContentValues target, String key) {
        Long data = origin.getAsLong(key);
        if (data != null) {
            target.put(key, data);
        }
        return data != null;
    }

    /**
     * Copy Boolean value from origin to target.
     */
    public static boolean copyBoolean(ContentValues origin, ContentValues target, String key) {
        Boolean data = origin.getAsBoolean(key);
        if (data != null) {
            target.put(key, data);
        }
        return data != null;
    }

    /**
     * Query count(*) for the given uri.
     */
    public static int queryCount(ContentResolver resolver, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, COUNT_PROJECTION, selection, selectionArgs, null);
            // Returns -1 for a null cursor, an empty cursor or any exception, so -1 always means
            // "unknown", never a count. The finally block closes the cursor on every path.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getInt(0) : -1;
        } catch (Exception e) {
            Log.e(TAG, "Failed get count by uri:" + uri, e);
        } finally {
            IoUtils.closeCursor(TAG, cursor);
        }
        return -1;
    }

    /**
     * Inserts a row into the database by calling
     * {@link SQLiteDatabase#insertWithOnConflict(String, String, ContentValues, int)} through
     * reflection. Below API level 8 the conflict algorithm is passed as the matching
     * android.database.sqlite.SQLiteDatabase$ConflictAlgorithm value instead.
     * <p>
     * Exceptions are logged and not thrown; -1 is returned on failure.
     *
     * @param db
     *            A writable SQLiteDatabase.
     * @param table
     *            Table name.
     * @param nullColumnHack
     *            Optional; may be null. SQL doesn't allow inserting a completely empty row without
     *            naming at least one column name. If your provided values is empty, no column names
     *            are known and an empty row can't be inserted. If not set to null, the
     *            nullColumnHack parameter provides the name of nullable column name to explicitly
     *            insert a NULL into in the case where your values is empty.
     * @param values
     *            This map contains the initial column values for the row to be inserted, with the
     *            column names as keys and column values as values.
     * @param conflictAlgorithm
     *            One of:
     *            <ul>
     *            <li>{@link SQLiteDatabase#CONFLICT_REPLACE}</li>
     *            <li>{@link SQLiteDatabase#CONFLICT_ROLLBACK}</li>
     *            <li>{@link SQLiteDatabase#CONFLICT_ABORT}</li>
     *            <li>{@link SQLiteDatabase#CONFLICT_FAIL}</li>
     *            <li>{@link SQLiteDatabase#CONFLICT_IGNORE}</li>
     *            </ul>
     *            Below API level 8, values above CONFLICT_REPLACE are treated as CONFLICT_NONE.
     */
    public static long insertWithConflict(SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values, int conflictAlgorithm) {
        try {
            // From API 8 the int conflict constant is passed directly. Below that, it is converted
            // to the ConflictAlgorithm enum whose name CONFLICT_NAMES holds at that index; for
            // example, 2 becomes ABORT.
            if (Build.VERSION.SDK_INT >= 8) {
                return (Long) ReflectUtil.invokeMethod(db, "insertWithOnConflict", table, nullColumnHack,
                        values, conflictAlgorithm);
            } else {
                // Out-of-range values are clamped before indexing CONFLICT_NAMES, which holds only
                // six entries. CONFLICT_NONE then passes null instead of an enum.
                if (conflictAlgorithm > CONFLICT_REPLACE) {
                    conflictAlgorithm = CONFLICT_NONE;
                }
                return (Long) ReflectUtil.invokeMethod(db, "insertWithOnConflict", table, nullColumnHack,
                        values, conflictAlgorithm > CONFLICT_NONE ? Enum.valueOf(
                                (Class) Class.forName("android.database.sqlite.SQLiteDatabase$ConflictAlgorithm"),
                                CONFLICT_NAMES[conflictAlgorithm]) : null);
            }
        } catch (Exception e) {
            // Every failure, including a missing method or class, is logged and turned into -1.
            Log.e(TAG, "Current SDK Version is " + Build.VERSION.SDK_INT);
            Log.e(TAG, "Failed to call insertWithOnConflict", e);
        }
        return -1;
    }

    /**
     * Entry order must match the CONFLICT_* numbers. Index 0 is never looked up, because
     * CONFLICT_NONE passes null.
     */
    private static final String[] CONFLICT_NAMES = new String[] {
        "",
        "ROLLBACK",
        "ABORT",
        "FAIL",
        "IGNORE",
        "REPLACE"
    };

    /**
     * Executes a statement that does not return a result.
     *
     * @return the number of affected rows.
     */
    @SuppressLint("NewApi")
    public static int executeUpdate(SQLiteDatabase db, String tableName, String sql, Object[] args) {
        SQLiteStatement statement = db.compileStatement(sql);
        if (args != null) {
            for (int index = 0; index < args.length; index++) {
                // SQLite bind indexes start at 1, so args[0] binds to index 1.
                DatabaseUtils.bindObjectToProgram(statement, index + 1, args[index]);
            }
        }
        try {
            // Before Honeycomb there is no executeUpdateDelete, so the affected-row count is read
            // back through changes() after execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                return statement.executeUpdateDelete();
            } else {
                statement.execute();
                return (int) getChangeCount(db, tableName);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Get change count
     */
    public static long getChangeCount(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            // The first attempt returns the changes() value from a raw query. The fallback runs
            // the same expression through db.query, and -1 means both failed.
            return (int) DatabaseUtils.longForQuery(db, "SELECT changes() AS change FROM "
                    + tableName + " GROUP BY change", null);
        } catch (Exception e) {
            try {
                cursor = db.query(tableName, new String[] {
                    "changes() AS change"
                }, null, null, "change", null, null);
                return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow("change")) : -1;
            } catch (Exception e1) {
                Log.e(TAG, "Failed get change count", e1);
            }
        } finally {
            IoUtils.closeCursor(TAG, cursor);
        }
        return -1;
    }

    /**
     * Opens the blob in the first column of the query's first row as a file descriptor.
     */
    public static AssetFileDescriptor openBlobFile(SQLiteDatabase db, String query,
            String[] selectionArgs) throws FileNotFoundException {

        AssetFileDescriptor afd = null;
        boolean done = false;

        // Tries the reflected platform method first. Length -1 in AssetFileDescriptor means the
        // length is unknown and the file extends to its end.
        if (BLOB_FD_METHOD != null) {
            try {
                afd = new AssetFileDescriptor((ParcelFileDescriptor) BLOB_FD_METHOD.invoke(null,
                        db, query, selectionArgs), 0, -1);
                done = true;
            } catch (IllegalArgumentException e) {
                afd = null;
            } catch (IllegalAccessException e) {
                afd = null;
            } catch (InvocationTargetException e) {
                afd = null;
            }
        }

        // Falls back to copying the blob into memory whenever the reflected call is missing or
        // threw.
        if (!done) {
            afd = createBlobDescriptor(db, query, selectionArgs);
        }

        // No row, a null blob or a failed fallback all surface as FileNotFoundException, never as
        // a null return.
        if (afd == null) {
            throw new FileNotFoundException();
        } else {
            return afd;
        }
    }

    /**
     * Fallback that copies the blob into a MemoryFile.
     */
    private static AssetFileDescriptor createBlobDescriptor(SQLiteDatabase db, String query,
            String[] selectionArgs) throws FileNotFoundException {
        // Returns null when there is no blob or no descriptor. An IOException from MemoryFile is rethrown as
        // FileNotFoundException to keep the caller's single exception type.
        try {
            MemoryFile mFile = readBlobToMemoryFile(db, query, selectionArgs);
            if (mFile == null) {
                return null;
            }
            ParcelFileDescriptor pfd = getFileDescriptor(mFile);
            if (pfd == null) {
                mFile.close();
                return null;
            }
            return new AssetFileDescriptor(pfd, 0, mFile.length());
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private static MemoryFile readBlobToMemoryFile(SQLiteDatabase db, String query,
            String[] args) throws IOException {
        MemoryFile mFile = null;
        // Only the first column of the first row is read. Extra rows are ignored, and the cursor
        // is closed in finally on every return.
        Cursor cursor = db.rawQuery(query, args);
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }

                byte[] blob = cursor.getBlob(0);
                if (blob == null) {
                    return null;
                }

                // The file is sized exactly to the blob, so its length() gives the descriptor
                // length.
                mFile = new MemoryFile(null, blob.length);
                mFile.writeBytes(blob, 0, 0, blob.length);

                deactivateFile(mFile);
            } finally {
                cursor.close();
            }
        }
        return mFile;
    }

    /**
     * Reflection failures are ignored; the MemoryFile keeps the data already written.
     */
    private static void deactivateFile(MemoryFile mFile) {
        if (DEACTIVATE_METHOD != null) {
            try {
                DEACTIVATE_METHOD.invoke(mFile);
                return;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Returns null when the method is missing or the call fails.
     */
    private static ParcelFileDescriptor getFileDescriptor(MemoryFile mFile) {
        if (GET_PFD_METHOD != null) {
            ParcelFileDescriptor pfd = null;
            try {
                pfd = (ParcelFileDescriptor) GET_PFD_METHOD.invoke(mFile);
                return pfd;
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return null;
    }

}
