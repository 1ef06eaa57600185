/*
 * Tests Weltaren.getPoints. Each call reports through a listener that adds either the points or a
 * WeltarenError to mHeard, and getPoints waits until one arrives and returns the list as text. The
 * last test watches WeltarenGetPoints' static counters. It checks that a 0 answer is asked again
 * only while the retry count and the time limit allow, and that the asking then stops with 0
 * points.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltaren.model.WeltarenGetPoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * What the listener heard, in order. It is cleared before each call, so the text holds one
	 * call's answer.
	 */
	private final List<Object> mHeard = new ArrayList<Object>();

	@Test
	public void getPointsAnswersThePointsTheServerHoldsForTheClient() throws Exception {
		Activity host = StandIn.freshHost();
		// Works on a host that has not been initialised.
		assertEquals("[250.0]", getPoints(host, StandIn.APP_ID, "client-1", StandIn.SECRET_KEY));
	}

	@Test
	public void serverAnswersMapToPointsOrErrors() throws Exception {
		Activity host = StandIn.initialisedHost(StandIn.APP_ID);
		// -1: no points, told as 0
		assertEquals("[0.0]", getPoints(host, StandIn.APP_ID, "no-points", StandIn.SECRET_KEY));
		// 0, 0, then 120: asked again until they are there
		assertEquals("[120.0]", getPoints(host, StandIn.APP_ID, "slow-client", StandIn.SECRET_KEY));
		// a hash made with another secret key
		assertEquals("[API_ERROR_FRAUD]", getPoints(host, StandIn.APP_ID, "client-1", "not-the-secret"));
		// the stand-in knows no secret for this app and answers 404
		assertEquals("[API_ERROR_SERVER]", getPoints(host, "unknown-app", "client-1", StandIn.SECRET_KEY));
	}

	@Test
	public void notYetIsAskedAgainOnlyWithinTheRetriesAndTheTimeLimit() throws Exception {
		Activity host = StandIn.initialisedHost(StandIn.APP_ID);
		Weltaren.getPoints(host, StandIn.APP_ID, "pending", StandIn.SECRET_KEY, listener());
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WeltarenGetPoints.sCurrentAttempt == WeltarenGetPoints.REQUEST_MAX_RETRIES;
			}
		});
		// the last retry's answer is still 0: nothing more is asked, and no points so far are told
		idle(30000);
		assertEquals(WeltarenGetPoints.REQUEST_MAX_RETRIES, WeltarenGetPoints.sCurrentAttempt);
		assertFalse(WeltarenGetPoints.sGetPointsRunning);
		assertEquals("[0.0]", mHeard.toString());
		mHeard.clear();

		// A new call starts the counter again, which shows as it falls back under the limit.
		Weltaren.getPoints(host, StandIn.APP_ID, "pending", StandIn.SECRET_KEY, listener());
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WeltarenGetPoints.sCurrentAttempt < WeltarenGetPoints.REQUEST_MAX_RETRIES;
			}
		});
		// past the time limit: the next 0 ends the asking
		WeltarenGetPoints.sRequestStartTimeMillis -= WeltarenGetPoints.REQUEST_MAX_TOTAL_TIME_SECONDS * 1000 + 1;
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !WeltarenGetPoints.sGetPointsRunning;
			}
		});
		idle(30000);
		// Fewer than two attempts: the time limit ended the asking after the first 0, before the
		// retries ran out.
		assertTrue(WeltarenGetPoints.sCurrentAttempt < 2);
		assertFalse(WeltarenGetPoints.sGetPointsRunning);
		assertEquals("[0.0]", mHeard.toString());
	}

	private String getPoints(Activity host, String appId, String clientId, String secretKey) throws Exception {
		mHeard.clear();
		Weltaren.getPoints(host, appId, clientId, secretKey, listener());
		StandIn.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mHeard.isEmpty();
			}
		});
		return mHeard.toString();
	}

	private static void idle(long millis) throws InterruptedException {
		// Real time passes first, for work done off the main thread. The main looper then runs
		// every task due within millis of its clock, so any delayed further request would run and
		// show in the checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Each call gets a fresh listener writing into mHeard.
	 */
	private WeltarenGetPointsListener listener() {
		return new WeltarenGetPointsListener() {
			@Override
			public void onPointsRetrieved(Double points) {
				mHeard.add(points);
			}

			@Override
			public void onError(WeltarenError error) {
				mHeard.add(error);
			}
		};
	}
}
