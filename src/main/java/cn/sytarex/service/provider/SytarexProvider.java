/*
 * Serves one content provider authority by delegating to ProviderHelper objects created for the
 * required services. onCreate gives each helper a contiguous range of UriMatcher codes and records
 * which helper owns which code, method name and id. Each type, CRUD and file request matches its
 * URI to a code, finds the owning helper, lets it pick an SQLiteOpenHelper and forwards the call.
 * call dispatches by method name, and applyBatch splits a batch into runs, each handled by one
 * helper and database. shutdown releases the helpers and closes their databases, and finalize
 * invokes it.
 */
package cn.sytarex.service.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import cn.sytarex.service.SytarexService;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SytarexProvider extends AbsContentProvider {
    private static final String     TAG          = "SytarexProvider";
    private static Uri              BASE_URI     = null;
    private static Uri              CALL_URI     = null;
    private static final String     CALL_METHOD = "call";
    private static final int        DEFAULT_CODE = 0;
    private static final int        CALL_CODE     = DEFAULT_CODE + 0;

    public static Uri getBaseUri(){
        if(BASE_URI == null)
            BASE_URI = Uri.parse("content://" + getAuthority());
        return BASE_URI;
    }

    public static Uri getCallUri(){
        // Appends the "call" segment, the path that onCreate registers under code 0.
        if(CALL_URI == null)
            CALL_URI = Uri.withAppendedPath(getBaseUri(), CALL_METHOD);
        return CALL_URI;
    }

    /**
     * Maps each matched URI code to the helper that registered it.
     */
    private SparseArray<ProviderHelper<SytarexProvider>>         handlersByCode;
    /**
     * Holds ids from each helper's getMatchCodes; applyBatch only checks whether it is empty.
     */
    private SparseArray<ProviderHelper<SytarexProvider>>         handlersById;
    /**
     * Maps the method names from each helper's getProjection to that helper, for call.
     */
    private HashMap<String, ProviderHelper<SytarexProvider>>     handlersByMethod;
    /**
     * Database helpers filled by each provider's createHelpers and looked up by matched URI code.
     */
    private SparseArray<SQLiteOpenHelper>                             helpers;
    private ProviderHelper<SytarexProvider>[]                             providers;
    protected UriMatcher 											  			uriMatcher;

    private ProviderHelper<SytarexProvider>[] loadClass(String packageName) {
        Collection<String> clazzNames = SytarexService.getRequiredServiceNames(this.getContext());
        ArrayList<ProviderHelper<SytarexProvider>> buffer = new ArrayList<ProviderHelper<SytarexProvider>>();
        Collection<ProviderHelper<SytarexProvider>>  group;
        // Providers are created per required service name; a null group adds nothing.
        for(String clazzName : clazzNames){
            if ((group = SytarexService.createProviders(clazzName, this, packageName)) != null)
                buffer.addAll(group);
        }
        return buffer.toArray(new ProviderHelper[buffer.size()]);
    }

    private ProviderHelper<SytarexProvider>[] initProviders(String packageName) {
        // Loading and onInit run only once; later calls return the cached array.
        if(this.providers == null){
            this.providers = this.loadClass(packageName);
            for(ProviderHelper<SytarexProvider> sytarexProvider : this.providers) {
                sytarexProvider.onInit();
            }
        }
        return this.providers;
    }

    public boolean onCreate() {
        this.handlersByCode 	= new SparseArray<ProviderHelper<SytarexProvider>>();
        this.handlersById     = new SparseArray<ProviderHelper<SytarexProvider>>();
        this.helpers 		= new SparseArray<SQLiteOpenHelper>();
        this.handlersByMethod = new HashMap<String, ProviderHelper<SytarexProvider>>();
        int index, nextSize;
        // The authority serves both as the packageName given to the helpers and as the matcher's
        // authority.
        final String packageName = getAuthority();
        final ProviderHelper<SytarexProvider>[] providers = this.initProviders(packageName);
        // The matcher and the code ranges are built only when no matcher exists yet.
        if(this.uriMatcher == null){
            index = DEFAULT_CODE;
            this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            this.uriMatcher.addURI(packageName, CALL_METHOD, CALL_CODE);
            // Code 0 is reserved for the call path, so helpers start at 1. Each registerUris
            // result is taken as a count of codes from index, and those codes map to that helper.
            // If the first helper returns 3 it owns codes 1 to 3 and the next starts at 4. A
            // helper returning zero or less owns no code.
            index += (nextSize = 1); // use for CALL_URI
            for(ProviderHelper<SytarexProvider> provider : providers){
                if((nextSize = provider.registerUris(this.uriMatcher, index)) > 0){
                    for(int i = index, size = index + nextSize; i < size; i++)
                        this.handlersByCode.put(i, provider);
                    index += nextSize;
                }
            }
        }
        for(ProviderHelper<SytarexProvider> provider : providers){
            provider.createHelpers(this.helpers);
            String[] methodNames = provider.getProjection();
            if(methodNames != null){
                for(String methodName : methodNames){
                    // When several helpers claim the same method name, or the same id below, the
                    // later helper in the array wins.
                    this.handlersByMethod.put(methodName, provider);
                }
            }
            int[] matchCode = provider.getMatchCodes();

            if(matchCode != null){
                for(int id : matchCode)
                    this.handlersById.put(id, provider);
            }
        }
        return true;
    }

    public void shutdown(){
        if(this.providers != null){
            // Helpers are released before their databases are closed.
            for(ProviderHelper<SytarexProvider> provider : this.providers) provider.onRelease();;
            this.providers = null;
        }
        if(this.helpers != null){
            // Every database helper is closed and the array dropped; handlersByMethod is emptied
            // too.
            for(int i = 0, count = this.helpers.size(); i < count; i++){
                this.helpers.valueAt(i).close();
            }
            this.helpers.clear();
            this.helpers = null;
        }
        if(this.handlersByMethod != null){
            this.handlersByMethod.clear();
            this.handlersByMethod = null;
        }
    }

    protected void finalize() throws Throwable {
        this.shutdown();
        super.finalize();
    }

    public String getType(Uri uri) {
        // An unmatched URI gives UriMatcher.NO_MATCH (-1), which has no entry and is reported as
        // unknown. The call URI's code 0 also has no handler here.
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        return provider.getMimeType(uri, code);
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        // resolveHelper receives the database registered under this code, which may be null, and
        // returns the one the query runs against.
        SQLiteOpenHelper helper = provider.resolveHelper(this.helpers.get(code), code, uri);
        return provider.query(helper, code, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insertInternal(Uri uri, ContentValues values) {
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        SQLiteOpenHelper helper = provider.resolveHelper(this.helpers.get(code), code, uri);
        return provider.insert(helper, code, uri, values);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        SQLiteOpenHelper helper = provider.resolveHelper(this.helpers.get(code), code, uri);
        return provider.update(helper, code, uri, values, selection,selectionArgs);
    }

    public SQLiteOpenHelper getHelper(int code){
        return helpers.get(code);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        SQLiteOpenHelper helper = provider.resolveHelper(this.helpers.get(code), code, uri);
        return provider.delete(helper, code, uri, selection, selectionArgs);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        int code = this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                    + this.getContext().getPackageName() + ":"
                    + SytarexProvider.class.getSimpleName() + ")");
        return provider.openAssetFile(code, uri, mode);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code 								= this.uriMatcher.match(uri);
        ProviderHelper<SytarexProvider> provider = this.handlersByCode.get(code);
        if (provider == null)
            throw new IllegalArgumentException("Unknown URI: " + uri + " from (" + this.getContext().getPackageName() + ":" + SytarexProvider.class.getSimpleName() + ")");
        // Codes the helper does not support for bulk insert fall back to the inherited bulkInsert.
        if(!provider.isSupportedCode(code))
            return super.bulkInsert(uri, values);
        SQLiteOpenHelper helper = provider.resolveHelper(this.helpers.get(code), code, uri);
        return provider.bulkInsert(helper, code, uri, values);
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] result;
        // Without any registered ids, the whole batch goes to the inherited applyBatch.
        if(this.handlersById.size() <= 0){
            result = super.applyBatch(operations);
        } else {
            final int size = operations.size();
            result = new ContentProviderResult[size];
            ArrayList<ContentProviderOperation> buffer = new ArrayList<ContentProviderOperation>(size);
            ContentProviderOperation operation;
            ProviderHelper<SytarexProvider> currentProvider = null, provider;
            SQLiteOpenHelper currentHelper = null, helper;
            int currentResultIndex = 0;
            // Every URI is checked before the first run is applied, so an unknown one applies nothing.
            for(int i = 0; i < size; i++){
                Uri uri = operations.get(i).getUri();
                if (this.handlersByCode.get(this.uriMatcher.match(uri)) == null)
                    throw new IllegalArgumentException("Unknown URI: " + uri + " from ("
                            + this.getContext().getPackageName() + ":"
                            + SytarexProvider.class.getSimpleName() + ")");
            }
            for(int i = 0; i < size; i++){
                operation = operations.get(i);
                Uri uri = operation.getUri();
                int code = this.uriMatcher.match(uri);
                provider = this.handlersByCode.get(code);
                helper = provider.resolveHelper(this.helpers.get(code), code, uri);

                // Consecutive operations with the same helper and database are buffered into one
                // run, and a change flushes the previous run, writing its results from
                // currentResultIndex. For helpers A, A, B, A the runs are [A, A] at 0, [B] at 2
                // and [A] at 3, so result order matches operation order.
                if(currentProvider != provider || currentHelper != helper){
                    if(!buffer.isEmpty()){
                        currentProvider.applyBatch(currentHelper, buffer, result, currentResultIndex);
                        currentResultIndex += buffer.size();
                        buffer.clear();
                    }

                }
                currentProvider = provider;
                currentHelper 	= helper;
                buffer.add(operation);
            }
            // Flushes the final run.
            if(!buffer.isEmpty())
                currentProvider.applyBatch(currentHelper, buffer, result, currentResultIndex);
        }
        return result;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ProviderHelper<SytarexProvider> provider = this.handlersByMethod.get(method);
        if (provider == null)
            throw new IllegalArgumentException("Unknown method: " + method);
        return provider.call(method, arg, extras);
    }

    @Override
    protected boolean isCallUri(Uri uri) {
        // Only the code that onCreate reserves for the call path counts as a call URI.
        return uriMatcher.match(uri) == CALL_CODE;
    }
}
