/*
 * Drives the first Weltaren.getPoints call from an uninitialised state and checks that it
 * initialises the SDK from the server's config before answering. By the time the points arrive,
 * the terms URL, the downloaded menu icon file, the localised strings and the sponsored-by decor
 * must all exist. A second call on the same host must find the state already SUCCESSFUL and still
 * deliver points.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weltaren.model.WeltarenSponsoredByViewProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Test
	public void firstCallInitialisesFromTheServersAndLaterCallsFindItDone() throws Exception {
		final Activity host = StandIn.freshHost();
		final Double[] points = new Double[2];
		Weltaren.getPoints(host, StandIn.APP_ID, "client-1", StandIn.SECRET_KEY, listener(points, 0));
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return points[0] != null;
			}
		});

		assertEquals(GlobalState.InitState.SUCCESSFUL, GlobalState.sInitState);
		assertEquals("https://static.offers-sdk.example/terms", WeltarenConfig.getTermsURL());
		assertTrue(new File(host.getFilesDir(), "ic_menu.png").exists());
		assertEquals("Help", WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OW_MENU_SUPPORT, null));
		assertTrue(new WeltarenSponsoredByViewProperties().loadInstanceFromSPrefs(host));
		assertEquals(250d, points[0], 0);

		Weltaren.getPoints(host, StandIn.APP_ID, "client-1", StandIn.SECRET_KEY, listener(points, 1));
		// Checked straight after the call returns and before any idling, which shows the second
		// call did not put the state back to IN_PROGRESS.
		assertEquals(GlobalState.InitState.SUCCESSFUL, GlobalState.sInitState);
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return points[1] != null;
			}
		});
	}

	/**
	 * Each listener writes into its own slot of the shared array, so the test can tell the first
	 * answer from the second. An error throws on the looper and fails the test.
	 */
	private static WeltarenGetPointsListener listener(final Double[] points, final int index) {
		return new WeltarenGetPointsListener() {
			@Override
			public void onPointsRetrieved(Double retrieved) {
				points[index] = retrieved;
			}

			@Override
			public void onError(WeltarenError error) {
				throw new AssertionError(error);
			}
		};
	}
}
