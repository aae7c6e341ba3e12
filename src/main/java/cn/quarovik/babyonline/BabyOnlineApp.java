/*
 * At process start, the saved debug switch chooses the server, the image cache and message read
 * store are set up, and the push service starts and saves this installation in the background. One
 * AuthToken, built from the client constants, lasts as long as the process and is handed to the
 * screens that send requests. Version info is kept only in memory.
 */
package cn.quarovik.babyonline;

import android.app.Application;
import android.content.pm.PackageManager;

import cn.quarovik.babyonline.cache.ImageCache;
import cn.quarovik.babyonline.data.MessageReadStore;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.network.ApiEndpoints;
import cn.quarovik.babyonline.util.PrefsManager;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;

/**
 * Holds the app's one AuthToken (OAuth client and the user's tokens) and the last version info,
 * picks the server from the debug setting and starts the push service.
 */
public class BabyOnlineApp extends Application {
	private static final String CLIENT_ID = "babyonline-android";
	private static final String CLIENT_SECRET = "5f3c007fa361abb3";
	private static final String PUSH_APP_ID = "babyonline-push";
	private static final String PUSH_APP_KEY = "babyonline-push-key";

	/**
	 * Activities get this same object through getAuthToken and pass it to their requests.
	 */
	private final AuthToken authToken = new AuthToken(CLIENT_ID, CLIENT_SECRET);
	private VersionInfo versionInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// The debug switch is read from preferences, and false is used when it was never saved.
		ApiEndpoints.useDemoServer(PrefsManager.init(this).getBoolean("app_debug_mode", false));
		// The ImageCache and MessageReadStore getters depend on these calls; until they run, the
		// cache folder and the store instance are null.
		ImageCache.init(this);
		MessageReadStore.init(this);
		AVOSCloud.initialize(this, PUSH_APP_ID, PUSH_APP_KEY);
		AVInstallation.getCurrentInstallation().saveInBackground(new InstallationSaveCallback(this));
	}

	public AuthToken getAuthToken() {
		return authToken;
	}

	public void saveVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * The installed version name, e.g. "1.0.0".
	 */
	public String getCurrentVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Null when the package lookup fails; the About screen then shows "版本 null".
			return null;
		}
	}
}
