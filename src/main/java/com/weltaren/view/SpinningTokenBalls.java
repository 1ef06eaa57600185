/*
 * Animates three white ovals, held as children of a centered RelativeLayout, that trade places
 * with each other. Each TokenAdsBall stores a start and an end pixel offset plus a start and an
 * end angle, and each ball's end values are the next ball's start values, so one pass moves ball 1
 * to ball 2's spot, ball 2 to ball 3's and ball 3 to ball 1's while rotating to match.
 * startAnimation() runs this pass on all three balls at once; when a first pass ends, its listener
 * starts a second pass on all three, and the second pass starts nothing further.
 */
package com.weltaren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.weltaren.WeltarenUtils;

/**
 * custom view for animating TokenAds popup "<3" shape
 */
public class SpinningTokenBalls extends RelativeLayout{

	/**
	 * Built once in commonConstructor; the ring of start and end values that links them is set
	 * there.
	 */
	private TokenAdsBall mTokenAdsBall1, mTokenAdsBall2, mTokenAdsBall3;
	
	/**
	 * Length of one pass in milliseconds, applied to both the rotation and the translation.
	 */
	private static final int ANIMATION_DURATION = 750;
	private static final int ANIMATION_CYCLE_DELAY_MILLIS = 5000;
	
	
	public SpinningTokenBalls(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		commonConstructor(context);
	}
	
	public SpinningTokenBalls(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonConstructor(context);
	}
	
	public SpinningTokenBalls(Context context) {
		super(context);
		commonConstructor(context);
	}
	
