/*
 * Covers OfferAppDescriptionPopupActivity as reached by tapping the wall's first offer. It checks
 * the texts the popup shows, the show and close events and the closedOffer report, and the scale
 * animation from the tapped item. It also checks how the layout is chosen from the intent's
 * image-layout extra or the screen orientation, and that the popup refuses to show before
 * initialisation. tapFirstOffer is shared with OpenOfferTest. Tests build the popup themselves
 * from the intent it returns, often several times from one intent.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weltaren.GlobalState;
import com.weltaren.StandIn;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.model.WeltarenImgLayout;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	/**
	 * Filled by eventListener with error names and "show" or "close", in the order the SDK calls
	 * back.
	 */
	private final List<String> mHeard = new ArrayList<String>();

	/**
	 * Taps the wall's first offer; the intent it starts the popup with.
	 */
	static Intent tapFirstOffer() throws Exception {
		OfferWallActivity wall = OfferWallTest.openOfferWall(StandIn.freshHost(), StandIn.APP_ID);
		WeltarenRecyclerViewStaggeredGridView grid = StandIn.find(wall.getWindow().getDecorView(),
				WeltarenRecyclerViewStaggeredGridView.class);
		// Only the click on the grid item is needed; the popup intent is then read from the
		// application's queue of started activities.
		grid.getChildAt(0).performClick();
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OfferAppDescriptionPopupActivity.class.getName(), popup.getComponent().getClassName());
		return popup;
	}

	@Test
	public void tappingAnOfferOpensItsPopupAndClosingItReportsHowLongItWasOpen() throws Exception {
		Intent intent = tapFirstOffer();
		// Set after tapFirstOffer, because freshHost inside it clears the event listener.
		Weltaren.setEventListener(eventListener());
		ActivityController<OfferAppDescriptionPopupActivity> controller = Robolectric
				.buildActivity(OfferAppDescriptionPopupActivity.class, intent).setup();
		OfferAppDescriptionPopupActivity popup = controller.get();

		assertEquals("[Candy Quest, 1,500 Coins, Install and reach level 5, Free, Get it]",
				StandIn.texts(popup.mContentView).toString());
		// Setting up the popup has already fired onShowPopup.
		assertEquals("[show]", mHeard.toString());

		popup.mCloseButton.performClick();
		// Pausing takes the finishing popup through its lifecycle. Close has been heard by then,
		// and the closedOffer report with millisOpen follows asynchronously.
		controller.pause();
		assertTrue(popup.isFinishing());
		assertEquals("[show, close]", mHeard.toString());
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return StandIn.reports().contains("/TAS/v1/offers/closedOffer?appId=demo-app&clientId=client-1&millisOpen=");
			}
		});
	}

	@Test
	public void thePopupGrowsOutOfTheTappedItemsCentre() throws Exception {
		Intent intent = tapFirstOffer();
		WeltarenOffer offer = intent.getParcelableExtra("OFFER_EXTRA");
		assertEquals("Candy Quest", offer.getTitle());
		int[] centre = ((WeltarenScaleAnimation) intent.getParcelableExtra("ANIMATION_EXTRA")).getScreenChoords();
		// Positive coordinates show that the animation records where on screen the tapped item
		// sat.
		assertTrue(centre[0] > 0 && centre[1] > 0);
		OfferAppDescriptionPopupActivity popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent)
				.setup().get();
		assertNotNull(popup.mWindowView.getLayoutAnimation());
	}

	@Test
	public void theIntentsImageLayoutOrTheOrientationPicksTheLayout() throws Exception {
		Intent intent = tapFirstOffer();
		assertEquals("[Candy Quest, Earn 1,500 Coins Now!, Install and reach level 5, Free, Earn Now!]",
				popupTexts(intent, WeltarenImgLayout.LONG));
		assertEquals("[Candy Quest, 1,500 Coins, Install and reach level 5, Free, Get 1,500 Coins now!]",
				popupTexts(intent, WeltarenImgLayout.WIDE));
		assertEquals("[Candy Quest, 1,500 Coins, Install and reach level 5, Free, Earn 1,500 Coins Now!]",
				popupTexts(intent, WeltarenImgLayout.SQUARE));

		OfferAppDescriptionPopupActivity portrait = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class,
				intent.putExtra("IS_PREFERRED_IMG_LAYOUT_EXTRA", -1)).setup().get();
		assertNull(portrait.findViewById(AbstractOfferAppDescriptionPopupActivity.INFOLEFTLAYOUTPTID));
		RuntimeEnvironment.setQualifiers("+land");
		OfferAppDescriptionPopupActivity landscape = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class,
				intent).setup().get();
		assertNotNull(landscape.findViewById(AbstractOfferAppDescriptionPopupActivity.INFOLEFTLAYOUTPTID));

		// recreated from saved state, as on a rotation: the same offer in the same layout
		OfferAppDescriptionPopupActivity recreated = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class,
				intent.putExtra("IS_PREFERRED_IMG_LAYOUT_EXTRA", WeltarenImgLayout.LONG.ordinal())).setup().recreate().get();
		assertEquals("[Candy Quest, Earn 1,500 Coins Now!, Install and reach level 5, Free, Earn Now!]",
				StandIn.texts(recreated.mContentView).toString());
	}

	@Test
	public void thePopupRefusesToShowBeforeInit() throws Exception {
		Intent intent = tapFirstOffer();
		// Reset after tapFirstOffer has initialised the SDK, so only the popup sees NOT_STARTED.
		GlobalState.sInitState = GlobalState.InitState.NOT_STARTED;
		OfferAppDescriptionPopupActivity popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class, intent)
				.create().get();
		assertTrue(popup.isFinishing());
		assertNull(popup.mWindowView);
	}

	/**
	 * putExtra returns the same Intent, so each call changes the intent the test holds, and later
	 * builds see the last layout set. A popup that finished during setup would show nothing, so
	 * that is ruled out before its texts are read.
	 */
	private static String popupTexts(Intent intent, WeltarenImgLayout layout) {
		OfferAppDescriptionPopupActivity popup = Robolectric.buildActivity(OfferAppDescriptionPopupActivity.class,
				intent.putExtra("IS_PREFERRED_IMG_LAYOUT_EXTRA", layout.ordinal())).setup().get();
		assertFalse(popup.isFinishing());
		return StandIn.texts(popup.mContentView).toString();
	}

	private WeltarenEventListener eventListener() {
		return new WeltarenEventListener() {
			@Override
			public void onError(WeltarenError error) {
				mHeard.add(error.name());
			}

			@Override
			public void onShowPopup() {
				mHeard.add("show");
			}

			@Override
			public void onClosePopup() {
				mHeard.add("close");
			}
		};
	}
}
