/*
 * Opens the offer wall the way a host app does and checks what it shows. It expects the server's
 * offers in the staggered grid, the localised no-offers text for an app with none, and the same
 * text when the offers request fails. openOfferWall is shared with the menu and popup tests. It
 * captures the started intent and builds the activity itself, since Robolectric only records
 * startActivity calls.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.weltaren.StandIn;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenUtils;
import com.weltaren.view.RecyclerView.WeltarenRecyclerViewStaggeredGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	/**
	 * Opens the offer wall as a host does and waits until it shows the offers or their absence.
	 */
	static OfferWallActivity openOfferWall(Activity host, String appId) throws Exception {
		Weltaren.showOfferWall(host, appId, "client-1");
		final Intent[] started = new Intent[1];
		// showOfferWall starts OfferWallActivity asynchronously, so the application's
		// started-activity queue is polled until the intent appears.
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(OfferWallActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("client-1", started[0].getStringExtra(OfferWallActivity.CLIENT_ID_EXTRA));
		final OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class, started[0]).setup().get();
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<String> texts = StandIn.texts(wall.getWindow().getDecorView());
				// More than three texts is taken as the grid having filled, and the no-offers text
				// stands for the empty case, so either outcome ends the wait.
				return texts.size() > 3 || texts.contains("No offers right now. Come back soon!");
			}
		});
		return wall;
	}

	@Test
	public void showOfferWallShowsTheServersOffersInTheGrid() throws Exception {
		OfferWallActivity wall = openOfferWall(StandIn.freshHost(), StandIn.APP_ID);
		List<String> texts = StandIn.texts(wall.getWindow().getDecorView());
		// Texts come in layout order: for each offer its title, amount, price and description. The
		// second offer shows no description.
		assertEquals("[Candy Quest, 1,500, Free, Install and reach level 5, Space Trailer, 20, Free, "
				+ "Word Garden, 2.5, $0.99, Install and play for 3 days]", texts.toString());
		assertTrue(StandIn.find(wall.getWindow().getDecorView(), WeltarenRecyclerViewStaggeredGridView.class) != null);
	}

	@Test
	public void anAppWithoutOffersGetsTheLocalisedNoOffersText() throws Exception {
		OfferWallActivity wall = openOfferWall(StandIn.freshHost(), "empty-app");
		assertEquals("[No offers right now. Come back soon!]", StandIn.texts(wall.getWindow().getDecorView()).toString());
	}

	@Test
	public void aFailedOffersRequestShowsTheNoOffersText() throws Exception {
		Activity host = StandIn.initialisedHost(StandIn.APP_ID);
		// initialisedHost has already run, so only the offers request meets the unserved path, not
		// initialisation.
		WeltarenUtils.GET_OFFERWALL_URL_FORMAT = "https://api.offers-sdk.example/TAS/v1/missing";
		try {
			OfferWallActivity wall = openOfferWall(host, StandIn.APP_ID);
			assertEquals("[No offers right now. Come back soon!]", StandIn.texts(wall.getWindow().getDecorView()).toString());
		} finally {
			// GET_OFFERWALL_URL_FORMAT is static, so it is restored even on failure to keep later
			// tests from using the broken address.
			WeltarenUtils.refreshFormats();
		}
	}
}
