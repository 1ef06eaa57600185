package com.weltaren.view;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenHtmlProcessor;

class MyJavaScriptInterface	
{ 
	private static final String TAG = "MyJavaScriptInterface";
	
    private Context mContext; 

    /** Instantiate the interface and set the context */ 
    public MyJavaScriptInterface(Context c) 
    {
        mContext = c; 
    }

    /** Receives the page HTML from JavaScript and checks it for errors */   
    @JavascriptInterface 
    public void processHTML(String html, String sessionId, String adId)
    {
    	if (Weltaren.verbose)      	
    	{
    		// Logs the full page HTML when verbose is on.
    		Log.d(TAG, "processHTML | html = " + html + ", sessionId = " + sessionId + ", adId = " + adId);
    	}
        
        // Send the HTML string to parser
        WeltarenHtmlProcessor.parseForErrorsAndReportIfNeeded(mContext, html, sessionId, adId);
    } 
}
