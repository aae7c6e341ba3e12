/*
 * Main-thread handler for the login screen. Code 1004 saves the access token, refresh token and
 * username, then fetches user info with login.handler as the reply target. Code 1010 opens the
 * main tab with the returned user. Code 1003 starts a version fetch, and 1001 stores the version
 * and may prompt an update. The other codes show error toasts.
 */
package cn.quarovik.babyonline;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.quarovik.babyonline.model.LoginUser;
import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.network.GetUserInfoRunnable;
import cn.quarovik.babyonline.util.AppUpdater;
import cn.quarovik.babyonline.util.AppUtils;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.ThreadManager;

class LoginHandler extends Handler {
	final Login login;

	LoginHandler(Login login) {
		super();
		this.login = login;
	}

	@Override
	public void handleMessage(Message msg) {
		if (login.isFinishing()) {
			return;
		}

		// 1004 is an intermediate step that starts another request, so the loading dialog stays up
		// until the user-info result arrives. Every other code dismisses it first.
		if (msg.what != 1004) {
			login.loadingDialog.dismiss();
		}

		switch (msg.what) {
		case 1010:

			LogUtil.info("Login LOGIN_INFO_SUCESS");
			// obj must hold a LoginUser here. Because it is passed to putExtra, its type must be
			// Serializable or Parcelable.
			LoginUser user = (LoginUser) msg.obj;
			Intent intent = new Intent(login, MainTabActivity.class);
			// The user reaches the main tab under the "user" extra.
			intent.putExtra("user", user);
			login.startActivity(intent);

			login.finish();
			break;

		case 1005:
			Toast.makeText(login, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
			break;
		case 1006:
			AppUtils.showToast(login, "帐号已在其它手机登陆，请重新登陆");
			break;

		case 2002: // failure because of network error.
			Toast.makeText(login, "网络异常！", Toast.LENGTH_SHORT).show();
			break;

		case 1001:
			LogUtil.info("VERSION_INFO_SUCESS");
			VersionInfo versionInfo = (VersionInfo) msg.obj;
			login.app.saveVersionInfo(versionInfo);

			// The received version info is compared with the running version, and the update
			// dialog appears only when the comparison reports a newer one.
			boolean updateAvailable = AppUpdater.isNewerVersion(versionInfo,
					login.app.getCurrentVersion());
			LogUtil.info("update status---" + updateAvailable);
			if (updateAvailable) {
				login.showUpdateDialog();
			}
			break;

		case 1002:
			LogUtil.info("VERSION_INFO_FAILURE");
			AppUtils.showToast(login, "获取版本信息失败！");
			break;

		case 1003:
			Toast.makeText(login, "客户端需要升级！", Toast.LENGTH_SHORT).show();
			login.loadingDialog.setMessage("获取客户端升级信息，请等待...");
			login.fetchVersionInfo();
			break;

		case 1004:
			// Both tokens are read from app.getAuthToken() when this message is handled, so its
			// value at that moment is what gets persisted.
			login.prefs.putString("app_access_token",
					login.app.getAuthToken().accessToken);

			login.prefs.putString("app_refresh_token",
					login.app.getAuthToken().refreshToken);
			LogUtil.info("refresh_token saved.");
			login.prefs.putString("username", login.username);
			ThreadManager.getInstance().submitSingle(
					new GetUserInfoRunnable(login.handler, login.app
							.getAuthToken()));
			break;

		default:
			break;
		}

	}
}
