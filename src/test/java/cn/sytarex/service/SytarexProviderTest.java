/*
 * Exercises the app's conference content provider through the application's ContentResolver, the
 * same way any client reaches it. One test takes a row through insert, update, query and delete,
 * using both the row uri and a selection. The other checks the MIME types for the table and row
 * uris, and that inserting at a row uri or querying an unserved path throws
 * IllegalArgumentException.
 */
package cn.sytarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.sytarex.service.provider.ConferenceColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cybemex.project.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SytarexProviderTest {

    /**
     * Table uri under the provider's authority; row uris append the numeric id.
     */
    private static final Uri CONFERENCES = Uri.parse("content://cn.cybemex.werewolfChina.provider/conference");

    @Test
    public void conferenceRowsAreInsertedQueriedUpdatedAndDeletedThroughTheResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(ConferenceColumns.KEY, "k1");
        values.put(ConferenceColumns.ROOM_NAME, "wolves");
        // insert returns the new row's uri, which ends in its id.
        Uri row = resolver.insert(CONFERENCES, values);

        values.put(ConferenceColumns.ROOM_NAME, "night");
        // Updating by row uri touches exactly that one row.
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor cursor = resolver.query(row, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("night", cursor.getString(cursor.getColumnIndex(ConferenceColumns.ROOM_NAME)));
            // The cursor's _id column matches the id at the end of the row uri.
            assertEquals(ContentUris.parseId(row), cursor.getLong(cursor.getColumnIndex("_id")));
        }
        // Deletion goes through the table uri with a KEY selection and reports one row.
        assertEquals(1, resolver.delete(CONFERENCES, ConferenceColumns.KEY + "=?", new String[] {"k1"}));
        try (Cursor cursor = resolver.query(CONFERENCES, null, null, null, null)) {
            // The table holds no rows after the delete.
            assertFalse(cursor.moveToFirst());
        }
    }

    @Test
    public void urisMatchTheTableItsRowsOrNothing() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri item = ContentUris.withAppendedId(CONFERENCES, 3);
        // The types follow the dir and item pattern, with the authority and table name joined by a
        // dot.
        assertEquals("vnd.android.cursor.dir/cn.cybemex.werewolfChina.provider.conference",
                resolver.getType(CONFERENCES));
        assertEquals("vnd.android.cursor.item/cn.cybemex.werewolfChina.provider.conference",
                resolver.getType(item));
        try {
            resolver.insert(item, new ContentValues());
            fail("a row is inserted into the table, not at a row's uri");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.query(Uri.parse("content://cn.cybemex.werewolfChina.provider/rooms"), null, null, null, null);
            fail("no table is served at /rooms");
        } catch (IllegalArgumentException expected) {
        }
    }
}
