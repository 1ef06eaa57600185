/*
 * Runs ExampleHostActivity under Robolectric as a command-line program. main waits until the SDK's
 * server host accepts connections, runs the Device test through JUnitCore and turns its result
 * into the exit status. Device.run starts the host activity and pumps the main looper in short
 * rounds. Meanwhile it builds each activity the SDK asks to start, then reports the host screen
 * and the last started screen.
 */
package com.weltaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;

/**
 * Does a device's part for the example host under Robolectric: starts ExampleHostActivity with
 * the settings example.appId, example.clientId and example.secretKey, runs the main looper,
 * starts each activity the SDK asks for, and prints each screen's texts and saves it as a PNG
 * under target/.
 */
public class ExampleLauncher {

	public static void main(String[] args) throws Exception {
		// The stand-in servers start beside this launcher: wait until they listen.
		for (int tries = 0;; tries++) {
			try (Socket socket = new Socket("static.offers-sdk.example", 443)) {
				break;
			} catch (IOException e) {
				if (tries == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		// Failures print with their stack traces; the exit status is 0 only when the test passed.
		Result result = new JUnitCore().run(Device.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {

		@Test
		public void run() throws Exception {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleHostActivity.class)
					.putExtra(ExampleHostActivity.APP_ID, System.getProperty("example.appId"))
					.putExtra(ExampleHostActivity.CLIENT_ID, System.getProperty("example.clientId"))
					.putExtra(ExampleHostActivity.SECRET_KEY, System.getProperty("example.secretKey"));
			Activity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
			int screen = 0;
			Activity current = host;
			// Each pass runs the looper for 200 ms and then takes at most one started activity. A
			// start moves the deadline to 4 s after it, which can shorten the window as well as
			// extend it: a start at 1 s ends the loop near 5 s instead of 8 s.
			for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end;) {
				runLooper(200);
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					// setup() takes the new activity through create, start and resume; only the
					// last one started is kept in current.
					current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class), next).setup().get();
					end = System.currentTimeMillis() + 4000;
				}
			}
			show(host, ++screen);
			if (current != host) {
				show(current, ++screen);
			}
		}

		/**
		 * Each round advances the main looper 20 ms, running what is due, then sleeps 20 ms of
		 * real time so background work such as network calls can finish and post back; 200 ms
		 * gives about five rounds.
		 */
		private static void runLooper(long millis) throws InterruptedException {
			for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		}

		private static void show(Activity activity, int screen) throws Exception {
			View root = activity.getWindow().getDecorView();
			System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
			printTexts(root);
			// The decor view must already be laid out, because Bitmap.createBitmap throws on a
			// zero width or height; the target directory must exist for the FileOutputStream.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/example-screen-" + screen + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + png.getPath());
		}

		private static void printTexts(View view) {
			// Depth first in child order; a view that is not VISIBLE is skipped along with all its
			// children. Buttons are TextViews, so their labels print too.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				System.out.println("   " + ((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					printTexts(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
