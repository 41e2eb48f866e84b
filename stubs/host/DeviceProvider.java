/*
 * Answers contacts, call-log and system-settings Uris from one SQLite file. The matched URIS row
 * picks the table or view, and an item or lookup Uri adds its id or digits to the WHERE clause.
 * Unlike the platform providers, it checks no permission.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the host's own content providers (contacts, call log, system settings), which a
 * phone has and Robolectric lacks: one SQLite database answering the Uris the app uses and keeping
 * what is put in. A contact is one raw contact (contact_id = raw contact _id); its display_name is
 * its StructuredName data row, its number its Phone data row.
 */
public class DeviceProvider extends ContentProvider {

    private static final String NAME = "'" + StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String PHONE = "'" + Phone.CONTENT_ITEM_TYPE + "'";

    // authority, path, table or view behind it; the row number is the UriMatcher code.
    private static final String[][] URIS = {
            {"com.android.contacts", "contacts", "contacts"},
            {"com.android.contacts", "contacts/#", "contacts"},
            {"com.android.contacts", "data/phones", "phones"},
            {"com.android.contacts", "data/phones/#", "phones"},
            {"com.android.contacts", "phone_lookup/*", "lookup"},
            {"com.android.contacts", "raw_contacts", "raw_contacts"},
            {"com.android.contacts", "raw_contacts/#", "raw_contacts"},
            {"com.android.contacts", "data", "data"},
            {"com.android.contacts", "data/#", "data"},
            {"call_log", "calls", "calls"},
            {"call_log", "calls/#", "calls"},
            {"settings", "system", "system"},
            {"settings", "system/#", "system"}};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < URIS.length; i++) {
            MATCHER.addURI(URIS[i][0], URIS[i][1], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The phone number with its punctuation dropped, for the lookup by number.
                String digits = "p.data1";
                for (String c : new String[]{" ", "-", "(", ")", "+", "."}) {
                    digits = "replace(" + digits + ", '" + c + "', '')";
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " number TEXT, type INTEGER, date INTEGER, name TEXT, duration INTEGER)");
                db.execSQL("CREATE TABLE system (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, value TEXT)");
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT n.data1 FROM data n"
                        + " WHERE n.raw_contact_id = r._id AND n.mimetype = " + NAME + ") AS display_name,"
                        + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = "
                        + PHONE + ") AS has_phone_number FROM raw_contacts r");
                db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
                        + " p.raw_contact_id AS raw_contact_id, c.display_name AS display_name,"
                        + " p.mimetype AS mimetype, p.data1 AS data1, p.data2 AS data2, p.data3 AS data3,"
                        + " " + digits + " AS digits FROM data p JOIN contacts c ON c._id = p.raw_contact_id"
                        + " WHERE p.mimetype = " + PHONE);
                db.execSQL("CREATE VIEW lookup AS SELECT contact_id AS _id, display_name,"
                        + " data1 AS number, digits FROM phones");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri,
                helper.getWritableDatabase().insertOrThrow(table(uri), "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Returns no MIME type for any Uri, whereas the platform contacts and call-log providers
        // name one for each.
        return null;
    }

    private static String[] entry(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown Uri " + uri);
        }
        return URIS[code];
    }

    private static String table(Uri uri) {
        return entry(uri)[2];
    }

    // The value the Uri itself selects: the row id of an item Uri, the digits a lookup asks for.
    private static String key(Uri uri) {
        String path = entry(uri)[1];
        if (path.endsWith("*")) {
            // These digits must equal the stored number exactly, once its spaces, dashes,
            // brackets, plus signs and dots are removed. The platform's phone_lookup compares
            // numbers loosely, so there 9876543210 finds a contact saved as +91 98765 43210, but
            // here it does not.
            return uri.getLastPathSegment().replaceAll("\\D", "");
        }
        return path.endsWith("#") ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        if (key(uri) == null) {
            return selection;
        }
        String column = entry(uri)[1].endsWith("*") ? "digits" : "_id";
        return DatabaseUtils.concatenateWhere(selection, column + " = ?");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        String key = key(uri);
        return key == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{key});
    }
}
