/*
 * Keeps art files as plain files named by fileName in the app's files dir. fetch checks for the
 * file and otherwise downloads the assets URL plus the file name to that name. loadBitmap decodes
 * the file. getBitmapBadAss runs both on a background thread and answers on the main thread.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.weltaren.model.WeltarenAdType;

import java.io.File;
import java.util.Locale;

/**
 * The SDK's art files. They are downloaded from the config's assets URL into the app's files dir
 * once, at init for the config's asset list, or when first asked for.
 */
public class WeltarenAssets {

	/**
	 * Answers on the main thread with the art file, downloading it first if it is not there yet.
	 */
	public static void getBitmapBadAss(final Context context, final String fileName, final VolleyImageListener listener) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// A file already on disk is not downloaded again, even if it does not decode;
				// loadBitmap then returns null and the listener gets onFailure.
				return fetch(context, fileName) ? loadBitmap(context, fileName) : null;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					listener.onSuccess(bitmap);
				} else {
					listener.onFailure();
				}
			}
		}.execute();
	}

	/**
	 * The icon of an offer type, e.g. "ic_type_video.png" for VIDEO.
	 */
	public static void iconForAdType(Context context, WeltarenAdType type, VolleyImageListener listener) {
		// Lowercased with Locale.US so that a device locale such as Turkish cannot change the
		// letters: APP_INSTALL gives ic_type_app_install.png.
		getBitmapBadAss(context, "ic_type_" + type.name().toLowerCase(Locale.US) + ".png", listener);
	}

	/**
	 * Blocking: true when the file is in the files dir or could be downloaded there.
	 */
	static boolean fetch(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).exists()
				|| WeltarenServer.downloadFile(context, WeltarenConfig.getAssetsURL() + fileName, fileName);
	}

	/**
	 * Null when the file is not there or is no image.
	 */
	static Bitmap loadBitmap(Context context, String fileName) {
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), fileName).getPath());
	}
}
