package com.weltaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Test helpers: the stand-in servers of stubs/ (which the build starts), the main looper, and an
 * SDK that is already initialised.
 */
public class StandIn {

	public static final String APP_ID = "demo-app";
	public static final String SECRET_KEY = "demo-secret";

	private static boolean sUp;

	/**
	 * A fresh start: nothing initialised, no verification round running.
	 */
	public static Activity freshHost() throws Exception {
		awaitServer();
		GlobalState.sInitState = GlobalState.InitState.NOT_STARTED;
		Weltaren.setEventListener(null);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * A host whose SDK was initialised from the stand-in's config for appId.
	 */
	public static Activity initialisedHost(String appId) throws Exception {
		final Activity host = freshHost();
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
		assertTrue(verified[0]);
		return host;
	}

	/**
	 * Runs the main looper until the condition holds, failing after 20 seconds.
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * The reports the stand-in received so far, one per line.
	 */
	public static String reports() throws Exception {
		InputStream in = new URL("https://api.offers-sdk.example/reports").openStream();
		try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	private static void awaitServer() throws Exception {
		long end = System.currentTimeMillis() + 60000;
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
