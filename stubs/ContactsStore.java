/*
 * Serves contact queries from an in-memory SQLite database filled by insert. Unlike the phone's
 * contacts provider, insert returns the URI it was given, update and delete change nothing and
 * return 0, and getType returns null.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's contacts (authority "com.android.contacts"), on SQLite: contacts
 * (_id, display_name, has_phone_number), contacts/<id>/photo (data15, the picture), data/phones
 * (contact_id, data1 = the number) and phone_lookup/<number> (_id, display_name). An insert of
 * display_name, data1 and optionally data15 adds a contact with that number and photo.
 */
public class ContactsStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, data15 BLOB)");
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, data1 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (uri.getPathSegments().get(0)) {
            case "contacts":
                if (uri.getPathSegments().size() == 3) {
                    return db.rawQuery("SELECT data15 FROM contacts WHERE _id = ?", new String[]{uri.getPathSegments().get(1)});
                }
                return db.rawQuery("SELECT _id, display_name, EXISTS (SELECT 1 FROM phones"
                        + " WHERE contact_id = contacts._id) AS has_phone_number FROM contacts", null);
            case "phone_lookup":
                return db.query("contacts JOIN phones ON contact_id = _id", projection, "data1 = ?",
                        new String[]{uri.getLastPathSegment()}, null, null, null);
            default:
                return db.query("phones", projection, selection, args, null, null, sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", values.getAsString("display_name"));
        contact.put("data15", values.getAsByteArray("data15"));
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
