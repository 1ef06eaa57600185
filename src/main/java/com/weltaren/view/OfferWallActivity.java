/*
 * Shows the offer wall. onCreate prepares WeltarenUtils' screen figures, builds a page with a top
 * bar over a content area, and asks the server for offers. When the answer or an error comes back,
 * showOffers fills the content area with a grid or a no-offers message. offerWallItemClicked opens
 * OfferAppDescriptionPopupActivity for an offer. The menu icon shows MenuFragment. Each menu item
 * then replaces the fragment in the root container while the offer page is hidden, and any other
 * key removes it and shows the page again.
 */
package com.weltaren.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.ImpressionType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer wall: the server's offers in a staggered grid under a bar with the menu icon. The
 * menu and the Support, Terms and Privacy pages are fragments shown over it.
 */
public class OfferWallActivity extends FragmentActivity implements MenuFragment.MenuListener {

	private static final String TAG = "OfferWallActivity";

	public static final String APP_ID_EXTRA = AbstractOfferAppDescriptionPopupActivity.APP_ID_EXTRA;
	public static final String CLIENT_ID_EXTRA = AbstractOfferAppDescriptionPopupActivity.CLIENT_ID_EXTRA;
	/**
	 * Read from the starting intent in onCreate, as are the app and client ids.
	 */
	public static final String ADVERTISER_ID_EXTRA = "ADVERTISER_ID_EXTRA";

	/**
	 * The id of the root FrameLayout. It holds the offer page and is also the container the menu
	 * pages are placed in.
	 */
	private static final int FRAGMENT_CONTAINER_ID = 100;
	private static final String BAR_COLOR = "#ff3c4548";

	private String mAppId;
	private String mClientId;
	private String mAdvertiserId;

	private LinearLayout mOffersPage;
	private FrameLayout mOffersContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views read these figures when they are built.
		WeltarenUtils.initScaleFactor(this);
		WeltarenUtils.initActionBarHeight(this);
		WeltarenUtils.initMaxScreenPixelsForText(this);

		// Any of these is null when the intent lacks it. They are passed on to the offers request,
		// the popup and the support page.
		mAppId = getIntent().getStringExtra(APP_ID_EXTRA);
		mClientId = getIntent().getStringExtra(CLIENT_ID_EXTRA);
		mAdvertiserId = getIntent().getStringExtra(ADVERTISER_ID_EXTRA);

		FrameLayout root = new FrameLayout(this);
		root.setId(FRAGMENT_CONTAINER_ID);

		mOffersPage = new LinearLayout(this);
		mOffersPage.setOrientation(LinearLayout.VERTICAL);
		mOffersPage.setBackgroundColor(Color.BLACK);
		mOffersPage.addView(createTopBar(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WeltarenUtils.ACTION_BAR_HEIGHT));
		mOffersContent = new FrameLayout(this);
		// Height 0 with weight 1 lets the content area fill everything under the bar.
		mOffersPage.addView(mOffersContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(mOffersPage);
		setContentView(root);

		// Requested last, because the answer is added to mOffersContent, which must exist by then.
		requestOffers();
	}

