package cn.quarovik.babyonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.quarovik.babyonline.dialog.LoadingDialog;
import cn.quarovik.babyonline.dialog.UpdateDialog;
import cn.quarovik.babyonline.model.AuthToken;
import cn.quarovik.babyonline.model.VersionInfo;
import cn.quarovik.babyonline.network.GetAppVersionRunnable;
import cn.quarovik.babyonline.network.GetUserInfoRunnable;
import cn.quarovik.babyonline.network.LoginRunnable;
import cn.quarovik.babyonline.util.LogUtil;
import cn.quarovik.babyonline.util.PrefsManager;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * The login screen activity.
 */
public class Login extends Activity implements View.OnClickListener {

	/** The EditText for the user's login name. */
	private EditText usernameInput;

	/** The EditText for the user's password. */
	private EditText passwordInput;

	/** The login button. */
	private Button loginButton;

	/** TextView for forget password. */
	private TextView forgetPwdText;

	String username;

	private String password;

	/** Handler for the asynchronous code module to process its outputs. */
	Handler handler = new LoginHandler(this);

	/** The persistence preference manager for the application. */
	PrefsManager prefs;

	/** The loading dialog shown while logging in. */
	LoadingDialog loadingDialog;

	/** Reference to the global application class instance. */
	BabyOnlineApp app;

	/**
	 * Extracts the UI view references from the layout XML and assigns initial
	 * values.
	 */
	private void initViews() {
		usernameInput = (EditText) findViewById(R.id.usernameet);
		passwordInput = (EditText) findViewById(R.id.passwordet);
		loginButton = (Button) findViewById(R.id.loginbtn);
		forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
		forgetPwdText.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
	}

	/**
	 * Performs automatic login with the saved access and refresh tokens, if
	 * both are present.
	 */
	private void autoLogin() {
		AuthToken authToken = app.getAuthToken();
		String accessToken = prefs.getString("app_access_token", null);
		String refreshToken = prefs.getString("app_refresh_token", null);
		if (accessToken != null && refreshToken != null) {
			// When the app has no AuthToken object, the saved tokens are not applied and the
			// runnable gets null.
			if (authToken != null) {
				authToken.accessToken = accessToken;
				authToken.refreshToken = refreshToken;
			}
			ThreadManager.getInstance().submitSingle(
					new GetUserInfoRunnable(handler, authToken));
			loadingDialog.showMessage("登陆中，请等待...");
		}
	}

	/**
	 * Performs a login operation with the name and password that are currently
	 * in the EditText input boxes.
	 */
	private void login() {
		username = usernameInput.getText().toString();
		password = passwordInput.getText().toString();
		// Only completely empty fields are rejected. Whitespace-only input still goes to
		// LoginRunnable.
		if ("".equals(username) || "".equals(password)) {
			Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_LONG).show();
		} else {
			LoginRunnable loginRunnable = new LoginRunnable(handler, username,
					password, app.getAuthToken());
			ThreadManager.getInstance().submitSingle(loginRunnable);
			loadingDialog.showMessage("登陆中，请等待...");
		}
	}

	/**
	 * Sends a request to the app server with the application's UID.
	 */
	final void fetchVersionInfo() {
		String uid = getResources().getString(R.string.app_uid);
		ThreadManager.getInstance().submitSingle(
				new GetAppVersionRunnable(handler, uid));
	}

	/**
	 * Shows the update dialog with the download address.
	 */
	final void showUpdateDialog() {
		VersionInfo versionInfo = app.getVersionInfo();
		UpdateDialog dialog = new UpdateDialog(this, R.style.myDialogStyle,
				versionInfo == null ? null : versionInfo.downloadUrl);
		dialog.setLoginMode(true);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forget_pwd:
			Intent intent = new Intent(this, ForgetPasswordFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.loginbtn:
			login();
			break;
		}
	}

	/**
	 * Creates the login screen and assigns listeners to the views, then makes
	 * an automatic login attempt with the saved tokens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		LogUtil.info("Login oncreate");
		app = (BabyOnlineApp) this.getApplication();
		initViews();
		loginButton.setOnClickListener(this);
		// prefs must be ready before autoLogin and onStart read it. onStart runs after onCreate,
		// so it is set by then.
		prefs = PrefsManager.init(this);
		// Auto-login if there are saved tokens.
		autoLogin();
	}

	/**
	 * Restores the saved username, if any.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The "" default means the username box is never given null.
		String name = prefs.getString("username", "");
		usernameInput.setText(name);
	}

}
