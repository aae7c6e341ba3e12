/*
 * Reads the current password, the new one and its confirmation from three fields when submit is
 * tapped. It queues all three with the shared AuthToken as a ModifyUserInfoRunnable on
 * ThreadManager. The reply comes back through EditPasswordHandler, which is created with this
 * activity on the main thread.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.quarovik.babyonline.network.ModifyUserInfoRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * Changes the password: current one, new one and its confirmation go to the server.
 */
public class EditPassword extends Activity implements View.OnClickListener {
	Handler handler = new EditPasswordHandler(this);
	private EditText currentInput;
	private EditText newInput;
	private EditText confirmInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_password);
		currentInput = (EditText) findViewById(R.id.current_password_et);
		newInput = (EditText) findViewById(R.id.new_password_et);
		confirmInput = (EditText) findViewById(R.id.confirm_password_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The field text is read here on the main thread, so the runnable gets plain strings and
		// not the views.
		ThreadManager.getInstance().submitSingle(new ModifyUserInfoRunnable(handler,
				((BabyOnlineApp) getApplication()).getAuthToken(), currentInput.getText().toString(),
				newInput.getText().toString(), confirmInput.getText().toString()));
	}
}
