/*
 * Runs on the handler's thread to put a downloaded bitmap into the owner's ImageView and recycle
 * the bitmap it replaces. A null bitmap leaves the view untouched.
 */
package cn.quarovik.babyonline.network;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class SetImageRunnable implements Runnable {

	final DownloadPictureRunnable owner;
	private final Bitmap bitmap;

	SetImageRunnable(DownloadPictureRunnable owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			// Free the bitmap of the image being replaced once the new one is shown
			Drawable drawable = owner.imageView.getDrawable();
			owner.imageView.setImageBitmap(bitmap);
			// Recycling comes after the new bitmap is set, so the view is never left showing a
			// recycled bitmap.
			if (drawable instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
				if (!bm.isRecycled()) {
					bm.recycle();
				}
			}
		}
	}

}