	private void commonConstructor(Context context) {
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Offsets are given in dp and turned into pixels, so at density 2.0 the -12 dp below
		// becomes -24 px.
		float ballPos1XStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -2, dm); 
		float ballPos1YStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, dm); 
		float ballPos2XStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -7, dm); 
		float ballPos2YStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		float ballPos3XStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -11, dm); 
		float ballPos3YStart = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		
		// Starting rotation of each ball in degrees.
		int ball1AngleStart = -32;
		int ball2AngleStart = -48;
		int ball3AngleStart = -140;

		// Each ball ends where the next one starts (1 to 2, 2 to 3, 3 to 1); a null color string
		// makes the ball white.
		mTokenAdsBall1 = new TokenAdsBall(context, ballPos1XStart, ballPos1YStart, ballPos2XStart, ballPos2YStart, ball1AngleStart, ball2AngleStart, null);
		mTokenAdsBall2 = new TokenAdsBall(context, ballPos2XStart, ballPos2YStart, ballPos3XStart, ballPos3YStart, ball2AngleStart, ball3AngleStart, null);
		mTokenAdsBall3 = new TokenAdsBall(context, ballPos3XStart, ballPos3YStart, ballPos1XStart, ballPos1YStart, ball3AngleStart, ball1AngleStart, null);
		
		addView(mTokenAdsBall1);
		addView(mTokenAdsBall2);
		addView(mTokenAdsBall3);
		
		// Children are centered within the layout.
		setGravity(Gravity.CENTER);
	}
	
	public void startAnimation() {
		startAnimation(mTokenAdsBall1, false);
		startAnimation(mTokenAdsBall2, false);
		startAnimation(mTokenAdsBall3, false);
	}
	
	/**
	 * The reverse flag only marks a second pass so its end does not start another; its animation
	 * uses the same start and end values as the first.
	 */
	private void startAnimation(final TokenAdsBall ball, final boolean reverse) {
		// The center is half of WeltarenUtils.ACTION_BAR_HEIGHT, truncated to int; for example 112
		// gives 56.
		int drawCenterX = (int)(WeltarenUtils.ACTION_BAR_HEIGHT / 2.0F);
		int drawCenterY = (int)(WeltarenUtils.ACTION_BAR_HEIGHT / 2.0F);
		
		// Pixel offsets are added to the center, so with a 56 px center and density 1.0, ball 1
		// moves in x from 54 (56 - 2) to 49 (56 - 7).
		TranslateAnimation translation = new TranslateAnimation(
				drawCenterX + ball.getStartLocX(), 
				drawCenterX + ball.getEndLocX(), 
				drawCenterY + ball.getStartLocY(), 
				drawCenterY + ball.getEndLocY());
		
		// With Animation.ABSOLUTE the 0.5f pivot is half a pixel from the ball's left and top
		// edges, not the middle of the oval.
		RotateAnimation rotation = new RotateAnimation(
				ball.getStartAngle(), 
				ball.getEndAngle(), 
				Animation.ABSOLUTE, 0.5f, 
				Animation.ABSOLUTE, 0.5f);
		// false lets the rotation and the translation each keep their own interpolator instead of
		// sharing one.
		final AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(rotation); 
		animSet.addAnimation(translation); 
		// Fill-after with fill enabled keeps each ball at its end offset and angle once the pass
		// is over; without it the ball would jump back to its layout position.
		animSet.setFillAfter(true); 
		animSet.setFillEnabled(true);
		animSet.setDuration(ANIMATION_DURATION);
		final AnimationListener animListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// after the forward pass, run all balls once more in reverse mode
				if (!reverse) {
					// The listener is detached and the set cancelled before the second pass
					// starts, so this set's end handling runs no further.
					animSet.setAnimationListener(null);
					animSet.cancel();
					startAnimation(mTokenAdsBall1, true);
					startAnimation(mTokenAdsBall2, true);
					startAnimation(mTokenAdsBall3, true);
				}
			}
			
		};
		animSet.setAnimationListener(animListener);
		
		// Starting an animation on the ball replaces whatever animation it was running.
		ball.startAnimation(animSet);
	}
	
	/**
	 * inner class holding ball properties like start location, end location and angles
	 */
	class TokenAdsBall extends View {
		
		/**
		 * Oval size in dp, turned into pixels in commonConstructor.
		 */
		private static final int BALL_WIDTH = 15;
		private static final int BALL_HEIGHT = 23;
		
		private RectF mBall;
		private Paint mBallsPaint;
		
		private float mBallStartLocX;
		private float mBallStartLocY;
		private int mBallStartAngle;
		private float mBallEndLocX;
		private float mBallEndLocY;
		private int mBallEndAngle;

		/**
		 * Location arguments are pixel offsets added to the draw center in startAnimation; angles
		 * are in degrees.
		 */
		public TokenAdsBall(Context context,
				float startLocationXDelta, float startLocationYDelta,
				float endLocationXDelta, float endLocationYDelta,
				int startAngle, int endAngle,
				String colorString) {
			super(context);
			mBallStartLocX = startLocationXDelta;
			mBallStartLocY = startLocationYDelta;
			mBallStartAngle = startAngle;
			
			mBallEndLocX = endLocationXDelta;
			mBallEndLocY = endLocationYDelta;
			mBallEndAngle = endAngle;
			
			commonConstructor(colorString);
		}
		
		public float getStartLocX() {
			return mBallStartLocX;
		}
		
		public float getStartLocY() {
			return mBallStartLocY;
		}
		
		public int getStartAngle() {
			return mBallStartAngle;
		}
		
		public float getEndLocX() {
			return mBallEndLocX;
		}
		
		public float getEndLocY() {
			return mBallEndLocY;
		}
		
		public int getEndAngle() {
			return mBallEndAngle;
		}

		/**
		 * The layout-inflation constructors leave all offsets and angles at zero and paint the
		 * ball white.
		 */
		public TokenAdsBall(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			commonConstructor(null);
		}
		
		public TokenAdsBall(Context context, AttributeSet attrs) {
			super(context, attrs);
			commonConstructor(null);
		}
		
		public TokenAdsBall(Context context) {
			super(context);
			commonConstructor(null);
		}
		
		private void commonConstructor(String colorString) {
			mBallsPaint = new Paint();
			
			// Null or empty gives white; anything else goes to Color.parseColor, which throws
			// IllegalArgumentException for a string it cannot read.
			if (TextUtils.isEmpty(colorString)) {
				mBallsPaint.setColor(Color.WHITE);
			} else {
				mBallsPaint.setColor(Color.parseColor(colorString));
			}
			
			mBallsPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mBallsPaint.setAntiAlias(true);
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float ballWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BALL_WIDTH, dm); 
			float ballHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BALL_HEIGHT, dm);
			// The oval is anchored at the view's top-left corner, so any positioning comes from
			// the animation.
			mBall = new RectF(0, 0, ballWidthPx, ballHeightPx);
			// View has no setGravity, so this call reaches the enclosing SpinningTokenBalls layout
			// and centers its children.
			setGravity(Gravity.CENTER);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// The same oval is drawn every time; movement and spin come only from the animation
			// applied to the view.
			canvas.drawOval(mBall, mBallsPaint);
		}
		
	}
	
}
