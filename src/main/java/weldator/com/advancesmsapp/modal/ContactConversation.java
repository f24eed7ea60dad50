package weldator.com.advancesmsapp.modal;

/**
 * One message of a conversation. sim holds the SIM of a received message or the status text of a
 * sent one.
 */
public class ContactConversation {
    private String id, body, time, sim = "";
    private long dateMillis;
    private int viewType;

    public ContactConversation(String id, String body, long dateMillis, String time) {
        this.id = id;
        this.body = body;
        this.dateMillis = dateMillis;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
