/*
 * Binds image URLs to ImageViews. Each call tags the view with its url, answers from a shared
 * memory cache when it can, and otherwise shows a placeholder and downloads on AsyncTask's thread
 * pool. Back on the main thread the result is cached and shown only if the view's tag still equals
 * that url, which is how a recycled view ignores older downloads.
 */
package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.weltaren.Weltaren;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from URLs into ImageViews off the main thread, keeping them in a memory cache.
 */
public class UrlImageViewHelper {

	private static final String TAG = "UrlImageViewHelper";

	/**
	 * Sized in bytes, because sizeOf returns byte counts: maxMemory / 8 allows 32 MB of bitmaps on
	 * a 256 MB heap, and the least recently used entries go first.
	 */
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Shows defaultResource (none when 0) until the image is there. A view that was handed
	 * another url in the meantime, as recycled views are, keeps the other image. The callback may
	 * be null, the inset too.
	 */
	public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource,
			final UrlImageViewCallback callback, final InsetInformation inset) {
		// Tagged first, even for an empty url, so any older download for this view fails the tag
		// check.
		imageView.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : sCache.get(url);
		if (cached != null) {
			show(imageView, cached, url, callback, inset, true);
			return;
		}
		if (defaultResource != 0) {
			imageView.setImageResource(defaultResource);
		} else {
			imageView.setImageDrawable(null);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The thread pool lets several images download at once instead of one after another.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream input = new URL(url).openStream();
					try {
						// A stream that does not decode gives null, like a failed download; the
						// placeholder then stays and the callback is not called.
						return BitmapFactory.decodeStream(input);
					} finally {
						input.close();
					}
				} catch (Exception e) {
					if (Weltaren.verbose) {
						Log.i(TAG, "failed loading " + url + ": " + e.getMessage());
					}
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					// Cached even when the view has moved on, so the next request for this url is
					// a hit.
					sCache.put(url, bitmap);
					if (url.equals(imageView.getTag())) {
						show(imageView, bitmap, url, callback, inset, false);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void show(ImageView imageView, Bitmap bitmap, String url, UrlImageViewCallback callback,
			InsetInformation inset, boolean loadedFromCache) {
		if (inset != null) {
			imageView.setImageDrawable(new InsetDrawable(new BitmapDrawable(imageView.getResources(), bitmap),
					inset.left, inset.top, inset.right, inset.bottom));
		} else {
			imageView.setImageBitmap(bitmap);
		}
		if (callback != null) {
			callback.onLoaded(imageView, bitmap, url, loadedFromCache);
		}
	}
}
