/*
 * A FrameLayout that strokes a rectangle in mColor, width pixels wide, around its drawn area.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * Draws a colored outline around the layout, as LinearLayoutOutlined does, on a FrameLayout, so
 * that children can be stacked.
 */
@SuppressLint("DrawAllocation")
public class FrameLayoutOutlined extends FrameLayout {

	private Paint strokePaint = new Paint();

	private int width;
	private int mColor;

	public FrameLayoutOutlined(Context context, int color, int width) {
		super(context);
		mColor = color;
		this.width = width;
		// ViewGroups skip onDraw by default.
		this.setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The paint is set on every draw, so the outline takes the current color and width.
		strokePaint.setColor(mColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(width);

		// The rectangle comes from the clip bounds, e.g. a 200 by 100 clip gives 1,1 to 199,99.
		// onDraw runs before the children are drawn, so children cover the outline where they
		// overlap.
		Rect clipBounds = canvas.getClipBounds();
		// inset the outline by one pixel
		canvas.drawRect(new Rect(1, 1, clipBounds.right - 1, clipBounds.bottom - 1), strokePaint);
	}
}
