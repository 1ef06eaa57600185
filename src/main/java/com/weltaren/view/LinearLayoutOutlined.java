/*
 * A LinearLayout that paints only a stroke rectangle, in a chosen color and width, just inside its
 * clip bounds. onDraw draws the rectangle and never fills it.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Draws a colored outline (only) around the layout
 */
@SuppressLint("DrawAllocation")
public class LinearLayoutOutlined extends LinearLayout	
{
	private Paint strokePaint = new Paint();

	private int width;
	private int mColor; 	
	
	public LinearLayoutOutlined(Context context) 
	{
		// Without a color, mColor stays 0 (fully transparent) and the stroke width 0 draws a
		// hairline, so nothing shows until setBorderColor is called.
		super(context);
		// ViewGroups skip onDraw by default; this turns drawing back on.
		this.setWillNotDraw(false);
	}
	
	public LinearLayoutOutlined(Context context, int color, int width) 
	{
		super(context);
		mColor = color;		
		this.width = width;
		this.setWillNotDraw(false);
	}

	public LinearLayoutOutlined(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.setWillNotDraw(false);
	}
	
	/**
	 * Does not invalidate the view; the new color appears on the next draw.
	 */
	public void setBorderColor(int color)
	{
		mColor = color;
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{
		strokePaint.setColor(mColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(width);

		// With clip bounds of 0,0,200,100 the outline runs from 1,1 to 199,99.
		Rect clipBounds = canvas.getClipBounds();
		// inset the outline by one pixel
		Rect outline = new Rect(1, 1, clipBounds.right - 1,
				clipBounds.bottom - 1);
		canvas.drawRect(outline, strokePaint);
	}


}
