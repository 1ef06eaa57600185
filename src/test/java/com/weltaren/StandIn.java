/*
 * Shared helpers for the Robolectric tests: a host Activity with the SDK either reset or already
 * initialised, a loop that drives the main looper until a condition holds, two view-tree searches,
 * and a fetch of the reports the server has logged. freshHost comes first in every test. It waits
 * for the server and resets the static GlobalState.sInitState and event listener, which the SDK
 * keeps from one test to the next. initialisedHost builds on freshHost and then waits through
 * idleUntil, which every asynchronous test also relies on.
 */
package com.weltaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helpers: the stand-in servers of stubs/ (which the build starts), the main looper, and an
 * SDK that is already initialised.
 */
public class StandIn {

	public static final String APP_ID = "demo-app";
	public static final String SECRET_KEY = "demo-secret";

	/**
	 * Set once the server has accepted a connection; it is static, so later awaitServer calls in
	 * the same run skip the probe.
	 */
	private static boolean sUp;

	/**
	 * A fresh start: nothing initialised, no verification round running.
	 */
	public static Activity freshHost() throws Exception {
		awaitServer();
		// Resetting this static state keeps an init result or a listener from an earlier test from
		// reaching this one.
		GlobalState.sInitState = GlobalState.InitState.NOT_STARTED;
		Weltaren.setEventListener(null);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * A host whose SDK was initialised from the stand-in's config for appId.
	 */
	public static Activity initialisedHost(String appId) throws Exception {
		final Activity host = freshHost();
		// A one-slot array, because the anonymous listener can only capture an effectively final
		// variable; null means no answer has come yet.
		final Boolean[] verified = new Boolean[1];
		WeltarenInitVerifier.verifyApiUsage(host, appId, new IWeltarenVerificationListener() {
			@Override
			public void onVerificationSuccess(String advertiserId) {
				verified[0] = true;
			}

			@Override
			public void onVerificationFailure() {
				verified[0] = false;
			}
		});
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return verified[0] != null;
			}
		});
		// Fails when the round ended in onVerificationFailure. idleUntil has already ruled out
		// null, so the unboxing cannot throw.
		assertTrue(verified[0]);
		return host;
	}

	/**
	 * Runs the main looper until the condition holds, failing after 20 seconds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass runs 50 ms of main-looper time, then checks. The short real sleep gives
			// the SDK's background threads time to finish network work before the next pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * The texts of the shown TextViews (buttons too) under view, in layout order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE is skipped together with its whole subtree, so texts under a
		// GONE container never appear.
		if (view.getVisibility() == View.VISIBLE) {
			// Button extends TextView, so button labels are collected as well.
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/**
	 * The first view of the class under view, or null.
	 */
	public static <T extends View> T find(View view, Class<T> viewClass) {
		// The view itself is checked before its children, so the search is depth-first in child
		// order and returns the first match it meets.
		if (viewClass.isInstance(view)) {
			return viewClass.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), viewClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The reports the stand-in received so far, one per line.
	 */
	public static String reports() throws Exception {
		InputStream in = new URL("https://api.offers-sdk.example/reports").openStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token. An empty body has no token and yields "". Closing the Scanner also closes the
		// stream.
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	private static void awaitServer() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// Polls every 200 ms for up to 60 seconds by connecting to port 443 of the static-content
		// host. The socket is closed at once; only the fact that it connected matters.
		while (!sUp) {
			try (Socket socket = new Socket("static.offers-sdk.example", 443)) {
				sUp = true;
			} catch (Exception e) {
				assertTrue("stand-in not up", System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}
	}
}
