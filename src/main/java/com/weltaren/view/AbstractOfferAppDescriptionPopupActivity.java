/*
 * Base activity for a full-screen popup that shows one offer over a translucent backdrop, while
 * subclasses supply the actual views and data binding. onCreate tells the registered event
 * listener first, then finishes straight away unless global init succeeded. Otherwise it reads the
 * offer, animation, ids and preferred image layout from the launch intent and builds the view tree
 * with layout(). layout() creates fresh containers and nests them, picks one subclass layout hook
 * by image layout (or by screen orientation when none is set), then calls layoutData. Opening the
 * offer runs OfferActivity for a result; a returned intent is launched and the popup finishes.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.GlobalState;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenImgLayout;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

abstract class AbstractOfferAppDescriptionPopupActivity extends Activity {

	private static String TAG;

	protected static final int OFFERDESCRIPTIONTEXTVIEWID = 1;

	/**
	 * Each id is one above the last, so the ids run from OFFERDESCRIPTIONTEXTVIEWID = 1 up to
	 * PRICETERMGENERALLAYOUTID = 6.
	 */
	protected static final int TITLETEXTVIEWID = OFFERDESCRIPTIONTEXTVIEWID + 1;

	protected static final int CREDITSVIEWID = TITLETEXTVIEWID + 1;

	protected static final int INFOLEFTLAYOUTPTID = CREDITSVIEWID + 1;

	protected static final int DESCRIPTIONTEXTVIEWID = INFOLEFTLAYOUTPTID + 1;

	protected static final int PRICETERMGENERALLAYOUTID = DESCRIPTIONTEXTVIEWID + 1;

	protected static final int OFFERICONIMAGEVIEWID = 1;

	/**
	 * ARGB black with alpha 0xAA (170 of 255, about two thirds opaque); generalPopupLayout paints
	 * it as the backdrop behind the popup frame.
	 */
	static protected final int WINDOW_TRANSLUENCY_COLOR = 0xAA000000;

	protected static final int GRADIENT_START_COLOR = 0xFF608593;
	protected static final int GRADIENT_END_COLOR = 0xFF295476;
	protected static final int INSTALL_BUTTON_COLOR = 0xFF00FFC6;
	protected static final int BORDER_COLOR = 0xFF00FFC6;
	protected static final int DESCPTION_TEXT_COLOR = 0xFFFFFFFF;
	/**
	 * Passed together with BORDER_COLOR to the popup frame's outline.
	 */
	protected static final int OUTLINE_STROKE_WIDTH = 2;

	protected static final String WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING = "http://static.weltaren.com/upload/null";
	// EXTRAS
	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	/**
	 * Keys read by initWithBundle; the offer, the animation and the preferred image layout are
	 * read there under literal keys instead.
	 */
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";

	// ========================================================================

	private static final int OPEN_OFFER_REQUEST_CODE = 20;

	// ========================================================================
	// Protected
	// ========================================================================

	protected ImageButton mCloseButton;

	protected String mClientId;
	protected String mAppId;
	protected FrameLayout mWindowView;
	protected LinearLayout mContentView;
	protected WeltarenAnimation mAnimation;

	/**
	 * Ordinal of a WeltarenImgLayout, or -1 when the intent lacks the extra; getWeltarenImgLayout
	 * turns any invalid value into null.
	 */
	protected int mPreferredImgLayout;

	protected WeltarenOffer mOffer;

	/**
	 * Text sizes for subclasses; onCreate may shrink medium and large but never small.
	 */
	protected int small = 10;
	protected int medium = 14;
	protected int large = 22;
	/**
	 * Set in onCreate once the layout is built; onBackPressed reports the milliseconds elapsed
	 * since then.
	 */
	protected long mOpenTime;
	protected FrameLayoutOutlined mPopupFrame;
	
	protected Button mActionButton;

	/**
	 * A null result means no fixed image layout, so conditionalLayout falls back to screen
	 * orientation and onConfigurationChanged rebuilds the view.
	 */
	public WeltarenImgLayout getWeltarenImgLayout() {
		return WeltarenImgLayout.isValidOrdinal(mPreferredImgLayout) ? WeltarenImgLayout.fromOrdinal(mPreferredImgLayout) : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(null);
		
		// The listener is told the popup shows before the init state is checked, so onShowPopup
		// fires even when the activity finishes at once.
		WeltarenEventListener l = Weltaren.getEventListener();
		if(l != null){
			l.onShowPopup();
		}

		// Without successful initialisation nothing is built and the activity just finishes.
		if (GlobalState.sInitState != GlobalState.InitState.SUCCESSFUL) {
			finish();
		} else {
			// Lets touches outside this window's area pass to the windows behind it.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			
			// Must come before setContentView, which runs at the end of layout().
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			super.onCreate(savedInstanceState);
			WeltarenUtils.initScaleFactor(this);
			WeltarenUtils.initActionBarHeight(this);
			WeltarenUtils.initMaxScreenPixelsForText(this);

			final Intent i = getIntent();
			// Extras are read on a fresh start and when restored from saved state, which keeps the intent.
			if (i != null && i.getExtras() != null) {
				initWithBundle(i.getExtras());
			}
			
			// Only densities at or below 1 shrink the sizes; for example, a multiplier of 0.75
			// gives medium (int)(10.5) = 10 and large (int)(16.5) = 16.
			if(WeltarenUtils.DP_MULTPLIER<=1){
				medium = (int)(medium*WeltarenUtils.DP_MULTPLIER);
				large = (int)(large*WeltarenUtils.DP_MULTPLIER);
			}

			layout();

			mOpenTime = System.currentTimeMillis();

			// The animation type comes from its concrete subclass, and any other type gets no
			// animation. A delay of 0.0f starts all children of mWindowView together; that is only
			// the popup frame.
			if (mAnimation != null) {

				if (mAnimation instanceof WeltarenScaleAnimation) {

					LayoutAnimationController controller = new LayoutAnimationController(
							WeltarenScaleAnimation.scaleAnimation(mAnimation.getScreenChoords()), 0.0f);
					mWindowView.setLayoutAnimation(controller);
				} else if (mAnimation instanceof WeltarenRotateAnimation) {

					LayoutAnimationController controller = new LayoutAnimationController(
							WeltarenRotateAnimation.rotateAnimation(mAnimation.getScreenChoords()), 0.0f);
					mWindowView.setLayoutAnimation(controller);
				} else if (mAnimation instanceof WeltarenSideSlideAnimation) {

					LayoutAnimationController controller = new LayoutAnimationController(
							WeltarenSideSlideAnimation.scaleAnimation(mAnimation.getScreenChoords()), 0.0f);
					mWindowView.setLayoutAnimation(controller);
				}

			}

		}

	}
	
	@Override
	protected void onPause() {
		// Runs on every pause, including when OfferActivity is started on top, so the UI state and
		// onClosePopup are reset and sent then too.
		GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;

		if(Weltaren.getEventListener() != null){
				Weltaren.getEventListener().onClosePopup();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Reports the close with the two ids and the time the popup was open before the default
		// handling finishes the activity.
		WeltarenUtils.internalClosedOffer(getApplicationContext(), mAppId, mClientId, System.currentTimeMillis() - mOpenTime);

		super.onBackPressed();
	}

	/**
	 * Missing string extras leave the ids null, and a missing layout extra leaves -1.
	 */
	private void initWithBundle(Bundle bundle) {
		mOffer = bundle.getParcelable("OFFER_EXTRA");
		mAnimation = bundle.getParcelable("ANIMATION_EXTRA");

		mAppId = bundle.getString(APP_ID_EXTRA);
		mClientId = bundle.getString(CLIENT_ID_EXTRA);
		mPreferredImgLayout = bundle.getInt("IS_PREFERRED_IMG_LAYOUT_EXTRA", -1);
	}

	/**
	 * Makes new containers on every call, so a rebuild after a configuration change adds views
	 * that have no parent yet; re-adding attached views would throw.
	 */
	private void initComponents(Context context) {

		mWindowView = new FrameLayout(context);
		mPopupFrame = new FrameLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
		mCloseButton = new ImageButton(context);
		mContentView = new LinearLayout(context);

		initComponentsChild(context);
	}

	// ========================================================================
	// Layout
	// ========================================================================
	abstract void layoutData(final WeltarenImgLayout wil);

	/**
	 * The subclass creates its own views here, after the base containers exist and before
	 * generalPopupLayout nests them.
	 */
	abstract void initComponentsChild(Context context);

	/**
	 * conditionalLayout calls exactly one of these five hooks per layout pass.
	 */
	abstract void layoutLongAppImgAppInstallOffer(Context context);

	abstract void layoutWideAppImgAppInstallOffer(Context context);

	abstract void layoutSquareAppImgAppInstallOffer(Context context);

	abstract void layoutLandscapeAppInstallOffer(Context context);

	abstract void layoutPortraitAppInstallOffer(Context context);

	/**
	 * OfferActivity gets the click URL and the offer type's ordinal; onActivityResult handles its
	 * answer.
	 */
	protected void openOffer(WeltarenOffer offer) {
		Intent i = new Intent(this, OfferActivity.class);

		if (Weltaren.verbose) {
			Log.i(TAG, " openOffer");
		}
		i.putExtra("clickURL", offer.getUrl());
		i.putExtra("conversionType", offer.getType().ordinal());
		startActivityForResult(i, OPEN_OFFER_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for this request closes the popup; any other result leaves it open.
		if (requestCode == OPEN_OFFER_REQUEST_CODE && resultCode == RESULT_OK) {

			if (Weltaren.verbose) {
				Log.i(TAG, " OPEN_OFFER_REQUEST_CODE");
			}

			if (data != null) {
				// The returned intent is launched as is, and the popup finishes whether or not one
				// came back.
				startActivity(data); // launch the returned intent
			}
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The platform calls this only for changes the activity declares it handles. The popup
		// rebuilds only when orientation decides the layout; a fixed image layout is kept as is.
		if (getWeltarenImgLayout() == null) {
			layout();
		}
	}

	/**
	 * Each matched case returns, so the orientation default runs only for a null layout or an enum
	 * value not listed here.
	 */
	private void conditionalLayout(final WeltarenImgLayout wil) {
		if (wil != null) {

			switch (wil) {
			case LONG:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: LONG LAYOUT");
				}
				layoutLongAppImgAppInstallOffer(this);
				return;

			case WIDE:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: WIDE LAYOUT");
				}
				layoutWideAppImgAppInstallOffer(this);
				return;

			case SQUARE:
				if (Weltaren.verbose) {
					Log.i(TAG, "Square Popup: SQUARE LAYOUT");
				}
				layoutSquareAppImgAppInstallOffer(this);
				return;
			}

		}

		// default
		if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
			// Only landscape picks the landscape hook; portrait, square and undefined all use the
			// portrait layout.
			layoutLandscapeAppInstallOffer(this);
		} else { // in case of square aspect ration!
			layoutPortraitAppInstallOffer(this); // default
		}

	}

	/**
	 * Compares raw display pixels, so 1080x1920 gives portrait, 1920x1080 gives landscape and
	 * equal sides give square.
	 */
	public int getScreenOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		if (display.getWidth() == display.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (display.getWidth() < display.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * In a FrameLayout later children draw on top, so adding the close button after the content
	 * keeps it above the content.
	 */
	private void generalPopupLayout() {
		mPopupFrame.addView(mContentView);
		mPopupFrame.addView(mCloseButton);
		mWindowView.addView(mPopupFrame);
		mWindowView.setBackgroundColor(WINDOW_TRANSLUENCY_COLOR);
	}

	private void layout() {
		// init
		final WeltarenImgLayout wil = getWeltarenImgLayout();
		// The order matters: containers first, then nesting, the subclass layout and the data, and
		// setContentView last so the window gets the finished tree. wil is read once and passed to
		// both hooks.
		initComponents(this);
		generalPopupLayout();
		conditionalLayout(wil);
		layoutData(wil);
		// layout
		setContentView(mWindowView);
	}
}
