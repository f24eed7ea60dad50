package weldator.com.advancesmsapp.others;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constant {

    /**
     * Format 0 is the date alone, as in the conversation list; format 1 adds the time, as in a
     * conversation.
     */
    private static final String[] DATE_FORMATS = {"dd MMM yyyy", "dd MMM, hh:mm a"};

    public static String convertTodate(long millis, int format) {
        return new SimpleDateFormat(DATE_FORMATS[format], Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Display name of the contact with this number, or null when the number is unknown.
     */
    public static String fetchContactName(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c == null) return null;
        String name = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return name;
    }
}
