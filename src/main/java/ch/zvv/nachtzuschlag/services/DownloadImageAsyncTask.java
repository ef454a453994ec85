/*
 * Downloads an image from a URL on a background thread, decodes it to a Bitmap and hands it to an
 * ImageSetter on the main thread. The URL is fixed at construction; the setter arrives as the
 * first execute argument and is kept in a field until onPostExecute uses it.
 */
package ch.zvv.nachtzuschlag.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.utils.ImageSetter;

import com.miravel.api.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

public class DownloadImageAsyncTask extends AsyncTask<ImageSetter, Void, Bitmap> {

	private String url;
	private ImageSetter setter = null;
	private InputStream imageStream;

	public DownloadImageAsyncTask(String urlPath) {
		this.url = urlPath;
	}
	
	/**
	 * Does nothing for an empty path; otherwise get() makes the caller wait for the download, and
	 * interrupt or execution failures are only printed.
	 */
	public static void executeAndWait(String pathToImage, ImageSetter setter) {
		try {
			if (!StringUtils.isEmpty(pathToImage)) {
				new DownloadImageAsyncTask(pathToImage).execute(setter).get();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Bitmap doInBackground(ImageSetter... params) {
		setter = params[0];
		return downloadImage(url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A null bitmap from a failed download is still passed to the setter, and any exception it
		// throws is only printed.
		try {
			setter.fromBitmap(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			URL imageUrl = new URL(url);
			URLConnection conn = imageUrl.openConnection();
			// Only connecting is limited to ten seconds; no read timeout is set here.
			conn.setConnectTimeout(10000);
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
