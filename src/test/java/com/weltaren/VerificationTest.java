/*
 * Tests how initialisation reacts to having no network, to a config missing a key, and to
 * overlapping verification requests. Every callback appends to mHeard: errors as WeltarenError
 * values, points answers as "points ..." strings. The order of the entries therefore shows which
 * listener fired first. awaitHeard drives the main looper until the expected number of entries has
 * arrived.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<Object> mHeard = new ArrayList<Object>();

	@Test
	public void offlineTheEventListenerHearsNoConnectionAndTheCallGoesNoFurther() throws Exception {
		Activity host = StandIn.freshHost();
		// With no active network info, the device appears offline to the SDK.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Weltaren.setEventListener(eventListener());

		Weltaren.getPoints(host, StandIn.APP_ID, "client-1", StandIn.SECRET_KEY, pointsListener());
		awaitHeard(2);

		// The event listener hears the connectivity error first, and only then does the points
		// listener get API_ERROR_SERVER. The state staying NOT_STARTED shows that no
		// initialisation round was begun.
		assertEquals(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION, mHeard.get(0));
		assertEquals("points " + WeltarenError.API_ERROR_SERVER, mHeard.get(1));
		assertEquals(GlobalState.InitState.NOT_STARTED, GlobalState.sInitState);
	}

	@Test
	public void aConfigMissingAKeyFailsTheCallAndTheNextCallInitialisesAgain() throws Exception {
		Activity host = StandIn.freshHost();
		Weltaren.setEventListener(eventListener());

		// The stand-in's config for this app has no asset list.
		Weltaren.getPoints(host, "broken-app", "client-1", StandIn.SECRET_KEY, pointsListener());
		awaitHeard(2);
		assertEquals(WeltarenError.API_ERROR_SERVER, mHeard.get(0));
		assertEquals("points " + WeltarenError.API_ERROR_SERVER, mHeard.get(1));
		// The state ends as FAILED rather than NOT_STARTED, yet the next call below still starts a
		// new round and gets 250 points for demo-app.
		assertEquals(GlobalState.InitState.FAILED, GlobalState.sInitState);

		Weltaren.getPoints(host, StandIn.APP_ID, "client-1", StandIn.SECRET_KEY, pointsListener());
		awaitHeard(3);
		assertEquals("points 250.0", mHeard.get(2));
		assertEquals(GlobalState.InitState.SUCCESSFUL, GlobalState.sInitState);
	}

	@Test
	public void callersWhoAskWhileARoundRunsGetThatRoundsAnswer() throws Exception {
		Activity host = StandIn.freshHost();
		for (int i = 0; i < 3; i++) {
			WeltarenInitVerifier.verifyApiUsage(host, StandIn.APP_ID, new IWeltarenVerificationListener() {
				@Override
				public void onVerificationSuccess(String advertiserId) {
					mHeard.add("success " + advertiserId);
				}

				@Override
				public void onVerificationFailure() {
					mHeard.add("failure");
				}
			});
		}
		// Read right after the three calls and before any idling, so the first call's round is
		// still running when the second and third arrive.
		assertEquals(GlobalState.InitState.IN_PROGRESS, GlobalState.sInitState);
		awaitHeard(3);
		// No advertising-id service answers under Robolectric, so the id is empty.
		assertEquals("[success , success , success ]", mHeard.toString());
	}

	/**
	 * Waits for at least count entries, not exactly count. A surplus entry is caught only by the
	 * index checks that follow.
	 */
	private void awaitHeard(final int count) throws Exception {
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mHeard.size() >= count;
			}
		});
	}

	private WeltarenEventListener eventListener() {
		return new WeltarenEventListener() {
			@Override
			public void onError(WeltarenError error) {
				mHeard.add(error);
			}

			@Override
			public void onShowPopup() {
			}

			@Override
			public void onClosePopup() {
			}
		};
	}

	private WeltarenGetPointsListener pointsListener() {
		return new WeltarenGetPointsListener() {
			@Override
			public void onPointsRetrieved(Double points) {
				mHeard.add("points " + points);
			}

			@Override
			public void onError(WeltarenError error) {
				mHeard.add("points " + error);
			}
		};
	}
}
