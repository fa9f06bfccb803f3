package com.Alrinor.APA.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads remote thumbnails into image views: the download and decoding run on a background thread,
 * the bitmap is set on the UI thread. A view shows the url it was asked for last.
 */
public enum Stamp_BitmapManager {
	INSTANCE;

	/**
	 * Weak keys let discarded views be collected. The map is synchronized because callers write to
	 * it and the UI thread reads it.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; later requests wait in the queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		// Recorded before the task is submitted, so a later call for the same view replaces this
		// url before any result comes back.
		imageViews.put(imageView, url);
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				// On a failed download the view keeps whatever it already showed.
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The result is dropped if the view has been asked for another url in the
						// meantime.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the image at about width x height, halving it while both sides stay at least that
	 * large; null when the download or the decoding fails.
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		try {
			byte[] bytes = Util.readAll(new URL(url).openStream());

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			options.inSampleSize = 1;
			// Example: 640x480 asked at 80x60 steps 2, 4, 8 and stops before 16, since 640/16 = 40
			// < 80. The decode then gives 80x60. Only powers of two are used.
			while (options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			Log.e("Error Downloading Bitmap:- " + url, e.toString());
			return null;
		}
	}
}
