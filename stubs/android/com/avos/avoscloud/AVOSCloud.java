// Stand-in for the AVOS Cloud push service SDK (not served anywhere): keeps the application
// context and starts each app run with a fresh installation.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
        AVInstallation.current = new AVInstallation();
    }
}
