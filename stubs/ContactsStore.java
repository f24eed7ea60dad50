package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts (authority "com.android.contacts"), on SQLite: contacts
 * (_id, display_name, has_phone_number), data/phones (contact_id, data1 = the number) and
 * phone_lookup/<number> (display_name). An insert of display_name and data1 adds a contact with
 * that number.
 */
public class ContactsStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (uri.getPathSegments().get(0)) {
            case "contacts":
                return db.rawQuery("SELECT _id, display_name, EXISTS (SELECT 1 FROM phones"
                        + " WHERE contact_id = contacts._id) AS has_phone_number FROM contacts", null);
            case "phone_lookup":
                return db.rawQuery("SELECT display_name FROM contacts JOIN phones"
                        + " ON contact_id = contacts._id WHERE data1 = ?", new String[]{uri.getLastPathSegment()});
            default:
                return db.query("phones", projection, selection, args, null, null, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", values.getAsString("display_name"));
        ContentValues phone = new ContentValues();
        phone.put("contact_id", db.insert("contacts", null, contact));
        phone.put("data1", values.getAsString("data1"));
        db.insert("phones", null, phone);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
