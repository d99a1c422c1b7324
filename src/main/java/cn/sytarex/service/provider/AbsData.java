/*
 * Keeps one row in memory as two ContentValues maps: committed values, as last read from a Cursor
 * or written out, and pending edits made through the typed put methods. Each getter reads a
 * pending value first and falls back to the committed one. Each put drops its pending entry again
 * when the new value equals the committed one, so hasChanges reflects only real differences. save,
 * reload and delete build a URI from _ID under getBaseUri() and call a ContentResolver; after a
 * successful write, pending edits are merged into committed and cleared. The nested AbsHelperData
 * replaces the resolver path with direct SQLiteDatabase writes.
 */
package cn.sytarex.service.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import cn.sytarex.support.HashUtils;
import cn.sytarex.support.IoUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbsData implements BaseColumns {
    private static final String TAG = "AbsData";

    /**
     * Values matching the stored row; once the _ID is known it lives here, and getUri depends on
     * it.
     */
    private final ContentValues committedValues;
    /**
     * Edits not yet written; a key present here shadows the committed value in every getter, even
     * when its value is null.
     */
    private final ContentValues pendingValues;

    /**
     * Allowed keys per type. A null set turns off the key check in the matching put method and
     * makes fillFromCursor read nothing for that type.
     */
    private final Set<String> stringColumns;
    private final Set<String> intColumns;
    private final Set<String> longColumns;
    private final Set<String> boolColumns;

    /**
     * When true, fillFromCursor skips columns that getColumnIndex reports as missing (-1); when
     * false, every listed column is read.
     */
    private final boolean skipMissingColumns;

    protected AbsData(Set<String> stringColumns, Set<String> intColumns, Set<String> longColumns,
            Set<String> boolColumns) {
        // Defaults to skipping missing columns.
        this(true, stringColumns, intColumns, longColumns, boolColumns);
    }

    protected AbsData(boolean skipMissingColumns, Set<String> stringColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns) {
        this.skipMissingColumns = skipMissingColumns;
        this.intColumns = intColumns;
        this.longColumns = longColumns;
        this.stringColumns = stringColumns;
        this.boolColumns = boolColumns;

        // Both maps start empty, so getId gives -1 and getUri gives null until an id is set.
        committedValues = new ContentValues();
        pendingValues = new ContentValues();
    }

    protected AbsData(Cursor cursor, boolean skipMissingColumns, Set<String> stringColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns) {
        this(skipMissingColumns, stringColumns, intColumns, longColumns, boolColumns);
        // Reads only the cursor's current row, so the cursor must already be positioned; a null
        // cursor leaves the object empty.
        fillFromCursor(cursor, skipMissingColumns);
    }

    protected AbsData(boolean skipMissingColumns, Set<String> stringColumns,
            Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns,
            ContentValues values) {
        this.skipMissingColumns = skipMissingColumns;
        this.intColumns = intColumns;
        this.longColumns = longColumns;
        this.stringColumns = stringColumns;
        this.boolColumns = boolColumns;

        // Stores the caller's ContentValues object itself as committed state, not a copy, so later
        // changes through either reference are seen by both.
        this.committedValues = values;
        pendingValues = new ContentValues();
    }

    /**
     * Writes into committedValues only and leaves pending edits alone, which updateFromCursor
     * relies on when it compares the two afterwards.
     */
    private void fillFromCursor(Cursor cursor, boolean skipMissingColumns) {
        if (cursor == null) {
            return;
        }
        Set<String> stringColumns = this.stringColumns;
        Set<String> intColumns = this.intColumns;
        Set<String> longColumns = this.longColumns;
        Set<String> boolColumns = this.boolColumns;
        // Sets are read in the order string, long, int, bool, so a key listed in more than one set
        // ends up with the type of the last set that lists it.
        if (stringColumns != null) {
            for (String k : stringColumns) {
                int index = cursor.getColumnIndex(k);
                if (index >= 0 || !skipMissingColumns) {
                    committedValues.put(k, cursor.getString(index));
                }
            }
        }

        if (longColumns != null) {
            for (String k : longColumns) {
                int index = cursor.getColumnIndex(k);
                if (index >= 0 || !skipMissingColumns) {
                    committedValues.put(k, cursor.getLong(index));
                }
            }
        }

        if (intColumns != null) {
            for (String k : intColumns) {
                int index = cursor.getColumnIndex(k);
                if (index >= 0 || !skipMissingColumns) {
                    committedValues.put(k, cursor.getInt(index));
                }
            }
        }

        if (boolColumns != null) {
            for (String k : boolColumns) {
                int index = cursor.getColumnIndex(k);
                if (index >= 0 || !skipMissingColumns) {
                    // Any non-zero stored int becomes 1 (for example 5 reads as 1), so booleans
                    // read from a cursor are held as 0 or 1.
                    committedValues.put(k, (cursor.getInt(index) == 0) ? 0 : 1);
                }
            }
        }
    }

    /**
     * The cast is unchecked: the caller picks T, and a wrong choice fails with ClassCastException
     * at the caller's assignment, not here.
     */
    public <T> T getValue(String key) {
        if (pendingValues.containsKey(key)) {
            return (T) pendingValues.get(key);
        }
        return (T) committedValues.get(key);
    }

    public void putString(String key, String value) {
        // An empty key is always rejected; a non-null column set also limits keys to its members.
        if (TextUtils.isEmpty(key) || (stringColumns != null && !stringColumns.contains(key))) {
            throw new IllegalArgumentException(key + " is not a String column.");
        }
        // Setting a key back to its committed value cancels the edit. With committed "a", putting
        // "b" makes it pending, and putting "a" again removes it, so hasChanges becomes false.
        if (HashUtils.equalsSafe(committedValues.getAsString(key), value)) {
            pendingValues.remove(key);
        } else {
            pendingValues.put(key, value);
        }
    }

    public String getString(String key) {
        if (pendingValues.containsKey(key)) {
            return pendingValues.getAsString(key);
        }
        return committedValues.getAsString(key);
    }

    public void putLong(String key, long value) {
        if (TextUtils.isEmpty(key) || (longColumns != null && !longColumns.contains(key))) {
            throw new IllegalArgumentException(key + " is not a long column.");
        }
        if (HashUtils.equalsSafe(committedValues.getAsLong(key), value)) {
            pendingValues.remove(key);
        } else {
            pendingValues.put(key, value);
        }
    }

    public long getLong(String key) {
        Long value;
        if (pendingValues.containsKey(key)) {
            value = pendingValues.getAsLong(key);
        } else {
            value = committedValues.getAsLong(key);
        }
        // A missing or null value reads as -1, so it cannot be told apart from a stored -1.
        return value == null ? -1 : value;
    }

    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key) || (intColumns != null && !intColumns.contains(key))) {
            throw new IllegalArgumentException(key + " is not a int column.");
        }
        applyInt(key, value);
    }

    /**
     * Shared by putInt and putBoolean, so a boolean is compared against committed as a 0/1 int.
     */
    private final void applyInt(String key, int value) {
        if (HashUtils.equalsSafe(committedValues.getAsInteger(key), value)) {
            pendingValues.remove(key);
        } else {
            pendingValues.put(key, value);
        }
    }

    public int getInt(String key) {
        Integer value;
        if (pendingValues.containsKey(key)) {
            value = pendingValues.getAsInteger(key);
        } else {
            value = committedValues.getAsInteger(key);
        }
        return value == null ? -1 : value;
    }

    public void putBoolean(String key, Boolean value) {
        if (TextUtils.isEmpty(key) || (boolColumns != null && !boolColumns.contains(key))) {
            throw new IllegalArgumentException(key + " is not a bool column.");
        }
        // true is stored as 1 and false as 0; value must be non-null because it is unboxed here.
        applyInt(key, value ? 1 : 0);
    }

    public boolean getBoolean(String key) {
        // Built on getInt, so an absent key gives -1 and reads as true; only a stored 0 reads as
        // false.
        return getInt(key) == 0 ? false : true;
    }

    /**
     * Returns -1 when no _ID is set, which getUri and save treat as a row that does not exist yet.
     */
    public int getId() {
        return getInt(_ID);
    }

    public boolean hasChanges() {
        // True only while some put has left a value that differs from committed, because equal
        // puts remove their pending entry.
        return pendingValues.size() > 0;
    }

    public boolean isPending(String name) {
        return this.pendingValues.containsKey(name);
    }

    /**
     * Returns false without touching the resolver when nothing is pending. Without an id it
     * inserts only the pending values; otherwise it updates the row's URI. It returns false and
     * keeps the pending values if the insert yields null, and true even if the update matches no row.
     */
    public boolean save(final ContentResolver resolver) {
        if (!hasChanges()) {
            return false;
        }
        // No positive id means there is no row yet, so the values are inserted rather than
        // updated.
        final Uri uri = getUri();
        if (uri == null) {
            // Only pending values are sent, so the inserted row contains just the fields set since
            // the last commit.
            final Uri newUri = resolver.insert(getBaseUri(), this.pendingValues);
            if (newUri != null) {
                // parseId reads the trailing number of the returned URI. putInt places _ID in
                // pending, so the putAll below commits it with the rest.
                putInt(_ID, (int) ContentUris.parseId(newUri));
            } else {
                return false;
            }
        } else {
            // Only the changed columns are written to the row's URI.
            resolver.update(uri, this.pendingValues, null, null);
        }
        // Merge first, then clear: afterwards the getters return the same values, but hasChanges
        // is false.
        this.committedValues.putAll(this.pendingValues);
        this.pendingValues.clear();
        return true;
    }

    /**
     * With no id nothing is queried. If the row is gone, _ID is removed from committed, so getUri
     * returns null and the next save inserts.
     */
    public void reload(final ContentResolver resolver, final boolean updatePending) {
        final Uri uri = getUri();
        if (uri == null) {
            if (updatePending) {
                this.pendingValues.clear();
            }
            return;
        }
        Cursor c = null;
        try {
            // A null projection asks for all of the row's columns.
            c = resolver.query(uri, null, null, null, null);
            if (c == null) {
                // A null cursor leaves both maps untouched, even when updatePending is set.
                return;
            }
            if (c.moveToFirst()) {
                // moveToFirst positions the cursor on the row that updateFromCursor and
                // fillFromCursor then read.
                updateFromCursor(c, updatePending);
            } else {
                this.committedValues.remove(_ID);
                if (updatePending) {
                    this.pendingValues.clear();
                }
            }
        } finally {
            // Runs on every path, including the early return for a null cursor and any exception
            // from the query.
            IoUtils.closeCursor(TAG, c);
        }
    }

    /**
     * Refreshes committed values from a cursor row, then drops either all pending edits or only
     * those the refresh made redundant.
     */
    public void updateFromCursor(final Cursor cursor, final boolean updatePending) {
        final int curId = getId();
        // A cursor for another row is ignored: with id 5 and a cursor row of id 7, nothing is
        // read. With no id yet (-1), any row is accepted and may supply the id.
        if (cursor == null || (curId > 0 && curId != cursor.getInt(cursor.getColumnIndexOrThrow(_ID)))) {
            if (updatePending) {
                this.pendingValues.clear();
            }
            return;
        }
        fillFromCursor(cursor, skipMissingColumns);

        if (updatePending) {
            this.pendingValues.clear();
        } else {
            // Clear only equals.
            HashSet<String> removeKeys = new HashSet<String>();
            // Example: if pending title is "b" and the cursor now also holds "b", that edit is
            // dropped; a pending "c" stays as a real change.
            for (Map.Entry<String, Object> entry : this.pendingValues.valueSet()) {
                final String k = entry.getKey();
                if (HashUtils.equalsSafe(entry.getValue(), this.committedValues.get(k))) {
                    removeKeys.add(k);
                }
            }
            // Removal waits for a second loop because changing pendingValues while iterating its
            // valueSet would fail the iteration.
            for (String k : removeKeys) {
                this.pendingValues.remove(k);
            }
        }
    }

    /**
     * Without an id nothing happens; the local maps are left as they are, so getUri still returns
     * the deleted row's URI.
     */
    public void delete(final ContentResolver resolver) {
        final Uri uri = getUri();
        if (uri != null) {
            resolver.delete(uri, null, null);
        }
    }

    /**
     * Returns a copy of the pending values only. With clear set, those values are also marked
     * committed locally without being written anywhere.
     */
    public ContentValues takeChanges(boolean clear) {
        final ContentValues existingValues = new ContentValues(this.pendingValues);
        if (clear) {
            this.committedValues.putAll(this.pendingValues);
            this.pendingValues.clear();
        }
        return existingValues;
    }

    /**
     * Gives a full view of the row, with pending laid over committed. For example, committed
     * {title:a, _id:3} with pending {title:b} gives {title:b, _id:3}, or {title:b} when includeId
     * is false.
     */
    public ContentValues buildContentValues(boolean includeId, boolean clear) {
        final ContentValues existingValues = new ContentValues(this.committedValues);
        existingValues.putAll(this.pendingValues);
        if (clear) {
            this.committedValues.putAll(this.pendingValues);
            this.pendingValues.clear();
        }
        if (!includeId) {
            // _ID is removed after the merge, so a pending _ID is dropped too.
            existingValues.remove(_ID);
        }
        return existingValues;
    }

    public ContentValues toContentValues() {
        return buildContentValues(true, false);
    }

    /**
     * Example: id 12 gives the base URI with /12 appended; an id of 0 or -1 gives null.
     */
    public Uri getUri() {
        final int id = getId();
        return id > 0 ? ContentUris.withAppendedId(getBaseUri(), id) : null;
    }

    /**
     * URI of the whole collection; save inserts there, and getUri appends the id to it.
     */
    protected abstract Uri getBaseUri();

    /**
     * Variant for rows kept in a local SQLite table instead of behind a ContentProvider. Every URI
     * and resolver method throws, and saveToDatabase is the write path.
     */
    public static abstract class AbsHelperData extends AbsData {
        public AbsHelperData(boolean skipMissingColumns, Set<String> stringColumns, Set<String> intColumns,
                Set<String> longColumns, Set<String> boolColumns) {
            super(skipMissingColumns, stringColumns, intColumns, longColumns, boolColumns);
        }

        public AbsHelperData(Cursor cursor, boolean skipMissingColumns, Set<String> stringColumns,
                Set<String> intColumns, Set<String> longColumns, Set<String> boolColumns) {
            super(cursor, skipMissingColumns, stringColumns, intColumns, longColumns, boolColumns);
        }

        public AbsHelperData(Set<String> stringColumns, Set<String> intColumns, Set<String> longColumns,
                Set<String> boolColumns) {
            super(stringColumns, intColumns, longColumns, boolColumns);
        }

        @Override
        protected Uri getBaseUri() {
            throw new UnsupportedOperationException("AbsHelperData not put in Provider,"
                    + " not support getBaseUri().");
        }

        @Override
        public Uri getUri() {
            throw new UnsupportedOperationException("AbsHelperData not put in Provider,"
                    + " not support getUri().");
        }

        @Override
        public boolean save(final ContentResolver resolver) {
            throw new UnsupportedOperationException("AbsHelperData not put in Provider,"
                    + " not support commitChange(ContentResolver).");
        }

        @Override
        public void reload(final ContentResolver resolver, final boolean updatePending) {
            throw new UnsupportedOperationException("AbsHelperData not put in Provider,"
                    + " not support reload(ContentResolver, boolean).");
        }

        @Override
        public void delete(final ContentResolver resolver) {
            throw new UnsupportedOperationException("AbsHelperData not put in Provider,"
                    + " not support delete(ContentResolver).");
        }

        /**
         * Returns true when there were changes and a database and the write went through. On an
         * exception it returns false and the pending edits are kept, so a later call retries them.
         */
        public boolean saveToDatabase(SQLiteDatabase database) {
            if (hasChanges() && database != null) {
                final int id = getId();
                try {
                    if (id <= 0) {
                        // replace inserts, or overwrites a row whose unique key conflicts, and
                        // returns the new row id; only a positive id is recorded.
                        final int newId = (int) database.replace(getTableName(), null, super.pendingValues);
                        if (newId > 0) {
                            putInt(_ID, newId);
                        }
                    } else {
                        // Updates only the row whose _ID matches, writing only the changed
                        // columns.
                        database.update(getTableName(), super.pendingValues, _ID + "=" + id, null);
                    }
                    super.committedValues.putAll(super.pendingValues);
                    super.pendingValues.clear();
                } catch (Exception ex) {
                    Log.w(TAG, "Exception in commitChange() for Local DB", ex);
                    return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Table that saveToDatabase writes to.
         */
        protected abstract String getTableName();
    }
}
