/*
 * Receives the result of Weltaren.getPoints; a verification failure arrives as API_ERROR_SERVER.
 */
package com.weltaren;

public interface WeltarenGetPointsListener {
	public void onPointsRetrieved(Double points);

	public void onError(WeltarenError error);
}
