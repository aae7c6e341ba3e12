package cn.quarovik.babyonline.network;

/**
 * Runs on the handler's thread. It shows whatever owner.bitmap holds at that moment, unless the
 * view has since been bound to another url.
 */
class SetLoadedImageRunnable implements Runnable {
	final LoadImageRunnable owner;

	SetLoadedImageRunnable(LoadImageRunnable owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.url.equals(owner.imageView.getTag())) {
			owner.imageView.setImageBitmap(owner.bitmap);
		}
	}

}
