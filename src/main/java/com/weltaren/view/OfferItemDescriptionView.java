/*
 * Builds in code a card for one offer: an image in the top half and, in the bottom half, a title,
 * description, read-only star rating, separator, a two-column credits and price row and an action
 * button, with a close button laid over the top right corner. The one-argument constructor runs
 * layoutOffer, which creates each child view, stores it in a protected field, assigns layout
 * params and then nests the views. The getters hand those fields to callers, who supply the text,
 * images and click handlers. The close icon is loaded asynchronously and is set on the button only
 * when loading succeeds.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;

public class OfferItemDescriptionView extends LinearLayout {

	private static final String TAG = OfferItemDescriptionView.class.getSimpleName();
	/**
	 * These are passed straight to setMargins, which takes pixels, so unlike the
	 * DP_MULTPLIER-scaled sizes below they do not change with screen density.
	 */
	private static final int TEXT_LEFT_MARGIN = 15;
	private static final int TEXT_TOP_MARGIN = 4;
	private static final int INSTALL_BUTTON_BORDER_COLOR = 0xFF00FFC6;
	/**
	 * This is treated as dp for the horizontal separator's height but as raw pixels for the
	 * vertical separator's width.
	 */
	private static final int SEPARATOR_SIZE = 2;
	public static final int X_COORD_INDEX = 0;
	public static final int Y_COORD_INDEX = 1;

	/**
	 * Each of these views is created in layoutOffer and kept here so that getters and subclasses
	 * can reach it; all of them stay null until layoutOffer has run.
	 */
	protected ImageView offerImageView;
	protected TextView offerTitleTextView;
	protected TextView offerDescriptionTextView;
	protected RatingBar offerRatingBar;
	protected ImageView offerCurrencyImageView;
	protected TextView offerCreditTextView;
	protected ImageView offerPriceTermImageView;
	protected TextView offerPriceTextView;
	protected Button actionButton;
	protected View offerBottomHorizontalSepratorView;
	protected ImageButton closeButton;

	public OfferItemDescriptionView(Context context) {
		// Delegating first lets LinearLayout initialise itself; layoutOffer then builds the
		// children, so the view tree exists only after this constructor returns.
		this(context, null);
		layoutOffer(context);
	}

	public OfferItemDescriptionView(Context context, AttributeSet attrs) {
		// This constructor builds no children, so an instance made this way shows nothing until
		// layoutOffer is called.
		super(context, attrs);
	}

	/**
	 * This and the getters below return the views created by layoutOffer, or null if it has not
	 * run; content is set by callers, not by this class.
	 */
	public ImageView getOfferImageView() {
		return this.offerImageView;
	}

	public TextView getOfferTitleTextView() {
		return this.offerTitleTextView;
	}

	public ImageView getOfferCurrencyImageView() {
		return this.offerCurrencyImageView;
	}

	public TextView getOfferCreditTextView() {
		return this.offerCreditTextView;
	}

	public ImageView getOfferPriceTermImageView() {
		return this.offerPriceTermImageView;
	}

	public TextView getOfferPriceTextView() {
		return this.offerPriceTextView;
	}

	public View getOfferBottomHorizontalSepratorView() {
		return this.offerBottomHorizontalSepratorView;
	}

	public TextView getOfferDescriptionTextView() {
		return this.offerDescriptionTextView;
	}

	public RatingBar getOfferRatingBar() {
		return this.offerRatingBar;
	}

	public Button getActionButton() {
		return this.actionButton;
	}
	
	public ImageButton getCloseButton() {
		return this.closeButton;
	}

	/**
	 * Each call adds another complete window to this layout and replaces every field with the new
	 * views, so it should run once per instance.
	 */
	protected void layoutOffer(Context context) {

		// The FrameLayout lets the close button sit on top of the content column instead of taking
		// a row of its own.
		FrameLayout windowView = new FrameLayout(context);
		LinearLayout contentView = new LinearLayout(context);
		FrameLayout.LayoutParams contetLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(VERTICAL);

		LinearLayout imageLayout = new LinearLayout(context);
		// A height of 0 with weight 1, matched by offerInfoLayout, makes the parent split its
		// height equally between the image and the info section.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		imageLayoutParams.weight = 1;

		offerImageView = new ImageView(context);		

		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;
		// FIT_CENTER scales the image to fit inside the view while keeping its aspect ratio, and
		// centres it.
		offerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);		

		LinearLayout offerInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		offerInfoLayout.setOrientation(VERTICAL);
		offerInfoLayoutParams.weight = 1;
		// The child weights 2 (title) + 5 (description) + 1 (rating) + 7 (credits row) + 12
		// (button) add up to 27, so all spare height is shared out. The button, for example,
		// receives 12/27 of it; the separator has no weight and keeps its fixed height.
		offerInfoLayout.setWeightSum(27);

		offerTitleTextView = new TextView(context);
		offerTitleTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerTitleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		LinearLayout.LayoutParams offerTitleTextViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerTitleTextViewLayoutParams.weight = 2;
		// COMPLEX_UNIT_PX uses the helper's result as pixels with no further scaling; the
		// description, credit, price and button texts use the same unit with factors 0.04, 0.05
		// and 0.06.
		offerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils
				.getScreenPercentPixels(0.05f));
		offerTitleTextViewLayoutParams.setMargins(TEXT_LEFT_MARGIN,
				TEXT_TOP_MARGIN, 0, 0);

		offerDescriptionTextView = new TextView(context);
		offerDescriptionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerDescriptionTextView.setTypeface(Typeface.SANS_SERIF);
		offerDescriptionTextView.setLineSpacing(-3, 1);
		offerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils
				.getScreenPercentPixels(0.04f));
		LinearLayout.LayoutParams offerDescriptionTextViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Text beyond three lines is not shown, which keeps the description inside its weighted
		// share.
		offerDescriptionTextView.setMaxLines(3);
		offerDescriptionTextViewLayoutParams.weight = 5;
		offerDescriptionTextViewLayoutParams.setMargins(TEXT_LEFT_MARGIN,
				0, 0, 0);

		offerRatingBar = new RatingBar(context, null,
				android.R.attr.ratingBarStyleSmall);

		LinearLayout.LayoutParams offerRatingBarLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerRatingBar.setIsIndicator(true);
		// A step of 0.01 lets fractional ratings such as 3.47 show as a partly filled star instead
		// of being rounded to a half or whole star.
		offerRatingBar.setStepSize(0.01f);
		offerRatingBar.setNumStars(5);
		// tint the filled and partial stars gray
		LayerDrawable stars = (LayerDrawable) offerRatingBar
				.getProgressDrawable();
		// SRC_ATOP paints the colour only where the layer already has pixels, so the star shapes
		// are kept and only their colour changes.
		stars.getDrawable(2).setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
		stars.getDrawable(1).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

		offerRatingBarLayoutParams.weight = 1;
		offerRatingBarLayoutParams.setMargins(TEXT_LEFT_MARGIN, 0, 0, 0);

		View separator = new View(context);
		LinearLayout.LayoutParams speratorLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (SEPARATOR_SIZE * WeltarenUtils.DP_MULTPLIER));
		speratorLayoutParams.setMargins(
				(int) (3 * WeltarenUtils.DP_MULTPLIER), 0,
				(int) (3 * WeltarenUtils.DP_MULTPLIER), 0);
		separator.setBackgroundColor(Color.parseColor("#ffcccccc"));

		
		LinearLayout creditsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams creditsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The credits row gets 3 dp of side margin and 10 dp above and below, which comes out of
		// the space its weight of 7 is shared from.
		creditsLayoutParams.setMargins((int)(3 * WeltarenUtils.DP_MULTPLIER), (int)(10 * WeltarenUtils.DP_MULTPLIER),(int)(3 * WeltarenUtils.DP_MULTPLIER), (int)(10 * WeltarenUtils.DP_MULTPLIER));		
		creditsLayout.setGravity(Gravity.CENTER);		
		creditsLayoutParams.weight = 7;		
		
		LinearLayout creditsLayoutLeft = new LinearLayout(context);
		// Width 0 with weight 1 on both halves gives the left and right columns equal widths on
		// either side of the vertical separator.
		LinearLayout.LayoutParams creditsLayoutLeftLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		creditsLayoutLeft.setGravity(Gravity.CENTER);			
		
		offerCurrencyImageView = new ImageView(context);
		LinearLayout.LayoutParams creditIconLayoutParams = new LinearLayout.LayoutParams(
				(int) (40 * WeltarenUtils.DP_MULTPLIER), (int) (40
						* WeltarenUtils.DP_MULTPLIER),
				Gravity.CENTER);
		// These fixed ids, 5 here and 7 on the price-term icon, let the two icons be found by id
		// later.
		offerCurrencyImageView.setId(5);
		offerCurrencyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		offerCurrencyImageView.setPadding(
				(int) (1 * WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER));

		offerCreditTextView = new TextView(context);
		offerCreditTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerCreditTextView.setTypeface(Typeface.SANS_SERIF);
		// Setting the minimum and maximum to 2 fixes the credit text at two lines, so short and
		// long texts give the row the same height; longer text ends in an ellipsis.
		offerCreditTextView.setMinLines(2);
		offerCreditTextView.setMaxLines(2);		
		offerCreditTextView.setGravity(Gravity.CENTER);
	
		offerCreditTextView.setEllipsize(TextUtils.TruncateAt.END);
		offerCreditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				WeltarenUtils.getScreenPercentPixels(0.05f));
		LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		offerCreditTextViewLayoutParams.leftMargin = (int) (1 * WeltarenUtils.DP_MULTPLIER);
		offerCreditTextViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
		
		View v_separator = new View(context);
		// Its width is SEPARATOR_SIZE as raw pixels, and it fills the row's height.
		LinearLayout.LayoutParams v_separatorLayoutParams = new LinearLayout.LayoutParams(SEPARATOR_SIZE, LayoutParams.FILL_PARENT);		
		v_separator.setBackgroundColor(Color.parseColor("#ffcccccc"));
		
		
		LinearLayout creditsLayoutRight = new LinearLayout(context);
		LinearLayout.LayoutParams creditsLayoutRightLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		creditsLayoutRight.setGravity(Gravity.CENTER);
		
		offerPriceTermImageView = new ImageView(context);
		LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams(
				(int) (40 * WeltarenUtils.DP_MULTPLIER), (int) (40
						* WeltarenUtils.DP_MULTPLIER),
				Gravity.CENTER);
		offerPriceTermImageViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
		offerPriceTermImageView.setId(7);
		// CENTER_INSIDE only shrinks an image that is too large and never enlarges a small one,
		// unlike the FIT_CENTER currency icon.
		offerPriceTermImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);		
		offerPriceTermImageView.setPadding(
				(int) (1 * WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER), (int) (1
						* WeltarenUtils.DP_MULTPLIER));

		LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		offerPriceTextViewLayoutParams.leftMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
		offerPriceTextViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
		offerPriceTextView = new TextView(context);
		offerPriceTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerPriceTextView.setTypeface(Typeface.SANS_SERIF);
		// The price is kept to one line and truncated with an ellipsis at the end, while the
		// credit text beside it may use two.
		offerPriceTextView.setSingleLine(true);
		offerPriceTextView.setEllipsize(TextUtils.TruncateAt.END);
		offerPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				WeltarenUtils.getScreenPercentPixels(0.05f));
		
		actionButton = new Button(context);
		actionButton.setTypeface(Typeface.SANS_SERIF);
		LinearLayout.LayoutParams actionButtonLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The colour replaces the whole button background, including the platform's default button
		// drawable, and is not limited to a border.
		actionButton.setBackgroundColor(INSTALL_BUTTON_BORDER_COLOR);
		actionButtonLayoutParams.weight = 12;
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils
				.getScreenPercentPixels(0.06f));
		actionButton.setTextColor(Color.BLACK);
		windowView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		closeButton=new ImageButton(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The icon arrives through a callback after layoutOffer has returned. On failure nothing
		// is set, so the transparent button stays in place with no image but still takes touches
		// in its area.
		WeltarenAssets.getBitmapBadAss(context, "ic_close_button.png",new VolleyImageListener() {
			
			@Override
			public void onSuccess(Bitmap responseBitmap) {
				OfferItemDescriptionView.this.closeButton.setImageBitmap(responseBitmap);
			}
			
			@Override
			public void onFailure() {
				
			}
		});	
		
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// The close button is a 60 dp square pinned to the top right corner of the FrameLayout,
		// overlapping the offer image.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int)(60 * WeltarenUtils.DP_MULTPLIER), (int)(60 * WeltarenUtils.DP_MULTPLIER), Gravity.TOP | Gravity.RIGHT);

		closeButton.setLayoutParams(closeButtonLayoutParams);
		
		
		
		
		// Params are assigned before the addView calls below, because addView keeps a child's
		// existing params and would otherwise give it the parent's defaults.
		actionButton.setLayoutParams(actionButtonLayoutParams);
		imageLayout.setLayoutParams(imageLayoutParams);
		offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
		offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
		v_separator.setLayoutParams(v_separatorLayoutParams);
		offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
		offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
		creditsLayout.setLayoutParams(creditsLayoutParams);
		creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);		
		creditsLayoutRight.setLayoutParams(creditsLayoutRightLayoutParams);
		offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		offerDescriptionTextView
				.setLayoutParams(offerDescriptionTextViewLayoutParams);
		offerRatingBar.setLayoutParams(offerRatingBarLayoutParams);
		separator.setLayoutParams(speratorLayoutParams);
		contentView.setLayoutParams(contetLayoutParams);

		// The order of these addView calls sets the on-screen order: title, description, rating,
		// separator, credits row, then button, from top to bottom.
		imageLayout.addView(offerImageView);
		offerInfoLayout.addView(offerTitleTextView);
		offerInfoLayout.addView(offerDescriptionTextView);
		offerInfoLayout.addView(offerRatingBar);
		offerInfoLayout.addView(separator);
		
		creditsLayoutLeft.addView(offerCurrencyImageView);
		creditsLayoutLeft.addView(offerCreditTextView);
		
		creditsLayoutRight.addView(offerPriceTermImageView);
		creditsLayoutRight.addView(offerPriceTextView);
		
		creditsLayout.addView(creditsLayoutLeft);
		creditsLayout.addView(v_separator);
		creditsLayout.addView(creditsLayoutRight);
		
		offerInfoLayout.addView(creditsLayout);
		
		offerInfoLayout.addView(actionButton);
		
		contentView.addView(imageLayout);
		contentView.addView(offerInfoLayout);
		windowView.addView(contentView);
		// It is added after contentView so the FrameLayout draws it on top and it receives touches
		// first in its corner.
		windowView.addView(closeButton);
		// windowView is the only child this layout gets, and it fills the space given to it.
		addView(windowView);

	}

}
