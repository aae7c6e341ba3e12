// Stand-in for the AVOS Cloud push service SDK (not served anywhere): this device's installation.
// It records the channels subscribed and which of them a save has stored; there is no cloud.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AVInstallation {
    static AVInstallation current = new AVInstallation();

    private final String installationId = UUID.randomUUID().toString();
    final List<String> channels = new ArrayList<String>();
    private final List<String> savedChannels = new ArrayList<String>();

    public static AVInstallation getCurrentInstallation() {
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /** The channels stored by the last save. */
    public synchronized List<String> getSavedChannels() {
        return new ArrayList<String>(savedChannels);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /** Stores the channels now; the callback runs on the main thread. */
    public synchronized void saveInBackground(final SaveCallback callback) {
        savedChannels.clear();
        savedChannels.addAll(channels);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null);
                }
            });
        }
    }
}
