/*
 * Answered by WeltarenAssets.getBitmapBadAss on the main thread, with the decoded bitmap or a
 * failure.
 */
package com.weltaren;

import android.graphics.Bitmap;

public interface VolleyImageListener {
	public void onSuccess(Bitmap response);

	public void onFailure();
}
