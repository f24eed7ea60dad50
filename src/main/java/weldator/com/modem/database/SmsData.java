package weldator.com.modem.database;

/**
 * One SMS of the list that the desktop client sends as JSON: [{"number":"...","message":"..."}].
 */
public class SmsData {
    private String number, message;

    public String getNumber() {
        return number;
    }

    public String getMessage() {
        return message;
    }
}
