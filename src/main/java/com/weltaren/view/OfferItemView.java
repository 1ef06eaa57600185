/*
 * Builds an offer card in code and lets callers fill it in. Both constructors run layoutOffer
 * once. It creates a vertical content column as this layout's only child, in this order: image,
 * title, a separator, a credit/price row, a bottom separator and a description. Each view a caller
 * must fill in is kept in a protected field and returned by a getter. The ad id is held separately
 * and takes no part in layout.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenUtils;

/**
 * layoutOffer is protected and called from the constructor, so a subclass override runs before
 * that subclass's own field initializers. It must not rely on them.
 */
public class OfferItemView extends LinearLayout {
       /**
        * Set only inside layoutOffer. With the base layoutOffer, each of these is non-null once
        * construction finishes.
        */
       protected ScaleImageView offerImageView;
       protected TextView offerTitleTextView;
       protected ImageView offerCurrencyImageView;
       protected TextView offerCreditTextView;
       protected ImageView offerPriceTermImageView;
       protected TextView offerPriceTextView;
       protected TextView offerDescriptionTextView;
       protected View offerBottomHorizontalSepratorView;
	private static final String TAG = "OfferItemView";
	public static final int X_COORD_INDEX = 0; 
	public static final int Y_COORD_INDEX = 1;
	/**
	 * One unit times WeltarenUtils.DP_MULTPLIER, the same scaling used for every size below. Uses
	 * cast it to int, which truncates, so a multiplier below 1 would give a 0-pixel separator.
	 */
	private static final float SEPARATOR_SIZE = 1 * WeltarenUtils.DP_MULTPLIER;    
	
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays 0 until setAdId is called.
	 */
	protected int mAdId;
	
