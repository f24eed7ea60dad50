package weldator.com.advancesmsapp.modal;

import android.graphics.Bitmap;

/**
 * One row of the conversation list: the newest message of a thread. name is null for a number
 * that is not in the contacts, and bitmap is null when the contact has no photo.
 */
public class Conversation_Item {
    private String name, number, body, time;
    private Bitmap bitmap;

    public Conversation_Item(String name, String number, String body, String time, Bitmap bitmap) {
        this.name = name;
        this.number = number;
        this.body = body;
        this.time = time;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
