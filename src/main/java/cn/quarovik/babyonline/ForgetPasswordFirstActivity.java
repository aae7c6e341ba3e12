/*
 * On opening, a ForgetPasswordRunnable built with only the handler asks for a captcha. On Next,
 * the same runnable class is queued with the key, the typed code, the name and the phone.
 * ForgetPasswordHandler is given this activity and can reach the package-visible fields codeSent,
 * key, codeInput and codeImage.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import cn.quarovik.babyonline.network.ForgetPasswordRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * Password recovery, step 1: name, phone and the captcha's code.
 */
public class ForgetPasswordFirstActivity extends Activity implements View.OnClickListener {
	/** True while a captcha was asked for, so its reply is not a wrong code. */
	boolean codeSent;
	/**
	 * Only read in this class, and sent as it stands with each Next.
	 */
	String key;
	EditText codeInput;
	ImageView codeImage;
	Handler handler = new ForgetPasswordHandler(this);
	private EditText nameInput;
	private EditText phoneInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password_first);
		nameInput = (EditText) findViewById(R.id.name_et);
		phoneInput = (EditText) findViewById(R.id.phone_et);
		codeInput = (EditText) findViewById(R.id.code_et);
		codeImage = (ImageView) findViewById(R.id.code_img);
		findViewById(R.id.next_btn).setOnClickListener(this);
		// Set before the captcha request is queued, so the flag is already true when that reply is
		// handled.
		codeSent = true;
		ThreadManager.getInstance().submitSingle(new ForgetPasswordRunnable(handler));
	}

	@Override
	public void onClick(View v) {
		// Each Next sends the current key with the code, name and phone as typed.
		ThreadManager.getInstance().submitSingle(new ForgetPasswordRunnable(handler, key,
				codeInput.getText().toString(), nameInput.getText().toString(),
				phoneInput.getText().toString()));
	}
}
