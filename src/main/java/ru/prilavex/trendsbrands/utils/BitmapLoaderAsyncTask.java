package ru.prilavex.trendsbrands.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures by URL off the UI thread into ImageViews.
 */
public class BitmapLoaderAsyncTask {

	private static final String TAG = "BitmapLoaderAsyncTask";
	private final Bitmap defaultBitmap;
	private final boolean showProgress;
	private final Map<String, Bitmap> cache;

	/**
	 * @param defaultBitmap shown when a picture can't be loaded (none when null)
	 * @param showProgress the progress bar shows while a picture loads
	 * @param useCache a picture once loaded is kept and shown again without loading
	 */
	public BitmapLoaderAsyncTask(Context context, Bitmap defaultBitmap, boolean showProgress, boolean useCache) {
		this.defaultBitmap = defaultBitmap;
		this.showProgress = showProgress;
		this.cache = useCache ? new HashMap<String, Bitmap>() : null;
	}

	public void loadImageAsync(final String url, final ImageView imageView, final ProgressBar progressBar) {
		// A recycled row may be asked for another picture before this one arrives; the tag tells.
		imageView.setTag(url);
		if (cache != null && cache.containsKey(url)) {
			imageView.setImageBitmap(cache.get(url));
			progressBar.setVisibility(View.GONE);
			return;
		}
		imageView.setImageBitmap(null);
		if (showProgress) progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "can't load " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && cache != null) cache.put(url, bitmap);
				if (!url.equals(imageView.getTag())) return;
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
			}
		}.execute();
	}
}
