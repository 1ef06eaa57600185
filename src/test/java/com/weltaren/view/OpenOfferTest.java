/*
 * Follows an accepted offer from the description popup into OfferActivity and back. The WebView
 * loads the click URL, and a jump to a store link finishes OfferActivity with RESULT_OK, which
 * makes the popup open the store and close. A back press leaves the popup open. A page that stops
 * short of the store is inspected through the HTMLOUT JavaScript interface. acceptFirstOffer sets
 * mPopup and mOpenOffer, which each test then uses to hand OfferActivity's result back to the
 * popup.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaren.StandIn;
import com.weltaren.model.WeltarenAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OpenOfferTest {

	private static final String CLICK_URL = "https://api.offers-sdk.example/click?adId=1&sessionId=s-1001";
	private static final String STORE_LINK = "market://details?id=com.example.candyquest";

	private OfferAppDescriptionPopupActivity mPopup;
	/**
	 * Kept because receiveResult matches a result to the intent whose request it answers.
	 */
	private Intent mOpenOffer;

	/**
	 * Opens the first offer's popup and taps its accept button; the OfferActivity it starts.
	 */
	private OfferActivity acceptFirstOffer() throws Exception {
		mPopup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, PopupTest.tapFirstOffer()).setup().get();
		mPopup.mActionButton.performClick();
		// The accept button starts OfferActivity for a result, with the click URL and the
		// APP_INSTALL ordinal as extras.
		mOpenOffer = shadowOf(mPopup).getNextStartedActivityForResult().intent;
		assertEquals(CLICK_URL, mOpenOffer.getStringExtra("clickURL"));
		assertEquals(WeltarenAdType.APP_INSTALL.ordinal(), mOpenOffer.getIntExtra("conversionType", -1));
		return Robolectric.buildActivity(OfferActivity.class, mOpenOffer).setup().get();
	}

	@Test
	public void theAcceptButtonFollowsTheClickLinkToTheStore() throws Exception {
		OfferActivity offerActivity = acceptFirstOffer();
		WebView webView = StandIn.find(offerActivity.getWindow().getDecorView(), WebView.class);
		assertEquals(CLICK_URL, shadowOf(webView).getLastLoadedUrl());
		assertEquals("Loading the offer...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		// Returning true means the WebView does not load the store link itself; OfferActivity
		// instead finishes with that link in its result intent.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, STORE_LINK));
		assertTrue(offerActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(offerActivity).getResultCode());
		Intent store = shadowOf(offerActivity).getResultIntent();

		// Passes the result on as the activity system would. The popup then opens the store link
		// with ACTION_VIEW and finishes.
		shadowOf(mPopup).receiveResult(mOpenOffer, Activity.RESULT_OK, store);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(STORE_LINK), started.getData());
		assertTrue(mPopup.isFinishing());
	}

	@Test
	public void aCancelledOfferLeavesThePopupOpen() throws Exception {
		OfferActivity offerActivity = acceptFirstOffer();
		offerActivity.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(offerActivity).getResultCode());
		// With RESULT_CANCELED and no data, the popup neither opens anything nor finishes.
		shadowOf(mPopup).receiveResult(mOpenOffer, Activity.RESULT_CANCELED, null);
		assertFalse(mPopup.isFinishing());
	}

	@Test
	public void aPageShortOfTheStoreIsCheckedAndASuspectOrEmptyOneReported() throws Exception {
		OfferActivity offerActivity = acceptFirstOffer();
		WebView webView = StandIn.find(offerActivity.getWindow().getDecorView(), WebView.class);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, CLICK_URL);
		// When a page finishes loading, the WebView runs script that hands the page's HTML to
		// HTMLOUT.processHTML with s-1001 and 1, the sessionId and adId taken from the click URL.
		assertEquals("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML"
				+ "+'</html>', \"s-1001\", \"1\");", shadowOf(webView).getLastLoadedUrl());

		MyJavaScriptInterface page = (MyJavaScriptInterface) shadowOf(webView).getJavascriptInterface("HTMLOUT");
		// Random session ids keep each report apart from those of earlier runs in the server's
		// log, which reports() returns in full.
		String suspect = UUID.randomUUID().toString();
		String empty = UUID.randomUUID().toString();
		String clean = UUID.randomUUID().toString();
		// Reports go out in order, so the clean page's would be in before the others'.
		page.processHTML("<html><body>Install Candy Quest</body></html>", clean, "3");
		page.processHTML("<html><body><h1>404 Not Found</h1></body></html>", suspect, "3");
		page.processHTML("", empty, "3");
		// The page's "404 Not Found" comes back lower-cased in the error message, next to the
		// session and ad id that were passed in.
		awaitReport("/TAS/v1/report/html?sessionId=" + suspect + "&adId=3&errorMsg=Suspected%20problem%20in%20client"
				+ "%20processed%20html%3A%20404%20not%20found");
		awaitReport("sessionId=" + empty + "&adId=3&errorMsg=Suspected%20problem%20in%20client%20processed%20html%3A"
				+ "%20Ad%20stopped%20on%20empty%20HTML%20page.");
		// The clean page was processed first, so once the two later reports have arrived, its
		// absence shows that none was sent for it.
		assertFalse(StandIn.reports().contains(clean));
	}

	/**
	 * Fetches the whole log over HTTP on each looper step until it contains the given report text.
	 */
	private static void awaitReport(final String report) throws Exception {
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return StandIn.reports().contains(report);
			}
		});
	}
}