	/**
	 * layoutOffer must follow super() because it calls addView on this layout.
	 */
	public OfferItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutOffer(context);
	}

	public OfferItemView(Context context) {
		this(context, null);
	}

	/**
	 * Both overrides only delegate, so layout and attach behave exactly as in LinearLayout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/**
	 * Only stores the value; no relayout or redraw follows.
	 */
	public void setAdId(int adId)
	{
	    mAdId = adId;
	}
	
	public int getAdId()
    {
        return mAdId;
    }
	
	/**
	 * The getters return the views built in layoutOffer, so callers set their content directly
	 * instead of going through this class.
	 */
	public ScaleImageView getOfferImageView() {
        return offerImageView;
    }

    public TextView getOfferTitleTextView() {
        return offerTitleTextView;
    }

    public ImageView getOfferCurrencyImageView() {
        return offerCurrencyImageView;
    }

    public TextView getOfferCreditTextView() {
        return offerCreditTextView;
    }

    public ImageView getOfferPriceTermImageView() {
        return offerPriceTermImageView;
    }

    public TextView getOfferPriceTextView() {
        return offerPriceTextView;
    }

    public View getOfferBottomHorizontalSepratorView() {
        return offerBottomHorizontalSepratorView;
    }
    
    public TextView getOfferDescriptionTextView() {
        return offerDescriptionTextView;
    }
    
    /**
     * Each call appends a new content column. Calling it again would leave two stacked cards
     * inside this layout.
     */
    protected void layoutOffer(Context context) {

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Fills this layout, so any height beyond the children's natural size becomes extra space
        // that the weights below share out.
        contentView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Multi layer background.
        // Gradient background.
        RectShape rectShape = new RectShape();
        // Each layer has its own RectShape: a shape takes the size of the last bounds it was given.
        final ShapeDrawable gradientDrawable = new ShapeDrawable(rectShape);
        // ShapeDrawable asks for a new shader whenever its bounds change. The gradient then runs
        // from y=0 to the current height, so it always spans the whole background.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                LinearGradient gradient = new LinearGradient(0, 0, 0, height, new int[] {
                        Color.parseColor("#ff333333"), 
                        Color.parseColor("#ff666666"), 
                        Color.parseColor("#ff999999"),
                        Color.parseColor("#ffcccccc")
                }, new float[] {
                        1, 1, 1, 1
                }, Shader.TileMode.REPEAT);
                return gradient;
            }
        };
        gradientDrawable.setShaderFactory(shaderFactory);

        // White solid background.
        ShapeDrawable solidDrawable = new ShapeDrawable(new RectShape());
        solidDrawable.getPaint().setStyle(Paint.Style.FILL);
        solidDrawable.getPaint().setColor(Color.WHITE);

        // Trim and the white solid bkg.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                gradientDrawable, solidDrawable
        });
        // Layer 1 is the white fill, drawn over the gradient layer 0. It is inset only on the
        // right and bottom, so the gradient shows as a trim one unit wide along those two edges.
        // With a multiplier of 2, that trim is 2 pixels.
        layerDrawable.setLayerInset(1, 0, 0, (int) (1 * WeltarenUtils.DP_MULTPLIER),
                (int) (1 * WeltarenUtils.DP_MULTPLIER));
        contentView.setBackgroundDrawable(layerDrawable);

        // Item ImageView
        offerImageView = new ScaleImageView(context);
        // The weights share out the column's spare height. Image 17, title 1 and credit row 17
        // give 17/35, 1/35 and 17/35. For example, 70 spare pixels add 34, 2 and 34.
        LinearLayout.LayoutParams offerImageViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
        // The one-unit right margin matches the trim inset, so the image does not paint over the
        // gradient edge.
        offerImageViewLayoutParams.setMargins(0, 0, (int) (1 * WeltarenUtils.DP_MULTPLIER), 0);
        offerImageView.setLayoutParams(offerImageViewLayoutParams);
        contentView.addView(offerImageView);

        // Item Title
        offerTitleTextView = new TextView(context);
        offerTitleTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerTitleTextView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        LinearLayout.LayoutParams offerTitleTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
        offerTitleTextViewLayoutParams.setMargins((int) (7 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER),
                (int) (7 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER));
        offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
        contentView.addView(offerTitleTextView);

        // Horizontal Separator View
        View separator = new View(context);
        LinearLayout.LayoutParams speratorLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (int) SEPARATOR_SIZE);
        separator.setLayoutParams(speratorLayoutParams);
        separator.setBackgroundColor(Color.parseColor("#ffcccccc"));
        contentView.addView(separator);

        // Item Credit
        LinearLayout creditsLayout = new LinearLayout(context);
        // Full width of the column with natural height, plus weight 17 in the column.
        LinearLayout.LayoutParams creditsLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 17);
        creditsLayoutParams.setMargins((int) (3 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER),
                (int) (3 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER));
        // Fixed ids 1 to 8 are set only on the credit-row parts and the bottom separator. The
        // image, title, top separator and description get no id.
        creditsLayout.setId(1);

        LinearLayout creditsLayoutLeft = new LinearLayout(context);
        // Zero width with weight 1, like the right half, so the two halves split the row equally
        // after the divider. A 301-pixel row with a 1-pixel divider gives 150 pixels each.
        LinearLayout.LayoutParams creditsLayoutLeftLayoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        creditsLayoutLeft.setGravity(Gravity.CENTER);
        creditsLayoutLeft.setId(2);

        offerCurrencyImageView = new ImageView(context);
        // The icon and the credit text both carry weight 17 in this horizontal half. Spare width
        // is split evenly between them, and FIT_CENTER keeps the image centred in its widened box.
        LinearLayout.LayoutParams creditIconLayoutParams = new LinearLayout.LayoutParams(
                (int) (25 * WeltarenUtils.DP_MULTPLIER), (int) (25 * WeltarenUtils.DP_MULTPLIER), 17);
        offerCurrencyImageView.setId(5);
        offerCurrencyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        offerCurrencyImageView.setPadding((int) (1 * WeltarenUtils.DP_MULTPLIER),
                (int) (1 * WeltarenUtils.DP_MULTPLIER), (int) (1 * WeltarenUtils.DP_MULTPLIER),
                (int) (1 * WeltarenUtils.DP_MULTPLIER));

        offerCreditTextView = new TextView(context);
        offerCreditTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerCreditTextView.setTypeface(Typeface.SANS_SERIF);
        // The credit amount stays on one line and is cut with an ellipsis at the end when it is
        // too wide.
        offerCreditTextView.setSingleLine(true);
        offerCreditTextView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 17);
        offerCreditTextViewLayoutParams.leftMargin = (int) (1 * WeltarenUtils.DP_MULTPLIER);
        offerCreditTextViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
        offerCreditTextView.setId(6);

        // Item Divider - Vertical
        View v_separator = new View(context);
        // Fills the row's height, so the divider is as tall as the taller of the two halves.
        LinearLayout.LayoutParams v_separatorLayoutParams = new LinearLayout.LayoutParams(
                (int) SEPARATOR_SIZE, LayoutParams.FILL_PARENT);
        v_separator.setBackgroundColor(Color.parseColor("#ffcccccc"));
        v_separator.setId(3);

        // Item Price
        LinearLayout creditsLayoutRight = new LinearLayout(context);
        LinearLayout.LayoutParams creditsLayoutRightLayoutParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1);
        creditsLayoutRight.setId(4);
        creditsLayoutRight.setGravity(Gravity.CENTER);

        // The price-term icon is 20 units square, smaller than the 25-unit currency icon. Its
        // 3-unit top margin matches the price text beside it.
        offerPriceTermImageView = new ImageView(context);
        LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (20 * WeltarenUtils.DP_MULTPLIER), (int) (20 * WeltarenUtils.DP_MULTPLIER), 17);
        offerPriceTermImageViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);
        offerPriceTermImageViewLayoutParams.leftMargin = (int) (2 * WeltarenUtils.DP_MULTPLIER);
        offerPriceTermImageView.setId(7);
        offerPriceTermImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        offerPriceTermImageView.setPadding((int) (1 * WeltarenUtils.DP_MULTPLIER),
                (int) (1 * WeltarenUtils.DP_MULTPLIER), (int) (1 * WeltarenUtils.DP_MULTPLIER),
                (int) (1 * WeltarenUtils.DP_MULTPLIER));

        LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
        offerPriceTextViewLayoutParams.leftMargin = (int) (1 * WeltarenUtils.DP_MULTPLIER);
        offerPriceTextViewLayoutParams.topMargin = (int) (3 * WeltarenUtils.DP_MULTPLIER);

        offerPriceTextView = new TextView(context);
        offerPriceTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerPriceTextView.setTypeface(Typeface.SANS_SERIF);
        offerPriceTextView.setSingleLine(true);
        offerPriceTextView.setEllipsize(TextUtils.TruncateAt.END);

        // The views and their params are all built first and assembled here. Order of addView
        // decides position: left half, then divider, then right half.
        creditsLayout.setLayoutParams(creditsLayoutParams);
        contentView.addView(creditsLayout);

        creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);
        creditsLayout.addView(creditsLayoutLeft);

        v_separator.setLayoutParams(v_separatorLayoutParams);
        creditsLayout.addView(v_separator);

        creditsLayoutRight.setLayoutParams(creditsLayoutRightLayoutParams);
        creditsLayout.addView(creditsLayoutRight);

        offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
        offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
        creditsLayoutLeft.addView(offerCurrencyImageView);
        creditsLayoutLeft.addView(offerCreditTextView);

        offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
        offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);
        creditsLayoutRight.addView(offerPriceTermImageView);
        creditsLayoutRight.addView(offerPriceTextView);

        // Horizontal Separator View
        offerBottomHorizontalSepratorView = new View(context);
        LinearLayout.LayoutParams speratorLayoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, (int) SEPARATOR_SIZE);
        offerBottomHorizontalSepratorView.setLayoutParams(speratorLayoutParams2);
        offerBottomHorizontalSepratorView.setBackgroundColor(Color.parseColor("#ffcccccc"));
        offerBottomHorizontalSepratorView.setId(8);
        contentView.addView(offerBottomHorizontalSepratorView);

        // Item Description
        offerDescriptionTextView = new TextView(context);
        offerDescriptionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
        offerDescriptionTextView.setTypeface(Typeface.SANS_SERIF);
        LinearLayout.LayoutParams offerDescriptionTextViewLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        offerDescriptionTextViewLayoutParams.setMargins(
                (int) (7 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER),
                (int) (7 * WeltarenUtils.DP_MULTPLIER),
                (int) (10 * WeltarenUtils.DP_MULTPLIER));
        offerDescriptionTextView.setMaxLines(1);
        offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
        // setSingleLine(true) also turns horizontal scrolling on. The call after it must stay
        // afterwards to turn scrolling off again, so the end ellipsis still applies.
        offerDescriptionTextView.setSingleLine(true);
        offerDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        offerDescriptionTextView.setHorizontallyScrolling(false);
        // Has no weight, so it keeps its natural one-line height whatever spare space the column
        // has.
        contentView.addView(offerDescriptionTextView);
         
        // The content column is this layout's only child. The trimmed background lives on the
        // column, not on this view.
        addView(contentView);

    }

}
