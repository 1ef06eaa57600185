/*
 * Builds and fills the popup for one offer. initComponentsChild creates every view once. One of
 * the five layout methods then adds those same views to mContentView and sets their text sizes:
 * portrait, landscape, or the long, wide or square image arrangement. layoutData then puts the
 * offer's image, texts, credits and button label into them. An Android view can have only one
 * parent, so a second layout call on the same instance would fail when it adds views that are
 * already placed. The action button opens the offer, and the close button acts as Back.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenImgLayout;

import java.text.DecimalFormat;

/**
 * The popup of one offer: its image, title, description, credits and price, and the button that
 * opens it, laid out for the screen's orientation or for the image layout the intent asks for.
 */
public class OfferAppDescriptionPopupActivity extends AbstractOfferAppDescriptionPopupActivity {

	/**
	 * Sits above or beside the texts. layoutData hides it when the square image URL equals
	 * WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING.
	 */
	private ImageView mOfferImageView;
	private TextView mTitleTextView;
	private TextView mDescriptionTextView;
	private TextView mCreditsTextView;
	/**
	 * One row holding the ad-type icon (mPriceTermImageView) followed by the price text
	 * (mPriceTextView), vertically centred.
	 */
	private LinearLayout mPriceTermLayout;
	private ImageView mPriceTermImageView;
	private TextView mPriceTextView;

