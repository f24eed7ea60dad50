package weldator.com;

import android.app.Application;

import weldator.com.sender.SendSmsUtils;

public class ApplicationClass extends Application {

    /**
     * The one sender that every screen shares; a conversation screen sets its updater.
     */
    public static SendSmsUtils sendUtil;

    @Override
    public void onCreate() {
        super.onCreate();
        sendUtil = new SendSmsUtils(this, null);
    }
}
