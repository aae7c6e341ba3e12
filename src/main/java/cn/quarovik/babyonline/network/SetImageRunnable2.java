package cn.quarovik.babyonline.network;

/**
 * Runs on the handler's thread. It shows whatever owner.bitmap holds at that moment.
 */
class SetImageRunnable2 implements Runnable {
	final LoadImageRunnable owner;

	SetImageRunnable2(LoadImageRunnable owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.imageView.setImageBitmap(owner.bitmap);
	}

}
