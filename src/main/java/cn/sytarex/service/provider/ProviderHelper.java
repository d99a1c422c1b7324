/*
 * Helper that a ContentProvider can delegate to. The public query, insert, update, delete,
 * applyBatch and bulkInsert methods take a SQLiteOpenHelper and a UriMatcher code from the caller.
 * They open a readable database for queries or a writable one otherwise, then pass it to protected
 * row methods that subclasses implement. Subclasses also register their URIs, put their
 * SQLiteOpenHelpers into an int-keyed SparseArray and report MIME types; the other hooks default
 * to no support, null or doing nothing.
 */
package cn.sytarex.service.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.SparseArray;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public abstract class ProviderHelper<T extends ContentProvider> {
    public static final String ACCOUNT_SEGMENT = "account";
    public static final String UID_SEGMENT = "uid";

    protected final T provider;
    protected final Context context;
    protected final ContentResolver resolver;

    protected final String authority;
    protected final String mimeTypeDir;
    protected final String mimeTypeItem;

    public ProviderHelper(T provider, String authority) {
        this.provider = provider;
        this.context = provider.getContext();
        // provider.getContext() is used right away, so the helper must be built after the provider
        // has a Context.
        this.resolver = this.context.getContentResolver();

        this.authority = authority;
        // Example: authority a.b gives vnd.android.cursor.dir/a.b for collections and
        // vnd.android.cursor.item/a.b for single rows.
        this.mimeTypeDir = "vnd.android.cursor.dir/" + authority;
        this.mimeTypeItem = "vnd.android.cursor.item/" + authority;
    }

    /**
     * These defaults return null, false or nothing; subclasses override only the hooks they use.
     */
    protected String[] getProjection() {
        return null;
    }

    protected boolean isSupportedCode(int code) {
        return false;
    }

    protected int[] getMatchCodes() {
        return null;
    }

    protected void onInit() {

    }

    protected void onRelease() {

    }

    /**
     * Lets a subclass send a URI to a helper other than the default; by default the helper passed
     * in is kept.
     */
    protected SQLiteOpenHelper resolveHelper(SQLiteOpenHelper defaultHelper, int matchCode, Uri uri) {
        return defaultHelper;
    }

    protected SQLiteDatabase getDatabase(SQLiteOpenHelper helper, boolean readable) {
        // A null helper gives a null database, which is passed on unchanged to the row methods.
        return (helper == null) ? null : (readable ? helper.getReadableDatabase() : helper
                .getWritableDatabase());
    }

    protected abstract void createHelpers(SparseArray<SQLiteOpenHelper> out);

    protected abstract int registerUris(final UriMatcher uMatcher, final int baseCode);

    public AssetFileDescriptor openAssetFile(int matchCode, Uri uri, String mode) throws FileNotFoundException {
        final ParcelFileDescriptor fd = openFile(matchCode, uri, mode);
        // Start 0 with length -1 (unknown length) covers the whole file. With the default
        // openFile, this throws FileNotFoundException before any wrapping.
        return (fd != null) ? new AssetFileDescriptor(fd, 0, -1) : null;
    }

    public ParcelFileDescriptor openFile(int matchCode, Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No files supported by provider at " + uri);
    }

    public Cursor query(SQLiteOpenHelper helper, int matchCode, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        // Queries get a readable database; every write path below opens a writable one.
        return queryRows(getDatabase(helper, true), matchCode, uri, projection, selection,
                selectionArgs, sortOrder);
    }

    protected abstract Cursor queryRows(SQLiteDatabase database, int matchCode, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder);

    public Uri insert(SQLiteOpenHelper helper, int matchCode, Uri uri, ContentValues values) {
        return insertRow(getDatabase(helper, false), matchCode, uri, values);
    }

    protected abstract Uri insertRow(SQLiteDatabase database, int matchCode, Uri uri, ContentValues values);

    public int update(SQLiteOpenHelper helper, int matchCode, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        return updateRows(getDatabase(helper, false), matchCode, uri, values, selection, selectionArgs);
    }

    protected abstract int updateRows(SQLiteDatabase database, int matchCode, Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    public int delete(SQLiteOpenHelper helper, int matchCode, Uri uri, String selection,
            String[] selectionArgs) {
        return deleteRows(getDatabase(helper, false), matchCode, uri, selection, selectionArgs);
    }

    protected abstract int deleteRows(SQLiteDatabase database, int matchCode, Uri uri, String selection,
            String[] selectionArgs);

    public void applyBatch(SQLiteOpenHelper helper, ArrayList<ContentProviderOperation> operations,
            ContentProviderResult[] results, int offset) throws OperationApplicationException {
        applyBatchOps(getDatabase(helper, false), operations, results, offset);
    }

    /**
     * Each operation is applied to the provider itself, so it goes back through the provider's own
     * insert, update or delete. results[i + offset] holds op i's result so later ops can refer
     * back to earlier ones. Example: 3 ops with offset 2 fill slots 2 to 4 of a caller-sized
     * array; with null results, a new array of 3 is filled from slot 0.
     */
    protected ContentProviderResult[] applyBatchOps(SQLiteDatabase database,
            ArrayList<ContentProviderOperation> operations, ContentProviderResult[] results, int offset)
            throws OperationApplicationException {
        final int index = operations.size();
        if (results == null) {
            results = new ContentProviderResult[index];
            offset = 0;
        }
        for (int i = 0; i < index; i++) {
            results[i + offset] = operations.get(i).apply(provider, results, i + offset);
        }
        return results;
    }

    public int bulkInsert(SQLiteOpenHelper helper, int matchCode, Uri uri, ContentValues[] valuesArray) {
        return doBulkInsert(getDatabase(helper, false), matchCode, uri, valuesArray);
    }

    protected int doBulkInsert(SQLiteDatabase database, int matchCode, Uri uri, ContentValues[] valuesArray) {
        // Rejects bulk inserts by default; subclasses that accept them override this.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " not support bulkInsert");
    }

    public abstract String getMimeType(Uri uri, int matchCode);

    /**
     * Handles no methods by default and returns null.
     */
    public Bundle call(String method, String arg, Bundle extras) {
        return null;
    }
}
