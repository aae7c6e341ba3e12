/*
 * Two buttons share one click handler. The send button queues ResendConfirmationRunnable, and any
 * other view, which is Next, queues ConfirmSmsRunnable with the typed code. countdown, sendButton
 * and the two colors have package access for ForgetPasswordSecondHandler, which is given this
 * activity.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.quarovik.babyonline.network.ConfirmSmsRunnable;
import cn.quarovik.babyonline.network.ResendConfirmationRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * Password recovery, step 2: the SMS code, and sending it again.
 */
public class ForgetPasswordSecondActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts at 0, and this class never changes it.
	 */
	int countdown;
	Button sendButton;
	int enabledTextColor;
	int disabledTextColor;
	Handler handler = new ForgetPasswordSecondHandler(this);
	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_second);
		// Both colors are resolved once here and kept as plain ints.
		enabledTextColor = getResources().getColor(R.color.text_open_blue);
		disabledTextColor = getResources().getColor(R.color.text_gray);
		codeInput = (EditText) findViewById(R.id.code_et);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compared by reference: only the send button resends, and every other view confirms the
		// code.
		if (v == sendButton) {
			ThreadManager.getInstance().submitSingle(new ResendConfirmationRunnable(handler));
		} else {
			ThreadManager.getInstance().submitSingle(new ConfirmSmsRunnable(handler, codeInput.getText().toString()));
		}
	}
}
