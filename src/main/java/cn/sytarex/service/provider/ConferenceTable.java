package cn.sytarex.service.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * The conference table that SytarexProvider serves at content://&lt;authority&gt;/conference, in
 * the fields TableSubProvider reads. One row per conference key; its other columns are those of
 * ConferenceColumns, untyped, so each keeps the type its writer gives it.
 */
public final class ConferenceTable implements BaseColumns, ConferenceColumns {
    public static final String DATABASE = "sytarex.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "conference";
    public static final String CONTENT_NAME = "conference";

    public static final DatabaseHelper.DatabaseTable BUILDER = new DatabaseHelper.AbsDatabaseTable(TABLE_NAME) {
        @Override
        public void createTable(Context context, SQLiteDatabase database) {
            database.execSQL("CREATE TABLE " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY + " TEXT UNIQUE, " + OWNER_NAME + ", " + OWNER_HEAD_IMAGE + ", " + OWNER_ID + ", "
                    + IMAGE_URL + ", " + ROOM_NAME + ", " + ROOM_ID + ", " + UPDATE_TIME + ", " + WX_URL + ", "
                    + WX_QRCODE + ", " + ROOM_URL + ", " + PCOUNT + ", " + IS_VALID + ", " + DURATION + ", "
                    + START_TIME + ", " + PASSWORD + ", " + CATEGORY + ", " + CONFERENCE_INDEX + ", "
                    + PARTICIPANT_COUNT + ", " + DESCRIPTION + ", " + STATUS + ", " + CALL + ", " + TYPE + ", "
                    + CONFERENCE_ID + ", " + TITLE + ", " + IMAGES + ", " + NAMES + ", " + PARTICIPANTS_INFO + ", "
                    + MANAGER_NAME + ", " + IS_WATCHED + ", " + IMAGE_NAME + ", " + IS_LOOKBACK + ", " + SPEAKER + ", "
                    + UPLOAD_FILE + ")");
        }
    };

    private ConferenceTable() {
    }
}
