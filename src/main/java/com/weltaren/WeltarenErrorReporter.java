/*
 * Reports an HTTP error code, together with the URL that produced it, as a GET to the
 * server-response error endpoint taken from WeltarenConfig.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class WeltarenErrorReporter {

	/**
	 * The endpoint is read once at class initialisation, so it reflects what WeltarenConfig held
	 * when this class was first used.
	 */
	private static final String SERVER_RESPONSE_ERRORS_REPORT_URL = WeltarenConfig
			.getErrorReportServerReponseURL() + "errorCode=%s&callingUrl=%s";

	public static void reportErrorForServerReponseCode(Context context, String originalCallingUrl, int errorCode) {
		// Uri.encode escapes the calling URL so its own '?' and '&' cannot split this query; code
		// 404 becomes errorCode=404.
		String finalUrl = String.format(SERVER_RESPONSE_ERRORS_REPORT_URL,
				String.valueOf(errorCode), Uri.encode(originalCallingUrl));

		if (Weltaren.verbose) {
			Log.d("TAG", "reportErrorForServerReponseCode | finalUrl = " + finalUrl);	
		}
		
		WeltarenServer.doGet(context, finalUrl, null);
	}

}
