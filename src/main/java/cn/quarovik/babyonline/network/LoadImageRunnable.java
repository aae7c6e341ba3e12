/*
 * Loads one bitmap for an ImageView. It tries ImageCache first, keyed by the url's last path
 * segment, and otherwise does an HTTP GET on the shared client from NetworkClient. A downloaded
 * bitmap is saved and put into the cache before anything is posted. The handler then runs a
 * SetLoadedImageRunnable, which reads this object's bitmap, url and imageView fields and sets the
 * image only if the view's tag still equals url.
 */
package cn.quarovik.babyonline.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import cn.quarovik.babyonline.cache.ImageCache;

public class LoadImageRunnable implements Runnable {
	Bitmap bitmap;
	String url;
	private String fileName;
	private Handler handler;
	ImageView imageView;
	private String tag = "LoadImage";

	public LoadImageRunnable(Handler handler, ImageView imageView, String url) {
		super();
		this.url = url;
		this.handler = handler;
		this.imageView = imageView;
		if(url != null){
			// The cache key is the text after the last slash, e.g. a/b/c.jpg gives c.jpg; with no
			// slash lastIndexOf returns -1 and the whole url is kept.
			this.fileName = url.substring(url.lastIndexOf("/")+1, url.length());
			Log.i("jdoe", "fileName = " + fileName);
		}

	}

	/**
	 * Decodes the entity whatever the status code, so a non-image body decodes to null; a thrown
	 * protocol or IO error also yields null. The finally block aborts the request and closes the
	 * stream on every path.
	 */
	private Bitmap download() {
		Bitmap rtnBitmap = null;
		HttpGet httpGet = null;

		HttpClient httpClient = NetworkClient.getHttpClient();

		InputStream in = null;
		try {
			Log.i(tag, "DownLoadImageToFileRunnable run start. ");
			httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(tag, "responseCode: " + statusCode);
			in = response.getEntity().getContent();
			rtnBitmap = BitmapFactory.decodeStream(in);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(httpGet != null){
				httpGet.abort();
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i(tag, "DownLoadImageToFileRunnable run end. ");
		return rtnBitmap;
	}


	/**
	 * The posted runnable reads this object's bitmap field, assigned in run before this call.
	 */
	private void postBitmap(Bitmap bitmap){
		SetLoadedImageRunnable setImageRunnable = new SetLoadedImageRunnable(this);
		handler.post(setImageRunnable);
	}

	@Override
	public void run() {
		Log.i(tag, "LoadImageRunnable run start!");
		ImageCache imageCache = ImageCache.getInstance();
		bitmap = imageCache.getBitmap(fileName);

		// A failed download posts nothing, so the view keeps whatever image it already had.
		if (bitmap == null) {
			bitmap = download();
			if (bitmap != null) {
				imageCache.saveBitmap(fileName, bitmap);
				imageCache.putBitmap(fileName, bitmap);
				postBitmap(bitmap);
			}
		}else{
			postBitmap(bitmap);
		}
		Log.i(tag, "LoadImageRunnable run end!");
	}

}
