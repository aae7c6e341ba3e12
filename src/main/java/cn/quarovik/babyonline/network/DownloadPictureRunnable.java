package cn.quarovik.babyonline.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Fetches an image from url and shows it in imageView on the handler's thread, then sends 1009.
 */
public class DownloadPictureRunnable implements Runnable {

	private Handler handler;
	ImageView imageView;

	private String url;
	private String logTag = "jdoe";

	public DownloadPictureRunnable(Handler handler, ImageView img, String url) {
		this.handler = handler;
		this.url = url;
		this.imageView = img;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();

		HttpClient httpClient = NetworkClient.getHttpClient();
		HttpGet httpGet = null;
		try {
			Log.i(logTag, "DownLoadPictureRunnable run start. ");
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			int responseCode = response.getStatusLine().getStatusCode();
			Log.i(logTag, "responseCode: " + responseCode);
			InputStream result = response.getEntity().getContent();

			// decodeStream returns null for data it cannot decode. The old image is then left
			// alone, and 1009 is still sent.
			Bitmap bitmap = BitmapFactory.decodeStream(result);

			// This is posted before 1009 is sent. Both queue in order on the same handler, so the
			// image is set, and the bitmap it replaces freed, before 1009 is handled.
			handler.post(new SetImageRunnable(this, bitmap));

			msg.what = 1009;
			handler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			msg.what = 2002;
			handler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			msg.what = 2001;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		Log.i(logTag, "DownLoadPictureRunnable run end. ");
	}
}
