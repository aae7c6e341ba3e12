package cn.quarovik.babyonline.network;

import android.graphics.Bitmap;

class SetImageRunnable implements Runnable {

	final DownloadPictureRunnable owner;
	private final Bitmap bitmap;

	SetImageRunnable(DownloadPictureRunnable owner, Bitmap _bitmap) {
		this.owner = owner;
		bitmap = _bitmap;
	}

	@Override
	public void run() {
		// A null bitmap from a failed decode leaves the current image unchanged.
		if (bitmap != null) {
			owner.imageView.setImageBitmap(bitmap);
		}
	}

}
