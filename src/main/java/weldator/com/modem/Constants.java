/*
 * String constants shared by the app, among them the local-broadcast actions ConnectionUtils
 * sends.
 */
package weldator.com.modem;

public interface Constants {
    String SMS_SENT = "SMS_SENT";

    String SMS_DELIVERED = "SMS_DELIVERED";

    String DATA_SAVED = "DATA_SAVED";
    String SEND_SMS = "SEND_SMS";

    String Machine_Address = "https://licensing.example";
    String Product_Code = "LT1069";
    //Device Information
    String DEVICE_INFORMATION = "DEVICE_INFORMATION";
}
