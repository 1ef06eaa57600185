/*
 * Exercises the SDK's custom views without any server. The offer views must attach their children
 * when constructed, and the outlined layouts and popup icon background must paint the expected
 * pixels. SpinningTokenBalls must replace its first animation once that animation ends. The native
 * graphics mode makes Canvas drawing produce real pixels, which the pixel checks depend on. layout
 * and draw size every view to 100 by 100.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void offerViewsBuildTheirChildren() {
		OfferItemView item = new OfferItemView(mContext);
		assertTrue(item.getOfferTitleTextView().getParent() != null);
		assertTrue(item.getOfferImageView().getParent() != null);
		assertTrue(item.getOfferPriceTextView().getParent() != null);
		assertTrue(item.getOfferDescriptionTextView().getParent() != null);

		OfferItemDescriptionView description = new OfferItemDescriptionView(mContext);
		assertTrue(description.getActionButton().getParent() != null);
		assertTrue(description.getCloseButton().getParent() != null);
		assertTrue(description.getOfferRatingBar().getParent() != null);
		assertTrue(description.getOfferCreditTextView().getParent() != null);
	}

	@Test
	public void outlinedLayoutsAndTheIconBackgroundDrawTheirShapes() {
		// With a 4-pixel outline, x=1 falls inside the left edge, while the centre (50,50) stays
		// unpainted.
		Bitmap linear = draw(new LinearLayoutOutlined(mContext, Color.RED, 4));
		assertEquals(Color.RED, linear.getPixel(1, 50));
		assertEquals(Color.TRANSPARENT, linear.getPixel(50, 50));

		Bitmap frame = draw(new FrameLayoutOutlined(mContext, Color.BLUE, 4));
		// x=98 lies in the last four columns (96 to 99) of the 100-pixel-wide bitmap, so it is on
		// the right outline.
		assertEquals(Color.BLUE, frame.getPixel(98, 50));
		assertEquals(Color.TRANSPARENT, frame.getPixel(50, 50));

		// (35,35) sits midway between 10 and 60 on both axes, inside the filled shape; (80,80)
		// lies past 60 on both axes, outside it.
		Bitmap square = draw(new SquarePopupIconBg(mContext, 10, 10, 60, 60));
		assertEquals(Color.WHITE, square.getPixel(35, 35));
		assertEquals(Color.TRANSPARENT, square.getPixel(80, 80));
	}

	@Test
	public void spinningTokenBallsRunAForwardThenAReversePass() {
		SpinningTokenBalls balls = new SpinningTokenBalls(mContext);
		layout(balls);
		balls.startAnimation();
		View ball = balls.getChildAt(0);
		Animation forward = ball.getAnimation();
		assertNotNull(forward);
		// View animations advance only when the view is drawn, so each 100 ms of looper time is
		// followed by a draw. Ten steps cover one second.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			draw(balls);
		}
		assertTrue(forward.hasEnded());
		// A different Animation object on the same ball shows that the reverse pass was started
		// after the forward one ended.
		assertNotSame(forward, ball.getAnimation());
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
	}

	private static Bitmap draw(View view) {
		// A zero width means the view has not been laid out yet; views already laid out keep their
		// size.
		if (view.getWidth() == 0) {
			layout(view);
		}
		// A new ARGB_8888 bitmap starts fully transparent, which the TRANSPARENT checks rely on.
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
