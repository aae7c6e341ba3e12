/*
 * On submit, a loading dialog is shown and the title and content are queued with the shared
 * AuthToken as a FeedbackRunnable. FeedbackHandler gets the reply and is given this activity;
 * loadingDialog has package access, so code in this package can reach it.
 */
package cn.quarovik.babyonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.quarovik.babyonline.dialog.LoadingDialog;
import cn.quarovik.babyonline.network.FeedbackRunnable;
import cn.quarovik.babyonline.util.ThreadManager;

/**
 * Sends a title and content as feedback.
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	LoadingDialog loadingDialog;
	Handler handler = new FeedbackHandler(this);
	private EditText titleInput;
	private EditText contentInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		titleInput = (EditText) findViewById(R.id.title_et);
		contentInput = (EditText) findViewById(R.id.content_et);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		// Created once here and reused for every submit.
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is shown before the request is queued, so it is already up when the reply can
		// arrive.
		loadingDialog.showMessage("提交中，请等待...");
		ThreadManager.getInstance().submitSingle(new FeedbackRunnable(handler,
				((BabyOnlineApp) getApplication()).getAuthToken(), titleInput.getText().toString(),
				contentInput.getText().toString()));
	}
}
