/*
 * Shows a list of offers as a vertically scrolling staggered grid on a black background. The
 * constructor sets up the whole view: layout params, item animator, spacing decoration, the grid
 * layout manager and the adapter. After that, setAdsData replaces the offer list and tells the
 * adapter to redraw. The adapter and the view holders are inner classes that read the same
 * mAdInfoList: the adapter at bind time, and each holder again when its item is tapped. The tap
 * handler casts the parent activity to OfferWallActivity, so the Activity passed to the
 * constructor must be one, or a tap throws ClassCastException.
 */
package com.weltaren.view.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.InsetInformation;
import com.weltaren.imagecache.UrlImageViewCallback;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.OfferWallActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeltarenRecyclerViewStaggeredGridView extends RecyclerView {
	private static final String TAG = "WeltarenRecyclerViewStaggeredGridView";

	private Activity mParentActivity;

	private ArrayList<WeltarenOffer> mAdInfoList;
	private OfferAdapter mRecyclerViewAdAdapter;
	private StaggeredGridLayoutManager mSglm;
	
	/**
	 * The cast truncates, so a product of 7.5 becomes 7. The decoration adds this value on every
	 * side of every item, so two neighbouring items end up twice this far apart, while the outer
	 * edges get it once.
	 */
	private static final int INTER_ITEM_SPACING = ((int) (5.f * WeltarenUtils.DP_MULTPLIER));

	public WeltarenRecyclerViewStaggeredGridView(Activity parentActivity,
			int numberOfColumns) {
		super(parentActivity);
		
		mParentActivity = parentActivity;

		// create data array list
		mAdInfoList = new ArrayList<WeltarenOffer>();

		// set layout params
		RecyclerView.LayoutParams lps = new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Both dimensions are MATCH_PARENT, so the grid fills whatever container it is added to.
		setLayoutParams(lps);

		// setup recycler view
		setHasFixedSize(false);
		setItemAnimator(new DefaultItemAnimator());

		addItemDecoration(new WeltarenAdItemDecoration(INTER_ITEM_SPACING));

		// set style
		setBackgroundColor(Color.BLACK);
		
		// create layout manager
		mSglm = new StaggeredGridLayoutManager(numberOfColumns, StaggeredGridLayoutManager.VERTICAL);
		// The manager is kept in a field so that setNumberOfColumns can change the span count
		// later without building a new manager.
		setLayoutManager(mSglm);
		
		mRecyclerViewAdAdapter = new OfferAdapter();
		setAdapter(mRecyclerViewAdAdapter);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Changes the span count on the existing manager, and the items are laid out again in the new
	 * number of columns.
	 */
	public void setNumberOfColumns(int numOfColumns) {
		mSglm.setSpanCount(numOfColumns);
	}
	
	/**
	 * Private, so outside code can only use the Activity constructor, which sets up the list,
	 * manager and adapter.
	 */
	private WeltarenRecyclerViewStaggeredGridView(Context context) {
		super(context);
	}

	/**
	 * Builds a new list rather than keeping the caller's array, so later changes to that array do
	 * not reach the grid. An empty array gives an empty grid. A null array throws
	 * NullPointerException in the loop.
	 */
	public void setAdsData(WeltarenOffer[] adsArray) {
		mAdInfoList = new ArrayList<WeltarenOffer>();
		for (WeltarenOffer offerInfo : adsArray) {
			mAdInfoList.add(offerInfo);
		}
		// A full data-set change rebinds every visible cell, since the old and new lists are not
		// compared.
		mRecyclerViewAdAdapter.notifyDataSetChanged();
	}

	public class OffersFragmentViewHolder extends RecyclerView.ViewHolder  {
		private OfferItemView mOfferItemView;

		/**
		 * The item view must exist before the click listener and the layout step run, because both
		 * use it.
		 */
		public OffersFragmentViewHolder(LinearLayout parentLayout) {
			super(parentLayout);
			Context context = parentLayout.getContext();
			mOfferItemView = new OfferItemView(context);
			setOnItemClick(parentLayout);
			setLayout(parentLayout);
		}

		private void setOnItemClick(final LinearLayout parentLayout) {
			parentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Weltaren.verbose){
						Log.i(TAG, "item clicked position");
					}
					// pass the center of the item on screen
				    int[] location = new int[2];
				    // Sends the item's centre in screen coordinates. For example, a 300x400 item
				    // at (100, 200) sends (250, 400). The adapter position is read at click time,
				    // so it matches the current list; it is NO_POSITION while a new list awaits
				    // its layout, and such a tap opens nothing.
				    mOfferItemView.getLocationOnScreen(location);
				    location[0]+=mOfferItemView.getMeasuredWidth()/2;
				    location[1]+=mOfferItemView.getMeasuredHeight()/2;
					int position = getAdapterPosition();
					if (position != NO_POSITION) {
						((OfferWallActivity)mParentActivity).offerWallItemClicked(mAdInfoList.get(position), location);
					}
				}
			});
		}

		private void setLayout(LinearLayout parentLayout) {
			parentLayout.addView(getOfferItemView());
		}

		public OfferItemView getOfferItemView() {
			return mOfferItemView;
		}

		public void setOfferItemView(OfferItemView mOfferItemView) {
			this.mOfferItemView = mOfferItemView;
		}

	}

	/**
	 * Reads the outer mAdInfoList directly, so whatever list setAdsData last assigned is what gets
	 * counted and bound.
	 */
	public class OfferAdapter extends
			RecyclerView.Adapter<WeltarenRecyclerViewStaggeredGridView.OffersFragmentViewHolder> {

		@Override
		public OffersFragmentViewHolder onCreateViewHolder(
				ViewGroup parentViewGroup, int viewType) {

			// Each cell gets a new LinearLayout whose width and height are copied from the
			// parent's layout params into a MarginLayoutParams.
			ViewGroup.LayoutParams vhp = parentViewGroup.getLayoutParams();
			ViewGroup.MarginLayoutParams vhpMarginSplit = new ViewGroup.MarginLayoutParams(
					vhp);
			LinearLayout viewHolderParent = new LinearLayout(
					parentViewGroup.getContext());
			viewHolderParent.setLayoutParams(vhpMarginSplit);

			return new OffersFragmentViewHolder(viewHolderParent);
		}

		


		@Override
		public void onBindViewHolder(final OffersFragmentViewHolder holder,
				int position) {

			// Holders are reused as the user scrolls, so every field below is set on each bind,
			// including ones a previous offer may have changed.
			final WeltarenOffer adInfoObject = mAdInfoList.get(position);

			
			
			final OfferItemView offerItemView = holder.getOfferItemView();
			
			// Both insets come from the display width by integer division. For a width of 1080:
			// 1080/14 = 77 on the left and right, and 1080/8 = 135 on the top and bottom.
			final int leftRightDefaultBGPadding = WeltarenUtils.sDisplayWidth/14;
			final int topBottomDefaultBGPadding = WeltarenUtils.sDisplayWidth/8;
			final boolean isOfferForAccumulation = adInfoObject.getIsOfferForAccumulation();

			final TextView offerTitleTV = offerItemView.getOfferTitleTextView();
			offerTitleTV.setText(adInfoObject.getTitle());
			offerTitleTV.setTextColor(Color.parseColor("#ff5b5b5b"));
			offerTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			

			// load the offer image with an inset, scaling it in when not from cache
			UrlImageViewHelper.setUrlDrawable(offerItemView.getOfferImageView(),
					adInfoObject.getSquareImageUrl(), 0,  new UrlImageViewCallback(){

						// Only a network load plays the 300 ms overshoot animation, scaling the
						// image from 0 to full size around its centre. Cached images show at once,
						// so cells do not pop again when they are scrolled back into view.
						@Override
						public void onLoaded(final ImageView imageView, final Bitmap loadedBitmap,
								String url, boolean loadedFromCache){
							
							if (!loadedFromCache){

								ScaleAnimation scale =new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
								scale.setDuration(300);
								scale.setInterpolator(new OvershootInterpolator());
								imageView.startAnimation(scale);
							}
							else{
								Log.i(TAG, "loadedFromCache: "+loadedFromCache);
							}
						}
						

					},
					new InsetInformation(leftRightDefaultBGPadding, topBottomDefaultBGPadding, leftRightDefaultBGPadding, topBottomDefaultBGPadding));
			
			final ImageView offerCurrencyIV = offerItemView.getOfferCurrencyImageView();
			
			
			// Accumulation offers show a bundled icon that is fetched asynchronously. All other
			// offers load their own currency image from its URL.
			if (isOfferForAccumulation){
				WeltarenAssets.getBitmapBadAss(mParentActivity, "ic_accumulation.png", new VolleyImageListener(){

					@Override
					public void onSuccess(Bitmap responseBitmap) {
						offerCurrencyIV.setImageBitmap(responseBitmap);
					}

					@Override
					public void onFailure() {
						
					}
				});
			}else{
				
				if (Weltaren.verbose){
					Log.i(TAG, "offer.getCurrencyImageUrl() "+adInfoObject.getCurrencyImageUrl());
				}
				UrlImageViewHelper.setUrlDrawable(offerCurrencyIV,
						adInfoObject.getCurrencyImageUrl(), 0,null, null);
			}
			// With no pattern given, the formatter uses the default locale's number format. In an
			// English locale, 1500 becomes "1,500" and 2.0 becomes "2", with no trailing
			// separator.
			DecimalFormat resizedCreditDigit = new DecimalFormat();
			resizedCreditDigit.setDecimalSeparatorAlwaysShown(false);
			String creditToShow = ""; 
			
			// Accumulation offers show their accumulation points, and all other offers show their
			// credits.
			if (adInfoObject.getIsOfferForAccumulation()){
				creditToShow = resizedCreditDigit.format(adInfoObject.getAccumulationOfferPoints());
			}else{
				creditToShow = resizedCreditDigit.format(adInfoObject.getCredits());
			}
			
			
			final TextView offerCreditTV = offerItemView.getOfferCreditTextView();
			offerCreditTV.setText(creditToShow);
			offerCreditTV.setTextColor(Color.parseColor("#ff5b5b5b"));
			offerCreditTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			

			WeltarenAdType type = adInfoObject.getType();
			// The price-term icon depends only on the ad type and is set asynchronously when it
			// arrives. A failure leaves whatever image the view already had.
			WeltarenAssets.iconForAdType(getContext(), type,
					new VolleyImageListener() {

						@Override
						public void onSuccess(Bitmap responseBitmap) {
							offerItemView.getOfferPriceTermImageView().setImageBitmap(
									responseBitmap);

						}

						@Override
						public void onFailure() {

						}
					});
			

			final TextView priceTermTV = offerItemView.getOfferPriceTextView();
			priceTermTV.setText(adInfoObject.getPrice());
			priceTermTV.setTextColor(Color.parseColor("#ff5b5b5b"));
			priceTermTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			

			final TextView bottomDescriptionTV = offerItemView.getOfferDescriptionTextView();
			// A video hides the description entirely. Other types set VISIBLE explicitly, because
			// a reused holder may still be hidden from an earlier video bind.
			if (adInfoObject.getType() == WeltarenAdType.VIDEO){
				
				bottomDescriptionTV.setVisibility(GONE);

			}
			else{
				bottomDescriptionTV.setVisibility(VISIBLE);
				bottomDescriptionTV.setText(adInfoObject.getDescription());
				bottomDescriptionTV.setTextColor(Color.parseColor("#ff5b5b5b"));
				bottomDescriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			offerItemView.setAdId(adInfoObject.getAdId());
		}

		@Override
		public int getItemCount() {
			// The count always follows the current list, which is why the holder checks for
			// NO_POSITION before indexing.
			return mAdInfoList.size();
		}

	}

	/**
	 * Every item gets the same space on all four sides, whatever its position in the grid.
	 */
	public class WeltarenAdItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public WeltarenAdItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			outRect.left = space;
			outRect.right = space;
			outRect.bottom = space;
			outRect.top = space;

		}

	}

}
