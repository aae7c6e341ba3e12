package cn.quarovik.babyonline.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.quarovik.babyonline.util.LogUtil;

/**
 * Downloaded images by file name: in memory, and as PNG files in the app's cache folder.
 */
public class ImageCache {
	private static final ImageCache instance = new ImageCache();

	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);
	private File folder;

	public static void init(Context context) {
		instance.folder = new File(context.getCacheDir(), "images");
		instance.folder.mkdirs();
	}

	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * From memory, else from disk (then kept in memory too); null when neither has it.
	 */
	public Bitmap getBitmap(String name) {
		Bitmap bitmap = memory.get(name);
		File file = new File(folder, name);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memory.put(name, bitmap);
			}
		}
		return bitmap;
	}

	public void putBitmap(String name, Bitmap bitmap) {
		memory.put(name, bitmap);
	}

	public void saveBitmap(String name, Bitmap bitmap) {
		// Written under another name first, so a reader never decodes a half-written file.
		File part = new File(folder, name + ".part");
		try (FileOutputStream out = new FileOutputStream(part)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.info("ImageCache save failed: " + e.getMessage());
			return;
		}
		part.renameTo(new File(folder, name));
	}
}
