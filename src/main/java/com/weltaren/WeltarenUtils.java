/*
 * Static helpers shared by the SDK's screens and requests. The init methods copy screen measures
 * from an Activity into static fields, which builders and views read later, so those fields hold 0
 * or 1 until the matching init has run. Request URLs are built from formats derived from
 * WeltarenConfig's base URL, with values added as encoded query parameters. AdvertisingIdClient
 * binds to the Play services advertising-id service, reads the id on a worker thread and answers
 * on the main thread.
 */
package com.weltaren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class WeltarenUtils {

	private static final String TAG = "WeltarenUtils";

	/**
	 * The display density. Views read it when they are built, so initScaleFactor runs first.
	 */
	public static float DP_MULTPLIER = 1;

	/**
	 * Width in pixels, set by initScaleFactor together with DP_MULTPLIER.
	 */
	public static int sDisplayWidth;

	public static int ACTION_BAR_HEIGHT;

	/**
	 * Shorter screen side in pixels; 0 until initMaxScreenPixelsForText runs.
	 */
	private static int sMaxScreenPixelsForText;

	// Request formats, built on the base URL; refreshFormats rebuilds them after a config load.
	public static String GET_GET_POINTS_URL_FORMAT;
	public static String GET_OFFERWALL_URL_FORMAT;
	private static String CLOSED_OFFER_URL_FORMAT;

	static {
		refreshFormats();
	}

	public static void refreshFormats() {
		// Plain concatenation adds no slash, so the base URL must end with one to keep the path
		// segments apart.
		GET_GET_POINTS_URL_FORMAT = WeltarenConfig.getBaseURL() + "points";
		GET_OFFERWALL_URL_FORMAT = WeltarenConfig.getBaseURL() + "offerwall";
		CLOSED_OFFER_URL_FORMAT = WeltarenConfig.getBaseURL() + "closedOffer";
	}

	public static void initScaleFactor(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		DP_MULTPLIER = dm.density;
		sDisplayWidth = dm.widthPixels;
	}

	public static void initActionBarHeight(Activity activity) {
		TypedValue tv = new TypedValue();
		// When the theme does not resolve actionBarSize, ACTION_BAR_HEIGHT keeps its old value,
		// which is 0 if it was never set.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Text sizes are shares of the screen's shorter side, so they keep their place on any screen.
	 */
	public static void initMaxScreenPixelsForText(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		sMaxScreenPixelsForText = Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static float getScreenPercentPixels(float percent) {
		// percent is a fraction, not a count out of 100: on a 1080 by 1920 screen, 0.05 gives 0.05
		// * 1080 = 54 pixels.
		return percent * sMaxScreenPixelsForText;
	}

	public static SharedPreferences getSharedPrefs(Context context) {
		return context.getSharedPreferences(WeltarenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
	}

	/**
	 * Made once per device and kept, so the same client id comes back on every call.
	 */
	public static String generateClientId(Context context) {
		SharedPreferences prefs = getSharedPrefs(context);
		String clientId = prefs.getString(WeltarenConfig.PREFS_DEVICE_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned and later
			// calls read the same value.
			prefs.edit().putString(WeltarenConfig.PREFS_DEVICE_ID, clientId).commit();
		}
		return clientId;
	}

	public static String getLocale(Context context) {
		// Only the language code, such as en, without the country.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Lowercase hex.
	 */
	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Formatter adds 256 to a negative byte for %x, so each byte gives exactly two
				// digits, e.g. -1 as ff and 10 as 0a; the result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// The checked exceptions of getInstance and getBytes are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The format with each value URL-encoded as a query parameter. Null values and an
	 * impressionType of -1 are left out.
	 */
	public static String getFinalAdRequestUrl(Context context, String format, String advertiserId, String appId,
			String clientId, String locale, String packageName, String sdkVersion, String networkType, String hash,
			int impressionType) {
		// Parameters are appended in this order, each encoded by Uri.Builder; a clientId of a b
		// becomes clientId=a%20b.
		String finalUrl = appendQuery(format, "advertiserId", advertiserId, "appId", appId, "clientId", clientId,
				"locale", locale, "packageName", packageName, "sdkVersion", sdkVersion, "networkType", networkType,
				"hash", hash, "impressionType", impressionType == -1 ? null : String.valueOf(impressionType));
		if (Weltaren.verbose) {
			Log.i(TAG, "getFinalAdRequestUrl: " + finalUrl);
		}
		return finalUrl;
	}

	/**
	 * namesAndValues alternates name and value and must have an even length, or reading the last
	 * value throws ArrayIndexOutOfBoundsException. A pair with a null value is skipped, and a
	 * query already in url is kept with the new pairs after it.
	 */
	private static String appendQuery(String url, String... namesAndValues) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			if (namesAndValues[i + 1] != null) {
				builder.appendQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
			}
		}
		return builder.build().toString();
	}

	/**
	 * Two downloaded art files, the second shown while pressed.
	 */
	public static StateListDrawable createDrawbale(Activity activity, String idle, String pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// Order matters: a StateListDrawable uses the first state that matches, and WILD_CARD
		// matches every state, so the pressed state must be added first.
		addState(activity, drawable, new int[] { android.R.attr.state_pressed }, pressed);
		addState(activity, drawable, StateSet.WILD_CARD, idle);
		return drawable;
	}

	private static void addState(Activity activity, StateListDrawable drawable, int[] state, String fileName) {
		// Reads only files already downloaded and decodes them on the calling thread; a missing or
		// undecodable file leaves its state out, so with no idle file nothing is drawn when not
		// pressed.
		Bitmap bitmap = WeltarenAssets.loadBitmap(activity, fileName);
		if (bitmap != null) {
			drawable.addState(state, new BitmapDrawable(activity.getResources(), bitmap));
		}
	}

	/**
	 * Reports that the user closed an offer's popup after it was open for millisOpen.
	 */
	public static void internalClosedOffer(Context context, String appId, String clientId, long millisOpen) {
		WeltarenServer.doGet(context, appendQuery(CLOSED_OFFER_URL_FORMAT, "appId", appId, "clientId", clientId,
				"millisOpen", String.valueOf(millisOpen)), null);
	}

	public interface AdvertiserIdListener {
		public void finishedRetreivingAdvertiserId(String advertiserId);

		public void failedRetreivingAdvertiserId(WeltarenError error);
	}

	/**
	 * Reads the advertising id from Google Play services' advertising-id service.
	 */
	public static class AdvertisingIdClient {

		private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
		private static final String SERVICE_PACKAGE = "com.google.android.gms";
		private static final String SERVICE_INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
		private static final int TRANSACTION_GET_ID = 1;

		/**
		 * Answers the listener once, on the main thread; the failure when no service answers.
		 */
		public static void getAdvertisingId(Activity activity, final AdvertiserIdListener listener) {
			// The binding is made and released on the application context rather than the
			// activity.
			final Context context = activity.getApplicationContext();
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			// Guards answer so the listener is told once, whether by the reading thread, a
			// disconnect or a failed bind.
			final AtomicBoolean answered = new AtomicBoolean(false);

			final ServiceConnection connection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName name, final IBinder binder) {
					final ServiceConnection connection = this;
					// ServiceConnection callbacks arrive on the main thread and transact blocks
					// until the service replies, so the read runs on its own thread.
					new Thread() {
						@Override
						public void run() {
							String advertiserId = binder != null ? readId(binder) : null;
							// Unbound before answering, whether or not an id was read.
							context.unbindService(connection);
							answer(mainHandler, answered, listener, advertiserId);
						}
					}.start();
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					// After an answer this does nothing; before one it reports failure.
					answer(mainHandler, answered, listener, null);
				}
			};

			boolean bound = false;
			try {
				bound = context.bindService(new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE), connection,
						Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				if (Weltaren.verbose) {
					Log.i(TAG, "bindService: " + e.getMessage());
				}
			}
			// A false return and a SecurityException both mean no connection callback is expected,
			// so failure is reported at once.
			if (!bound) {
				answer(mainHandler, answered, listener, null);
			}
		}

		private static String readId(IBinder binder) {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_INTERFACE);
				binder.transact(TRANSACTION_GET_ID, data, reply, 0);
				// readException rethrows an exception the service wrote into the reply; that and
				// any transact failure turn into null.
				reply.readException();
				return reply.readString();
			} catch (Exception e) {
				return null;
			} finally {
				// Both parcels go back to the pool on every path.
				reply.recycle();
				data.recycle();
			}
		}

		private static void answer(Handler mainHandler, AtomicBoolean answered, final AdvertiserIdListener listener,
				final String advertiserId) {
			// compareAndSet lets only the first caller through, from any thread; later calls drop
			// their id.
			if (answered.compareAndSet(false, true)) {
				// Posted to the main looper, so the listener always runs on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (advertiserId != null) {
							listener.finishedRetreivingAdvertiserId(advertiserId);
						} else {
							listener.failedRetreivingAdvertiserId(WeltarenError.API_ERROR_SERVER);
						}
					}
				});
			}
		}
	}
}
