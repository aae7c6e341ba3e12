package cn.quarovik.babyonline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quarovik.babyonline.model.TimedItem;
import cn.quarovik.babyonline.util.LogUtil;

/**
 * The activity displays the specified message's details.
 */
public class MessageDetails extends Activity implements View.OnClickListener {

	/**
	 * The detailed message for the item.
	 */
	private TimedItem message;
	
	/**
	 * Text view to display message detail content.
	 */
	private TextView contentText;
	
	private TextView titleText; 
	
	private TextView timeText; 
	/**
	 * Returns from the message activity.
	 */
	private RelativeLayout backLayout;
	
	/**
	 * Expects message to be non-null, which onCreate checks first.
	 */
	private void initViews() {
		contentText = (TextView) findViewById(R.id.message_content_tv);
		titleText = (TextView) findViewById(R.id.message_title_tv);
		timeText = (TextView) findViewById(R.id.message_time_tv);
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		titleText.setText(message.title);
		contentText.setText(message.content);
		timeText.setText(message.createTime);
		LogUtil.info("MessageDetails type: " + message.type);
		backLayout.setOnClickListener(this);
	}
	
	/**
	 * Result code 2 is returned both for the back key and for the back layout click.
	 */
	private void returnResult() {
		setResult(2);
	}
	
	/**
	 * Return to the message listing upon back key pressed.
	 */
	@Override
    public void onBackPressed() {
		returnResult();
	    super.onBackPressed();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_rl:
			setResult(2);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Read the message from the last activity and display it on screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_details);
		Intent intent = getIntent();
		if (intent != null) {
			message = (TimedItem) intent.getSerializableExtra("message_details");
		}
		// With no message extra the activity finishes at once, before initViews could dereference
		// a null message.
		if (message == null) {
			finish();
		} else {
			initViews();
		}
	}
	
}
