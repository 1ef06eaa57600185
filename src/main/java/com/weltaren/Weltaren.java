/*
 * Holds the SDK's static settings and the calls a host makes. showOfferWall and getPoints both go
 * through WeltarenInitVerifier.verifyApiUsage and act only in its success callback: the offer wall
 * gets an intent with the app, client and advertiser ids, and points are asked of
 * WeltarenGetPoints. internalInit chains the config load, the localisation load and the asset
 * download through callbacks, so each step starts only after the one before has answered.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.view.OfferWallActivity;

import java.util.List;

/**
 * The SDK's entry point for a host app: set an event listener, show the offer wall and get the
 * points a user earned. Each call first verifies the device and initialises the SDK.
 */
public class Weltaren {

	private static final String TAG = "Weltaren";

	/**
	 * The config API's version, part of the config URL's path.
	 */
	private static final int VERSION_NUMBER = 1;

	private static final String VERSION = "1.0.0";

	/**
	 * Gates the SDK's Log.i calls.
	 */
	public static boolean verbose = false;

	public static boolean staging = false;

	/**
	 * Package-visible so other SDK classes can reach the host's listener; there is one static
	 * slot, so the last listener set wins and null clears it.
	 */
	static WeltarenEventListener sEventListener;

	public interface InitializeListener {
		public void initializedSuccessfully();

		public void initializedFailed(WeltarenError error);
	}

	public static int getVersionNumber() {
		return VERSION_NUMBER;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static void setEventListener(WeltarenEventListener listener) {
		sEventListener = listener;
	}

	public static WeltarenEventListener getEventListener() {
		return sEventListener;
	}

	/**
	 * Opens the offer wall. A null clientId is replaced by the id this device keeps for the SDK.
	 */
	public static void showOfferWall(final Activity activity, final String appId, final String clientId) {
		WeltarenInitVerifier.verifyApiUsage(activity, appId, new IWeltarenVerificationListener() {

			@Override
			public void onVerificationSuccess(String advertiserId) {
				Intent intent = new Intent(activity, OfferWallActivity.class);
				intent.putExtra(OfferWallActivity.APP_ID_EXTRA, appId);
				intent.putExtra(OfferWallActivity.CLIENT_ID_EXTRA,
						clientId != null ? clientId : WeltarenUtils.generateClientId(activity));
				intent.putExtra(OfferWallActivity.ADVERTISER_ID_EXTRA, advertiserId);
				activity.startActivity(intent);
			}

			@Override
			public void onVerificationFailure() {
				if (verbose) {
					Log.i(TAG, "showOfferWall: verification failed");
				}
			}
		});
	}

	/**
	 * Tells the listener the points the server holds for the client, asking again while the
	 * server answers that they are not there yet.
	 */
	public static void getPoints(final Activity activity, final String appId, final String clientId,
			final String secretKey, final WeltarenGetPointsListener pointsListener) {
		WeltarenInitVerifier.verifyApiUsage(activity, appId, new IWeltarenVerificationListener() {

			@Override
			public void onVerificationSuccess(String advertiserId) {
				WeltarenGetPoints.startGetPoints();
				WeltarenGetPoints.getPointsInternalExecute(activity, appId, clientId, secretKey, pointsListener);
			}

			@Override
			public void onVerificationFailure() {
				pointsListener.onError(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * Loads the config, then the translations (the built-in defaults stand if they fail), then
	 * the config's art files, and answers the listener on the main thread.
	 */
	static void internalInit(final Activity activity, String appId, final InitializeListener listener) {
		// Set before the config request, so readers of GlobalState can see that an init is
		// running.
		GlobalState.sInitState = GlobalState.InitState.IN_PROGRESS;

		WeltarenConfig.init(activity, appId, new WeltarenConfig.ConfigInitListener() {

			@Override
			public void configurationLoadedSuccessfully() {
				WeltarenLocalisation.init(activity, new WeltarenLocalisation.LocalisationInitListener() {

					@Override
					public void localisationLoadedSuccessfully() {
						downloadAssets(activity, listener);
					}

					@Override
					public void localisationFailed(Exception error) {
						downloadAssets(activity, listener);
					}
				});
			}

			@Override
			public void configurationFailed(Exception exception) {
				// The exception is not passed on; every config failure becomes API_ERROR_SERVER.
				listener.initializedFailed(WeltarenError.API_ERROR_SERVER);
			}
		});
	}

	/**
	 * An art file that fails here is fetched again when it is first shown.
	 */
	private static void downloadAssets(final Activity activity, final InitializeListener listener) {
		// Read on the calling thread, before the background task starts.
		final List<String> assets = WeltarenConfig.getAssetList();
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Downloads run one after another on the background thread and each fetch result
				// is ignored, so the listener hears success even when every file failed.
				for (String fileName : assets) {
					WeltarenAssets.fetch(activity, fileName);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread once every fetch has returned.
				listener.initializedSuccessfully();
			}
		}.execute();
	}
}
