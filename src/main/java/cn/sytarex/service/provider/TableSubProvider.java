package cn.sytarex.service.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * ContentProvider delegate implementation to handle data for specified database table.
 * 
 * @param <T>
 *            Main ContentProvider type
 */
public class TableSubProvider<T extends ContentProvider> extends ProviderHelper<T> {

  private static final String TAG = "SimpleSubProvider";

  public boolean rawQueryMode = false;

  protected final String databaseName;
  protected final int databaseVersion;
  protected final String tableName;
  protected final DatabaseHelper.DatabaseTable tableBuilder;
  protected final String contentName;
  protected final String idColumn;

  protected DatabaseHelper dbHelper;
  protected int tableUriCode;
  protected int itemUriCode;

  // flag to allow only current process operate the database
  private final boolean restrictToOwnProcess;
  // pid of current process
  private final int ownPid;

  public TableSubProvider(T main, String authority, Class<? extends BaseColumns> tableClass, boolean isRestrict) {
    super(main, authority);

    try {
      databaseName = (String) tableClass.getField("DATABASE").get(null);
      databaseVersion = tableClass.getField("DATABASE_VERSION").getInt(null);
      tableName = (String) tableClass.getField("TABLE_NAME").get(null);
      tableBuilder = (DatabaseHelper.DatabaseTable) tableClass.getField("BUILDER").get(null);
      contentName = (String) tableClass.getField("CONTENT_NAME").get(null);
      idColumn = (String) tableClass.getField("_ID").get(null);
      restrictToOwnProcess = isRestrict;
      ownPid = Process.myPid();
    } catch (Exception ex) {
      throw new IllegalArgumentException(
          "Target class should define DATABASE, DATABASE_VERSION, TABLE_NAME, BUILDER, CONTENT_NAME & _ID");
    }
  }

  public TableSubProvider(T main, String authority, String content, String dbName, int version, String tableName,
      DatabaseHelper.DatabaseTable builder, String idColumn, boolean isRestrict) {
    super(main, authority);
    this.databaseName = dbName;
    this.databaseVersion = version;
    this.tableName = tableName;
    this.tableBuilder = builder;
    this.contentName = content;
    this.idColumn = idColumn;
    this.restrictToOwnProcess = isRestrict;
    ownPid = Process.myPid();
  }

  @Override
  protected int registerUris(UriMatcher uriMatcher, int startCode) {
    int code = startCode;
    tableUriCode = code++;
    itemUriCode = code++;

    uriMatcher.addURI(authority, contentName, tableUriCode);
    uriMatcher.addURI(authority, contentName + "/#", itemUriCode);
    return code - startCode;
  }

  @Override
  protected void createHelpers(SparseArray<SQLiteOpenHelper> helperMap) {
    if (dbHelper == null) {
      dbHelper = new DatabaseHelper(context, databaseName, databaseVersion, tableBuilder);
    }

    helperMap.put(tableUriCode, dbHelper);
    helperMap.put(itemUriCode, dbHelper);
  }

  @Override
  protected void onRelease() {
    if (dbHelper != null) {
      dbHelper.close();
      dbHelper = null;
    }
  }

  @Override
  public String getMimeType(Uri uri, int code) {
    return code == tableUriCode ? mimeTypeDir + "." + contentName : mimeTypeItem + "." + contentName;
  }

  @Override
  protected boolean isSupportedCode(int code) {
    return true;
  }

  // --- overrides to support restriction to current process ---

  @Override
  protected SQLiteDatabase getDatabase(SQLiteOpenHelper helper, boolean forWrite) {
    // full access if in flag closed, or from in own process
    if (!restrictToOwnProcess || isCallerTrusted()) {
      return super.getDatabase(helper, forWrite);
    }

    throw new UnsupportedOperationException("Not support opration with write from other process.");
  }

  /**
   * Used to implement the CRUD SQLite database 'queryRows' operation for a
   * db connection.
   * 
   * @return Cursor The cursor to do query result iterator.
   */
  @Override
  public Cursor queryRows(SQLiteDatabase db, int code, Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    if (code == itemUriCode) {
      long id = android.content.ContentUris.parseId(uri);
      selection = DatabaseUtils.concatenateWhere(idColumn + "=" + id, selection);
    }

    Cursor cursor;
    if (!rawQueryMode) {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      qb.setTables(tableName);

      cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    } else {
      // raw mode returns all rows of the table, ignoring selection and order
      String sql = "select * from " + tableName;
      cursor = db.rawQuery(sql, null);
    }

    return cursor;
  }

