/*
 * On submit, the new password and its confirmation are queued as a ResetPasswordRunnable.
 * ForgetPasswordThirdHandler gets the reply and is given this activity. The two fields have
 * package access.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.quarovik.babyonline.network.ResetPasswordRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * Password recovery, step 3: the new password twice.
 */
public class ForgetPasswordThirdActivity extends Activity implements View.OnClickListener {
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	Handler handler = new ForgetPasswordThirdHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_third);
		newPasswordInput = (EditText) findViewById(R.id.new_password_et);
		confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both texts are sent as typed; no AuthToken is passed, unlike EditPassword.
		ThreadManager.getInstance().submitSingle(new ResetPasswordRunnable(handler,
				newPasswordInput.getText().toString(), confirmPasswordInput.getText().toString()));
	}
}
