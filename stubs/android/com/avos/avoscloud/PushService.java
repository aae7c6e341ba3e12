// Stand-in for the AVOS Cloud push service SDK (not served anywhere): subscribing adds the
// channel to this device's installation; nothing is pushed.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    static Class<? extends Activity> defaultCallback;

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
        defaultCallback = activity;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> activity) {
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        if (!installation.channels.contains(channel)) {
            installation.channels.add(channel);
        }
    }
}
