package ch.zvv.nachtzuschlag.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import ch.zvv.nachtzuschlag.services.DownloadImageAsyncTask;

import com.miravel.api.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL and keeps them in memory; the module's image loader.
 */
public class BitmapStorage {

	private static final int CACHE_BYTES = 4 * 1024 * 1024;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/** The URL each view shows last, so that a late download does not land in a reused row. */
	private final Map<ImageView, String> shownUrls = new WeakHashMap<ImageView, String>();

	/**
	 * Shows the image in the view, from memory or, in the background, from the network. With
	 * fitWidth the view takes the image's proportions at its own width (large pictures); without,
	 * the view keeps its size (logos, thumbnails).
	 */
	public void displayImage(final String url, final ImageView view, boolean fitWidth) {
		if (fitWidth) {
			view.setAdjustViewBounds(true);
		}
		shownUrls.put(view, url);
		if (StringUtils.isEmpty(url)) {
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		new DownloadImageAsyncTask(url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageSetter() {
			public void fromBitmap(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				if (url.equals(shownUrls.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * The image from memory, or loaded at once from the network; null when it cannot be loaded.
	 * Call it off the UI thread when the image may not be in memory yet.
	 */
	public Bitmap getBitmap(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap == null) {
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.w("BitmapStorage", "cannot load " + url + ": " + e);
			}
			if (bitmap != null) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