	private View createTopBar() {
		RelativeLayout topBar = new RelativeLayout(this);
		topBar.setBackgroundColor(Color.parseColor(BAR_COLOR));

		final ImageView menuImageView = new ImageView(this);
		// The icon is a square half the bar's height, on the left and vertically centred.
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(
				WeltarenUtils.ACTION_BAR_HEIGHT / 2, WeltarenUtils.ACTION_BAR_HEIGHT / 2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		menuImageView.setScaleType(ScaleType.CENTER_CROP);
		WeltarenAssets.getBitmapBadAss(this, "ic_menu.png", new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				menuImageView.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});
		// A tap opens the menu as a page in place of the wall.
		menuImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickedMenuIcon();
			}
		});
		topBar.addView(menuImageView, menuImageViewLayoutParams);
		return topBar;
	}

	private void requestOffers() {
		// The URL carries the advertiser, app and client ids, the locale, package name, library
		// version, network type and the OFFERWALL impression type.
		String url = WeltarenUtils.getFinalAdRequestUrl(this, WeltarenUtils.GET_OFFERWALL_URL_FORMAT, mAdvertiserId,
				mAppId, mClientId, WeltarenUtils.getLocale(this), WeltarenUtils.getPackageName(this),
				Weltaren.getVersion(), WeltarenServer.getNetworkType(this), null,
				ImpressionType.OFFERWALL.getServerExpectedValue());

		WeltarenServer.doGetJSON(this, url, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				// A missing or non-array "offers" gives zero offers and so the no-offers message,
				// the same as a failed request.
				JSONArray offersJson = json.optJSONArray("offers");
				WeltarenOffer[] offers = new WeltarenOffer[offersJson == null ? 0 : offersJson.length()];
				for (int i = 0; i < offers.length; i++) {
					offers[i] = new WeltarenOffer(offersJson.optJSONObject(i));
				}
				showOffers(offers);
			}

			@Override
			public void error(Exception exception) {
				// The error is logged only in verbose mode; the user sees the no-offers message
				// either way.
				if (Weltaren.verbose) {
					Log.i(TAG, "offers request failed: " + exception.getMessage());
				}
				showOffers(new WeltarenOffer[0]);
			}
		});
	}

	private void showOffers(WeltarenOffer[] offers) {
		// With nothing to show, only the message is added and no grid is built.
		if (offers.length == 0) {
			TextView noOffersTextView = new TextView(this);
			noOffersTextView.setText(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OW_NO_OFFERS,
					WeltarenLocalisation.DEFAULT_OW_NO_OFFERS));
			noOffersTextView.setTextColor(Color.WHITE);
			noOffersTextView.setGravity(Gravity.CENTER);
			noOffersTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFERWALL_OFFER_ITEM_TEXT));
			mOffersContent.addView(noOffersTextView);
			return;
		}
		// Three columns in landscape, two otherwise.
		int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
		WeltarenRecyclerViewStaggeredGridView grid = new WeltarenRecyclerViewStaggeredGridView(this, columns);
		// Items take their own height, not the grid's.
		mOffersContent.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		grid.setAdsData(offers);
	}

	/**
	 * Opens the offer's popup, growing out of the tapped item's centre.
	 */
	public void offerWallItemClicked(WeltarenOffer offer, int[] centre) {
		// The popup gets the offer and a scale animation growing from centre. It also gets the app
		// and client ids under the popup class's own extra names.
		Intent intent = new Intent(this, OfferAppDescriptionPopupActivity.class);
		intent.putExtra("OFFER_EXTRA", offer);
		intent.putExtra("ANIMATION_EXTRA", new WeltarenScaleAnimation(centre));
		intent.putExtra(APP_ID_EXTRA, mAppId);
		intent.putExtra(CLIENT_ID_EXTRA, mClientId);
		startActivity(intent);
	}

	@Override
	public void onClickedMenuIcon() {
		showPage(new MenuFragment());
	}

	@Override
	public void onClickedMenuItem(String key) {
		// Support gets the app and client ids; Terms and Privacy need none.
		if (MenuFragment.MENU_ITEM_SUPPORT.equals(key)) {
			showPage(SupportFragment.newInstance(mAppId, mClientId));
		} else if (MenuFragment.MENU_ITEM_TERMS.equals(key)) {
			showPage(TermsFragment.newInstance());
		} else if (MenuFragment.MENU_ITEM_PRIVACY.equals(key)) {
			showPage(PrivacyFragment.newInstance());
		} else {
			// Any other key removes the shown page, if there is one, and brings the wall back.
			Fragment page = getSupportFragmentManager().findFragmentById(FRAGMENT_CONTAINER_ID);
			if (page != null) {
				getSupportFragmentManager().beginTransaction().remove(page).commit();
			}
			mOffersPage.setVisibility(View.VISIBLE);
		}
	}

	private void showPage(Fragment page) {
		// replace swaps only fragments and leaves mOffersPage in the container, so the page is
		// hidden to keep it from showing alongside the fragment. The commit runs later, while the
		// hiding takes effect at once.
		getSupportFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER_ID, page).commit();
		mOffersPage.setVisibility(View.GONE);
	}
}