  /**
   * The single record insert operation for a db connection.
   * 
   * @return Uri uri of inserted record, null if failed
   */
  @Override
  public Uri insertRow(SQLiteDatabase wdb, int code, Uri uri, ContentValues values) {
    // only support insert to /tableName
    if (code == itemUriCode) {
      throw new IllegalArgumentException("Not support insert for URI: " + uri);
    }

    if (restrictToOwnProcess && !isCallerTrusted()) {
      throw new UnsupportedOperationException("Not support insert from other process.");
    }

    long rowId = wdb.replace(tableName, null, values);
    Uri insertUri = rowId > 0 ? android.content.ContentUris.withAppendedId(uri, rowId) : null;
    resolver.notifyChange(uri, null);
    return insertUri;
  }

  /**
   * Used to 'update' a group of recorders within a db.
   * 
   * @param wdb
   *            SQLiteDatabase to write to
   * @param code
   *            Code returned by UriMatcher on URI
   * @return Count of affected records
   */
  @Override
  public int updateRows(SQLiteDatabase wdb, int code, Uri uri, ContentValues values, String selection,
      String[] selectionArgs) {
    if (restrictToOwnProcess && !isCallerTrusted()) {
      throw new UnsupportedOperationException("Not support update from other process.");
    }

    // update single row only for /table/rowId
    if (code == itemUriCode) {
      long id = android.content.ContentUris.parseId(uri);
      selection = DatabaseUtils.concatenateWhere(idColumn + "=" + id, selection);
    }

    int count = wdb.update(tableName, values, selection, selectionArgs);
    resolver.notifyChange(uri, null);
    return count;
  }

  /**
   * Executes a group delete db operation.
   * 
   * @param wdb
   *            SQLiteDatabase to write to
   * @param code
   *            Code returned by UriMatcher on URI
   * @return int count of the deleted recorders.
   */
  @Override
  public int deleteRows(SQLiteDatabase wdb, int code, Uri uri, String selection, String[] selectionArgs) {
    if (restrictToOwnProcess && !isCallerTrusted()) {
      throw new UnsupportedOperationException("Not support delete from other process.");
    }

    // delete single row only for /table/rowId
    if (code == itemUriCode) {
      long id = android.content.ContentUris.parseId(uri);
      selection = DatabaseUtils.concatenateWhere(idColumn + "=" + id, selection);
    }

    int count = wdb.delete(tableName, selection, selectionArgs);
    resolver.notifyChange(uri, null);
    return count;
  }

  /**
   * Executes a group insert db operation.
   * 
   * @param code
   *            Code returned by UriMatcher on URI
   * @return int count of inserted recorders.
   */
  @Override
  public int bulkInsert(SQLiteOpenHelper helper, int code, Uri uri, ContentValues[] values) {
    if (restrictToOwnProcess && !isCallerTrusted()) {
      throw new UnsupportedOperationException("Not support bulkInsert from other process.");
    }

    return super.bulkInsert(helper, code, uri, values);
  }

  @Override
  protected int doBulkInsert(SQLiteDatabase db, int code, Uri uri, ContentValues[] valuesArray) {
    int insertCount = 0;

    // only support insert to /tableName
    if (code == itemUriCode) {
      throw new IllegalArgumentException("Not support insert for URI: " + uri);
    }

    if (valuesArray != null && valuesArray.length > 0) {
      boolean hasTransaction = valuesArray.length > 2;
      ArrayList<Uri> insertUris = new ArrayList<Uri>();
      if (hasTransaction) {
        db.beginTransaction();
      }

      try {
        for (ContentValues value : valuesArray) {
          Uri insertedRowUri = insertRow(db, code, uri, value);
          if (insertedRowUri != null) {
            insertUris.add(insertedRowUri);
          }
        }

        if (hasTransaction) {
          db.setTransactionSuccessful();
        }
      } catch (SQLException ex) {
        Log.e(TAG, "Insert DB failed.", ex);
        if (hasTransaction) {
          insertUris.clear();
        }
      } finally {
        if (hasTransaction) {
          db.endTransaction();
        }
      }

      // notfiy outsize with changed/inserted URI
      if (!insertUris.isEmpty()) {
        for (Uri insertedUri : insertUris) {
          resolver.notifyChange(insertedUri, null);
        }
      }
      insertCount = insertUris.size();
    }
    return insertCount;
  }

  /**
   * Apply the given set of {@link ContentProviderOperation}; refused from
   * other processes when restricted to the own process.
   */
  @Override
  public void applyBatch(SQLiteOpenHelper helper, ArrayList<ContentProviderOperation> operations,
      ContentProviderResult[] results, int index) throws OperationApplicationException {
    if (restrictToOwnProcess && !isCallerTrusted()) {
      throw new UnsupportedOperationException("Not support applyBatch from other process.");
    }
    super.applyBatch(helper, operations, results, index);
  }

  /**
   * Checks whether the calling process may access the data.
   * 
   * @return true if the calling pid is 0 or the pid of the own process
   */
  protected boolean isCallerTrusted() {
    // check trusted calling application
    final int callingPid = Binder.getCallingPid();
    return callingPid == 0 || callingPid == ownPid;
  }
}
