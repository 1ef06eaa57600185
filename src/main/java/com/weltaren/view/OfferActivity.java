/*
 * Loads the clickURL extra in a WebView with JavaScript on and watches each navigation. Store
 * links are caught before loading and end the activity with a VIEW result. Other pages load
 * normally, and when one finishes, injected JavaScript hands its HTML, with the click link's
 * sessionId and adId, to the object registered as HTMLOUT.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenLocalisation;

import org.json.JSONObject;

/**
 * Follows an offer's click link behind a "Downloading..." dialog until it reaches the store.
 * Ends with RESULT_OK and a VIEW intent for the store link, or RESULT_CANCELED when the user goes
 * back. A page that finishes short of the store has its HTML checked for errors.
 */
public class OfferActivity extends Activity {

	private static final String TAG = "OfferActivity";

	private static final String JAVASCRIPT_INTERFACE_NAME = "HTMLOUT";

	private ProgressDialog mProgressDialog;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String clickUrl = getIntent().getStringExtra("clickURL");
		Uri clickUri = Uri.parse(clickUrl);
		// Both are null when the click link lacks them; they are used only in the page check
		// script.
		final String sessionId = clickUri.getQueryParameter("sessionId");
		final String adId = clickUri.getQueryParameter("adId");

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(getApplicationContext()), JAVASCRIPT_INTERFACE_NAME);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isStoreLink(url)) {
					openStore(url);
					return true;
				}
				// Returning false lets the WebView follow the redirect itself.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A store page or an activity already finishing needs no HTML check.
				if (isStoreLink(url) || isFinishing()) {
					return;
				}
				if (Weltaren.verbose) {
					Log.i(TAG, "page finished short of the store: " + url);
				}
				// JSONObject.quote turns the ids into quoted, escaped string literals that the
				// script reads as strings.
				view.loadUrl("javascript:window." + JAVASCRIPT_INTERFACE_NAME
						+ ".processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>', "
						+ JSONObject.quote(sessionId) + ", " + JSONObject.quote(adId) + ");");
			}
		});
		setContentView(webView);

		// Indeterminate and cancelable; cancelling calls finish with no result set, which is what
		// makes the result RESULT_CANCELED.
		mProgressDialog = ProgressDialog.show(this, null, WeltarenLocalisation.getLocalisedString(
				WeltarenLocalisation.LOCAL_KEY_DOWNLOADING_POPUP_MSG, WeltarenLocalisation.DEFAULT_DOWNLOADING_POPUP_MSG),
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back while the dialog shows leaves the offer.
						finish();
					}
				});

		webView.loadUrl(clickUrl);
	}

	private static boolean isStoreLink(String url) {
		// Matched by prefix only, so a Play address outside the store path loads in the WebView
		// like any other page.
		return url.startsWith("market://") || url.startsWith("https://play.google.com/store")
				|| url.startsWith("http://play.google.com/store");
	}

	private void openStore(String url) {
		// The VIEW intent is handed back for the caller to start; this activity does not open the
		// store itself.
		setResult(RESULT_OK, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog's window does not outlive the activity.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
}
