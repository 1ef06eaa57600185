/*
 * Draws one filled white rectangle with rounded corners, its bounds given in pixels when the view
 * is constructed.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * custom view for generating a white rectangle with rounded corners
 */
public class SquarePopupIconBg extends View {

	/**
	 * Bounds in the view's own coordinates, fixed at construction.
	 */
	private RectF mRectBoundaries;
	private Paint mSquarePaint;

	/**
	 * Arguments are the left, top, right and bottom edges in pixels.
	 */
	public SquarePopupIconBg(Context context, float startX, float startY, float endX, float endY) {
		super(context);
		onCreate(startX, startY, endX, endY);
	}

	private void onCreate(float startX, float startY, float endX, float endY) {
		mSquarePaint = new Paint();
		mSquarePaint.setColor(Color.WHITE);
		mSquarePaint.setStyle(Paint.Style.FILL);
		mRectBoundaries = new RectF(startX, startY, endX, endY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both corner radii are 20 raw pixels, not scaled by screen density, so the rounding looks
		// smaller on denser screens.
		canvas.drawRoundRect(mRectBoundaries, 20, 20, mSquarePaint);
		super.onDraw(canvas);
	}

	public SquarePopupIconBg(Context context) {
		super(context);
	}

	public SquarePopupIconBg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquarePopupIconBg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
