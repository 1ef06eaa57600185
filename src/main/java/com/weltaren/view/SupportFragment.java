/*
 * Shows a support page in a WebView under a code-built top bar with a menu icon, the page address
 * being the support base URL with an app id and a client id appended. newInstance places both ids
 * in the fragment arguments, and the first onCreateView reads them, fills URL_FORMAT, shows a
 * progress dialog and loads the page. MyWebViewClient keeps navigation inside the WebView and
 * hides the dialog when a page finishes. onPause saves the WebView into webViewBundle, which the
 * next onCreateView restores instead of reloading.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenConfig;
import com.weltaren.view.MenuFragment.MenuListener;

public class SupportFragment extends Fragment {

	/**
	 * Two %s slots filled in order; appId "a1" and clientId "c9" give the base followed by
	 * "appId=a1&clientId=c9", and a null id is written as the text "null".
	 */
	private static String URL_FORMAT = WeltarenConfig.getSupportBaseURL() + "appId=%s&clientId=%s";
	private WebView myWebView;
	private RelativeLayout view;
	/**
	 * Shown only on a fresh load and dismissed by onPageFinished or onDestroyView.
	 */
	private ProgressDialog progDailog;
	/**
	 * Null until the first onPause; when set, onCreateView restores from it and skips the URL.
	 */
	private Bundle webViewBundle;
	private static String TAG = "SupportFragment";

	/**
	 * The ids go into the arguments Bundle, which the system keeps when it recreates the fragment,
	 * unlike plain fields.
	 */
	public static SupportFragment newInstance(String appId, String clientId) {
		SupportFragment fragment = new SupportFragment();

		Bundle bundle = new Bundle();
		bundle.putString("APP_ID_EXTRA", appId);
		bundle.putString("CLIENT_ID_EXTRA", clientId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = new RelativeLayout(getActivity());
		myWebView = new WebView(getActivity());

		RelativeLayout topBar = new RelativeLayout(getActivity());
		// Stays 0 when the theme has no actionBarSize, collapsing the bar and its icon.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		LayoutParams topBarLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);
		topBar.setBackgroundColor(Color
				.parseColor("#ff3c4548"));
		// The WebView's BELOW rule refers to this id.
		topBar.setId(1);

		final ImageView menuImageView = new ImageView(getActivity());
		LayoutParams menuImageViewLayoutParams = new LayoutParams(
				actionBarHeight / 2, actionBarHeight / 2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		menuImageView.setScaleType(ScaleType.CENTER_CROP);
		// The bitmap is set when the listener succeeds; on failure the icon stays blank but
		// clickable.
		WeltarenAssets.getBitmapBadAss(getActivity(), "ic_menu.png",
				new VolleyImageListener() {
					@Override
					public void onSuccess(Bitmap responseBitmap) {
						menuImageView.setImageBitmap(responseBitmap);
					}

					@Override
					public void onFailure() {
					}
				});
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		menuImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MenuListener) getActivity()).onClickedMenuIcon();
			}
		});
		topBar.addView(menuImageView);

		view.addView(topBar);

		myWebView = new WebView(getActivity());
		LayoutParams myWebViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW, topBar.getId());
		myWebView.setLayoutParams(myWebViewLayoutParams);

		view.addView(myWebView);

		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.setWebViewClient(new MyWebViewClient());

		// A null bundle means no earlier pause, so the page is loaded fresh instead of restored.
		if (webViewBundle == null) {
			try {
				// The dialog is shown first so it covers the load; a bare ProgressBar becomes its
				// content since title and message are null.
				progDailog = ProgressDialog.show(getActivity(), null, null);
				progDailog.setContentView(new ProgressBar(getActivity()));
				// getArguments() is null unless the fragment came from newInstance, and the
				// resulting exception ends in the catch below.
				String appId = getArguments().getString(
						"APP_ID_EXTRA");
				String clientId = getArguments().getString(
						"CLIENT_ID_EXTRA");
				myWebView.loadUrl(String.format(URL_FORMAT, appId, clientId));
			} catch (Exception e) {
				// The exception is only printed; the view is returned either way.
				e.printStackTrace();
			}
		} else {
			myWebView.restoreState(webViewBundle);
		}

		return view;

	}

	@Override
	public void onPause() {
		// A fresh Bundle each time, replacing the previous snapshot.
		webViewBundle = new Bundle();
		myWebView.saveState(webViewBundle);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// A page left before it finished: its dialog goes with the view.
		if (progDailog != null && progDailog.isShowing()) {
			progDailog.dismiss();
		}
		super.onDestroyView();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The target URL opens in this same WebView; returning true marks it handled so no
			// outside browser is started.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Once dismissed, later finished pages skip this.
			if (progDailog.isShowing()) {
				progDailog.dismiss();
			}
		}
	}
}
