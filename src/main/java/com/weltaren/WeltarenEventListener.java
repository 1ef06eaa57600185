/*
 * Callbacks the host receives through the single static slot in Weltaren.
 */
package com.weltaren;

/**
 * Set by the host app with Weltaren.setEventListener.
 */
public interface WeltarenEventListener {
	public void onError(WeltarenError error);

	public void onShowPopup();

	public void onClosePopup();
}
