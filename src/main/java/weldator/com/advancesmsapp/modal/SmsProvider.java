package weldator.com.advancesmsapp.modal;

/**
 * One SMS to store or send. type and status take the values of the SMS store's columns; id is
 * "-1" for a message that is not stored yet.
 */
public class SmsProvider {
    private String address, body, type, id;
    private int status;

    public SmsProvider(String address, String body, String type, int status, String id) {
        this.address = address;
        this.body = body;
        this.type = type;
        this.status = status;
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }
}
