/*
 * Scans HTML that an ad rendered on the client for known failure markers. When a marker is found,
 * or the page is empty, it sends a GET report carrying the session id, the ad id and a message.
 * Detection is a case-insensitive substring search, and pages with no match send nothing.
 */
package com.weltaren;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class WeltarenHtmlProcessor {
	
	private static final String TAG = WeltarenHtmlProcessor.class.getSimpleName();
	
	private static final String EMPTY_HTML_PAGE_ENCOUNTERED = "Ad stopped on empty HTML page.";

    /**
     * The %s receives either the empty-page message or the matched marker text.
     */
    private static final String ERROR_SUSPECT_SERVER_REPORT_STRING = "Suspected problem in client processed html: %s";

    // Substrings that suggest the ad failed to render properly on the client.
    private final static ArrayList<String> POSSIBLE_SUSPECT_PROBLEMS = new ArrayList<String>()
    {{
        add("noads.gif");
        add("ad not available");
        add("http status 500");
        add("404 not found");
        add("We're sorry, the requested URL was not found on this server");
        add("502 bad gateway");
        add("HTTP Status 404");
    }};
    
	/**
	 * Built once at class load from the error-report URL WeltarenConfig held at that moment.
	 */
	private static final String SERVER_REPORT_URL = WeltarenConfig
			.getErrorReportURL() + "sessionId=%s&adId=%s&errorMsg=%s";
	
	public static void parseForErrorsAndReportIfNeeded(Context context, final String htmlString, final String sessionId,  final String adId) {
        // Null or empty HTML is reported directly and skips the marker search.
        if (TextUtils.isEmpty(htmlString)) {
        	reportSuspectedError(context, sessionId, adId, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, EMPTY_HTML_PAGE_ENCOUNTERED));
            return;
        }

        final String suspectError = parseForErrorSuspects(htmlString);

        if (!TextUtils.isEmpty(suspectError)) {
        	reportSuspectedError(context, sessionId, adId, String.format(ERROR_SUSPECT_SERVER_REPORT_STRING, suspectError));
        }
	}
	
	private static void reportSuspectedError(Context context, final String sessionId,  final String adId, String suspectString) {
		// Each value is percent-encoded separately, so spaces and colons in the message become
		// escapes while the template's own '=' and '&' stay as separators.
		String finalUrl = String.format(SERVER_REPORT_URL, Uri.encode(sessionId), Uri.encode(adId), Uri.encode(suspectString));
		
		if (Weltaren.verbose) {
			Log.d(TAG, "reportSuspectedError | finalUrl = " + finalUrl);	
		}
		
		
		WeltarenServer.doGet(context, finalUrl, null);
	}
    
    /**
     * Returns the first marker, in list order, that appears in the lowercased page, keeping the
     * marker's original casing. A page containing "http status 404" is therefore reported as "HTTP
     * Status 404". Returns null when nothing matches.
     */
    private static String parseForErrorSuspects(String htmlString)
    {
        final String lowercaseHtml = htmlString.toLowerCase();
        for (String errorString : POSSIBLE_SUSPECT_PROBLEMS)
        {
            final String lowerCaseErrorString = errorString.toLowerCase();
            if (lowercaseHtml.contains(lowerCaseErrorString))
            {
                return errorString;
            }
        }

        return null;
    }

}
