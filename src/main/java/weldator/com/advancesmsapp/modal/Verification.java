/*
 * A plain mutable record of one desktop client's verification details: an email, a key, several
 * hardware-identifying strings, a product code and an activation flag. ConnectionUtils builds one
 * from a comma-separated "Connect2" message and stores it in MainFragment.clientVerified. It then
 * compares the email with the stored preference and checks whether the trimmed key is empty or
 * "NA".
 */
package weldator.com.advancesmsapp.modal;

public class Verification {
    private String email="",key="",hddId ="",productCode = "",macId="",procId ="";

    private boolean activated =false;
    /**
     * Sets every field at once. ConnectionUtils passes message fields 1, 2, 5, 4, 6 and 7, in that
     * order, then field 3 through Boolean.valueOf, so only the text "true" (any case) makes
     * activated true.
     */
    public Verification(String email, String key, String hddId, String productCode, String macId, String procId, boolean activated) {
        this.email = email;
        this.key = key;
        this.hddId = hddId;
        this.productCode = productCode;
        this.macId = macId;
        this.procId = procId;
        this.activated = activated;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProcId() {
        return procId;
    }

    public void setProcId(String procId) {
        this.procId = procId;
    }

    public String getHddId() {
        return hddId;
    }

    public void setHddId(String hddId) {
        this.hddId = hddId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public String toString() {
        // Lists every field by name, so one line shows the whole record.
        return "Verification{" +
                "email='" + email + '\'' +
                ", key='" + key + '\'' +
                ", hddId='" + hddId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", macId='" + macId + '\'' +
                ", procId='" + procId + '\'' +
                ", activated=" + activated +
                '}';
    }
}
