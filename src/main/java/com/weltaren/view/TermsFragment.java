/*
 * Shows the terms page from WeltarenConfig.getTermsURL() in a layout built in code: a top bar
 * sized to the theme's action bar with a menu icon at its left, and a WebView beneath it. The
 * first onCreateView shows a progress dialog and loads the URL, and MyWebViewClient keeps
 * navigation in the WebView and dismisses the dialog when a page has loaded. onPause stores the
 * WebView state in webViewBundle so the next onCreateView restores it rather than reloading.
 * onResume holds the activity in portrait and onPause releases it.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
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

public class TermsFragment extends Fragment{
	
	/**
	 * Fetched once at class initialization and shared by every instance.
	 */
	private static String URL = WeltarenConfig.getTermsURL();
	private WebView myWebView;
	private RelativeLayout view;
	/**
	 * Present only after a fresh load; onPageFinished or onDestroyView hides it.
	 */
	private ProgressDialog progDailog;
	/**
	 * Null before the first onPause; afterwards it replaces the URL load in onCreateView.
	 */
	private Bundle webViewBundle;
	private static String TAG = "TermsFragment";
	
	public static TermsFragment newInstance() {
		return new TermsFragment();
    }
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = new RelativeLayout(getActivity());
		
		RelativeLayout topBar = new RelativeLayout(getActivity());
		// Remains 0 if the theme does not define actionBarSize, giving the bar and icon no height.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
		   // Converts the resolved complex dimension to whole pixels for this display.
		   actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		LayoutParams topBarLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);
		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// Id used by the WebView's BELOW rule to sit under the bar.
		topBar.setId(1);
		
		final ImageView menuImageView = new ImageView(getActivity());
		// Icon side is half the bar height; a 96 px bar gives a 48 px icon.
		LayoutParams menuImageViewLayoutParams = new LayoutParams(actionBarHeight/2, actionBarHeight/2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		menuImageView.setScaleType(ScaleType.CENTER_CROP);
		// The image comes back through the listener; a failure leaves the icon empty yet still
		// tappable.
		WeltarenAssets.getBitmapBadAss(getActivity(), "ic_menu.png", new VolleyImageListener() {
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
				((MenuListener)getActivity()).onClickedMenuIcon();
			}
		});
		topBar.addView(menuImageView);

		
		
		view.addView(topBar);
		
		myWebView = new WebView(getActivity());
		LayoutParams myWebViewLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW,
				topBar.getId());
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
		
		// Without a saved bundle this is a fresh view; with one, the earlier page and its history
		// come back.
		if (webViewBundle == null) {
			try {
				// Shown before loadUrl so the dialog covers the load; its null title and message
				// are replaced by a ProgressBar.
				progDailog = ProgressDialog.show(getActivity(), null, null);
				progDailog.setContentView(new ProgressBar(getActivity()));
				myWebView.loadUrl(URL);
			} catch (Exception e) {
				// Printed only; the layout is returned whether or not loading started.
				e.printStackTrace();
			}
		} else {
			myWebView.restoreState(webViewBundle);
		}

		return view;
		
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps the navigation in this WebView; returning true tells WebView the app has dealt
            // with the URL, so no browser opens.
            view.loadUrl(url);
            return true;
        }
		
		@Override
	    public void onPageFinished(WebView view, String url) {
			// After the first dismissal, further finished pages do nothing here.
			if (progDailog.isShowing()) {
				progDailog.dismiss();
			}
		} 
	}
	
	@Override
	public void onPause() {
		// A new Bundle on each pause overwrites the previous snapshot.
		webViewBundle = new Bundle();
		myWebView.saveState(webViewBundle);
		// Drops the portrait lock as the fragment leaves, so the next screen may rotate.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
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
	
	@Override
	public void onResume() {
		super.onResume();
		// While shown, the activity stays in portrait, upright or upside down as the sensor
		// reports.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

}