	@Override
	void initComponentsChild(Context context) {
		// Every view is made here and only placed by the layout methods. This must run before any
		// of them or layoutData, which would otherwise meet null fields.
		mOfferImageView = new ImageView(context);
		mOfferImageView.setId(OFFERICONIMAGEVIEWID);
		mOfferImageView.setScaleType(ScaleType.FIT_CENTER);

		mTitleTextView = createTextView(context, TITLETEXTVIEWID, Typeface.BOLD);
		mCreditsTextView = createTextView(context, CREDITSVIEWID, Typeface.BOLD);
		mDescriptionTextView = createTextView(context, DESCRIPTIONTEXTVIEWID, Typeface.NORMAL);
		// The price text keeps View.NO_ID, so it has no id of its own.
		mPriceTextView = createTextView(context, View.NO_ID, Typeface.NORMAL);

		mPriceTermImageView = new ImageView(context);
		mPriceTermLayout = new LinearLayout(context);
		mPriceTermLayout.setId(PRICETERMGENERALLAYOUTID);
		mPriceTermLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The icon is 20 dp square, converted to pixels; with DP_MULTPLIER 2.0 that is 40 by 40.
		int iconSize = (int) (20 * WeltarenUtils.DP_MULTPLIER);
		mPriceTermLayout.addView(mPriceTermImageView, new LinearLayout.LayoutParams(iconSize, iconSize));
		mPriceTermLayout.addView(mPriceTextView);

		mActionButton = new Button(context);
		mActionButton.setBackgroundColor(INSTALL_BUTTON_COLOR);
		mActionButton.setTextColor(Color.BLACK);
		// mOffer is read when the button is tapped, so the click opens whatever offer is set at
		// that moment.
		mActionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOffer(mOffer);
			}
		});

		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		mCloseButton.setScaleType(ScaleType.FIT_XY);
		// The close image arrives through a listener. On failure the button shows no image but
		// still closes the popup.
		WeltarenAssets.getBitmapBadAss(context, "ic_close_button.png", new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				mCloseButton.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});
		mCloseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A top-to-bottom gradient between the two colours, with medium dp of padding on every
		// side.
		mContentView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { GRADIENT_START_COLOR, GRADIENT_END_COLOR }));
		int padding = (int) (medium * WeltarenUtils.DP_MULTPLIER);
		mContentView.setPadding(padding, padding, padding, padding);
	}

	/**
	 * All texts share one colour and the sans-serif family; only the id and the bold or normal
	 * style differ.
	 */
	private TextView createTextView(Context context, int id, int style) {
		TextView textView = new TextView(context);
		textView.setId(id);
		textView.setTextColor(DESCPTION_TEXT_COLOR);
		textView.setTypeface(Typeface.SANS_SERIF, style);
		return textView;
	}

	@Override
	void layoutPortraitAppInstallOffer(Context context) {
		// Portrait: 85% of the screen width, with the image above the texts, full width and 160 dp
		// high.
		placePopup(0.85f);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.addView(mOfferImageView, imageParams(LinearLayout.LayoutParams.MATCH_PARENT, 160));
		addInfo(mContentView);
		setOrientationTextSizes();
	}

	@Override
	void layoutLandscapeAppInstallOffer(Context context) {
		// Landscape: 70% of the width. The image and the info column both have width 0 and weight
		// 1, so they split the row evenly.
		placePopup(0.7f);
		mContentView.setOrientation(LinearLayout.HORIZONTAL);
		mContentView.addView(mOfferImageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		addInfoColumn(context);
		setOrientationTextSizes();
	}

	private void setOrientationTextSizes() {
		// Title, credits, description and price share one size; only the button has its own.
		setTextSizes(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_TEXTS,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN);
	}

	/**
	 * A tall image beside the texts.
	 */
	@Override
	void layoutLongAppImgAppInstallOffer(Context context) {
		// The image is 100 dp wide and 200 dp high. The width is scaled here because imageParams
		// takes it in pixels. The info column takes the rest of the width.
		placePopup(0.85f);
		mContentView.setOrientation(LinearLayout.HORIZONTAL);
		mContentView.addView(mOfferImageView, imageParams((int) (100 * WeltarenUtils.DP_MULTPLIER), 200));
		addInfoColumn(context);
		setTextSizes(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_TITLE_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_OFFER_DESCRIPTION_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_PRICE_TERM_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_ACTION_BUTTON_TEXT);
		// setTextSizes gave the credits the title size. This call must come after it so the
		// credits get the reward size instead.
		setTextSize(mCreditsTextView, WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_LONG_LAYOUT_REWARD_TEXT);
	}

	/**
	 * A wide image over the texts.
	 */
	@Override
	void layoutWideAppImgAppInstallOffer(Context context) {
		placePopup(0.85f);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		// The image is full width and 120 dp high.
		mContentView.addView(mOfferImageView, imageParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		addInfo(mContentView);
		setTextSizes(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_TEXTS,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_OFFER_DESCRIPTION_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_PRICE_TERM_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_WIDE_LAYOUT_ACTION_BUTTON_TEXT);
	}

	/**
	 * A square image on a white rounded square, over the texts.
	 */
	@Override
	void layoutSquareAppImgAppInstallOffer(Context context) {
		placePopup(0.85f);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		// The frame is 140 dp square. The background is added first and the image second, so the
		// image is drawn on top. The image is added without params, so it fills the frame.
		int size = (int) (140 * WeltarenUtils.DP_MULTPLIER);
		FrameLayout iconFrame = new FrameLayout(context);
		iconFrame.addView(new SquarePopupIconBg(context, 0, 0, size, size));
		iconFrame.addView(mOfferImageView);
		LinearLayout.LayoutParams iconFrameParams = new LinearLayout.LayoutParams(size, size);
		iconFrameParams.gravity = Gravity.CENTER_HORIZONTAL;
		mContentView.addView(iconFrame, iconFrameParams);
		addInfo(mContentView);
		setTextSizes(WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_TEXTS,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_OFFER_DESCRIPTION_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_SQR_POPUP_ACTIVITY_SQR_LAYOUT_PRICE_TERM_TEXT,
				WeltarenTextSizes.INCENTIVE_APP_DESCRPTION_POPUP_ACTIVITY_OFFER_BTN);
	}

	/**
	 * The popup frame takes widthShare of the screen's width, centred, as high as its content.
	 */
	private void placePopup(float widthShare) {
		// For example, 0.85 of a 1080-pixel-wide display gives a frame 918 pixels wide.
		mPopupFrame.setLayoutParams(new FrameLayout.LayoutParams((int) (widthShare * WeltarenUtils.sDisplayWidth),
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// keeps the content off the frame's outline
		mPopupFrame.setPadding(OUTLINE_STROKE_WIDTH, OUTLINE_STROKE_WIDTH, OUTLINE_STROKE_WIDTH, OUTLINE_STROKE_WIDTH);
		// The close button is 40 dp square, in the frame's top right corner.
		int closeSize = (int) (40 * WeltarenUtils.DP_MULTPLIER);
		mCloseButton.setLayoutParams(new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
	}

	/**
	 * Only the height is converted from dp; the width is passed on as it is, either a MATCH_PARENT
	 * constant or pixels. A heightDp of 160 with DP_MULTPLIER 2.0 gives 320 pixels. The image is
	 * centred in its slot.
	 */
	private LinearLayout.LayoutParams imageParams(int width, int heightDp) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (heightDp * WeltarenUtils.DP_MULTPLIER));
		params.gravity = Gravity.CENTER;
		return params;
	}

	/**
	 * A vertical column beside the image, with small dp of left padding between them. Width 0 with
	 * weight 1 makes it fill whatever width the image leaves.
	 */
	private void addInfoColumn(Context context) {
		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setId(INFOLEFTLAYOUTPTID);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (small * WeltarenUtils.DP_MULTPLIER);
		infoLayout.setPadding(padding, 0, 0, 0);
		mContentView.addView(infoLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		addInfo(infoLayout);
	}

	/**
	 * Adds title, credits, description and price row in that order, then the button across the
	 * full width with a small dp gap above it. It is used directly on mContentView as well as
	 * inside the info column.
	 */
	private void addInfo(LinearLayout layout) {
		layout.addView(mTitleTextView);
		layout.addView(mCreditsTextView);
		layout.addView(mDescriptionTextView);
		layout.addView(mPriceTermLayout);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = (int) (small * WeltarenUtils.DP_MULTPLIER);
		layout.addView(mActionButton, buttonParams);
	}

	private void setTextSizes(float texts, float description, float priceTerm, float button) {
		// Title and credits both take the texts size.
		setTextSize(mTitleTextView, texts);
		setTextSize(mCreditsTextView, texts);
		setTextSize(mDescriptionTextView, description);
		setTextSize(mPriceTextView, priceTerm);
		setTextSize(mActionButton, button);
	}

	private void setTextSize(TextView textView, float screenShare) {
		// The size is set in pixels, so the user's font scale does not change it. The pixel count
		// comes from WeltarenUtils.getScreenPercentPixels for the given value.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(screenShare));
	}

	@Override
	void layoutData(final WeltarenImgLayout wil) {
		// A GONE image takes no space in the layout. The square image URL is used for every
		// layout, not only the square one.
		if (WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING.equals(mOffer.getSquareImageUrl())) {
			mOfferImageView.setVisibility(View.GONE);
		} else {
			UrlImageViewHelper.setUrlDrawable(mOfferImageView, mOffer.getSquareImageUrl(), 0, null, null);
		}
		// The icon beside the price depends on the offer's type and is set whenever it arrives.
		WeltarenAssets.iconForAdType(this, mOffer.getType(), new VolleyImageListener() {
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				mPriceTermImageView.setImageBitmap(responseBitmap);
			}

			@Override
			public void onFailure() {
			}
		});

		mTitleTextView.setText(mOffer.getTitle());
		mDescriptionTextView.setText(mOffer.getDescription());
		mPriceTextView.setText(mOffer.getPrice());

		// Accumulation offers show their accumulation points, all others their credits.
		// DecimalFormat uses the default locale's grouping. In an English locale 1500 reads
		// "1,500", and with a currency named Coins the credits line is "1,500 Coins".
		String credits = new DecimalFormat().format(
				mOffer.getIsOfferForAccumulation() ? mOffer.getAccumulationOfferPoints() : mOffer.getCredits());
		String currency = mOffer.getCurrencyName();
		mCreditsTextView.setText(credits + " " + currency);

		String actionText;
		// With no image layout the button gets the plain accept label. LONG also replaces the
		// credits line with a reward sentence holding credits and currency. WIDE and every other
		// value put credits and currency into the button label; with the translations
		// LocalisationTest uses, 50 and Coins give "Get 50 Coins now!" for WIDE.
		if (wil == null) {
			actionText = WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_INCENT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_ACCEPT_BUTTON);
		} else if (wil == WeltarenImgLayout.LONG) {
			mCreditsTextView.setText(WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT, credits, currency));
			actionText = WeltarenLocalisation.getLocalisedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON);
		} else if (wil == WeltarenImgLayout.WIDE) {
			actionText = WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON, credits, currency);
		} else {
			actionText = WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
					WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON,
					WeltarenLocalisation.DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON, credits, currency);
		}
		mActionButton.setText(actionText);
	}
}
