/*
 * Polls the server for a user's points, retrying with growing delays until the server gives a
 * final answer, ten retries have run or ten seconds have passed. startGetPoints must run first to
 * reset the attempt counter and start time. getPointsInternalExecute then sends one signed request
 * and checks the signed reply. It either reports to the listener and calls stopGetPoints, or
 * schedules itself again through a Handler. All state is static and shared by every caller.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.WeltarenServer;
import com.weltaren.WeltarenUtils;

import org.json.JSONObject;

public class WeltarenGetPoints {
	public static final String TAG = "WeltarenGetPoints";

	// start of getPoints params
	private static Handler mRetriesHandler;
	/**
	 * Number of retries already run: 0 for the first request, raised just before each retry is
	 * sent.
	 */
	public static int sCurrentAttempt;
	/**
	 * Set by startGetPoints; maxTimePassed measures the ten-second limit from this moment.
	 */
	public static long sRequestStartTimeMillis;
	/**
	 * True from startGetPoints until stopGetPoints.
	 */
	public static boolean sGetPointsRunning = false;

	// retry/backoff params:
	public static final int REQUEST_INITIAL_RETRY_TIME_MILLIS = 100 ;
	public static final int REQUEST_MAX_RETRIES = 10 ; // number of max retries is in addition to
	// the one initial execution
	public static final int REQUEST_MAX_TOTAL_TIME_SECONDS = 10;
	public static final float REQUEST_TIME_MULTIPLIER = 1.5f;
	/**
	 * Values of the points field meaning "nothing to give, stop" and "not ready yet, keep trying";
	 * any other value is a balance.
	 */
	public static final double SERVER_RESPONSE_STOP_TRYING = -1d;
	public static final double SERVER_RESPONSE_NOT_YET_KEEP_TRYING = 0d;

	public static void getPointsInternalExecute(final Activity parentActivity, final String appId, String clientId,
			final String secretKey, final WeltarenGetPointsListener pointsListener) {
		// Created on the first call, so retries are posted to the Looper of the thread that made
		// that call.
		if (mRetriesHandler == null) {
			mRetriesHandler = new Handler();
		}

		// generate a clientId
		if (clientId == null) {
			clientId = WeltarenUtils.generateClientId(parentActivity);
		}

		String finalURL = WeltarenUtils.getFinalAdRequestUrl(parentActivity, WeltarenUtils.GET_GET_POINTS_URL_FORMAT, null, appId,
				clientId, null, null, null, null, WeltarenUtils.md5(appId + clientId + secretKey), -1);

		// The same client id, whether passed in or generated, is reused by every retry and by the
		// reply's hash check, so both sides hash the same string.
		final String passedClientId = clientId;
		WeltarenServer.doGetJSON(parentActivity, finalURL, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject jsonUnified) {
				boolean stopRetries = processResponseShouldStopTrying(jsonUnified, appId,  passedClientId, secretKey, pointsListener);
				// Ends on a final reply, after ten seconds from startGetPoints, or once ten
				// retries have run, which gives up to eleven requests in all.
				if (stopRetries || maxTimePassed() || sCurrentAttempt >= REQUEST_MAX_RETRIES) {
					// Still "not yet" when the time or the retries ran out: no points so far.
					if (!stopRetries) {
						pointsListener.onPointsRetrieved(Double.valueOf(0));
					}
					stopGetPoints();
					return;
				}
				retryDelayed(parentActivity, appId,  passedClientId, secretKey, pointsListener);

			}

			@Override
			public void error(Exception e) {
				if (Weltaren.verbose)
					Log.i(TAG, "doGetJSON error: " + e.getLocalizedMessage());
				// A failed request is not retried: the listener gets a server error and polling
				// ends.
				pointsListener.onError(WeltarenError.API_ERROR_SERVER);
				stopGetPoints();
			}
		});

	}

	/**
	 * Returns true when the reply is final, meaning a hash mismatch, -1 or a real balance, each
	 * already reported to the listener here. Returns false only for 0, which leaves any reporting
	 * to the caller.
	 */
	private static boolean processResponseShouldStopTrying(JSONObject jo, String appId, String clientId, String secretKey, WeltarenGetPointsListener pointsListener) {
		boolean shouldStopRetries = true;
		if (Weltaren.verbose)
			Log.i(TAG, "processResponseShouldStopTrying starting");

		String points = jo.optString("points");
		String serverHash = jo.optString("hash");
		// The reply is accepted only if its hash equals md5 of appId, clientId, the points text
		// and secretKey, joined in that order; a missing field reads as an empty string.
		String shouldBeServerHash = WeltarenUtils.md5(appId + clientId + points + secretKey);
		if (!serverHash.equals(shouldBeServerHash)) {
			pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
		} else {
			// Compares numerically after unboxing, so "-1" and "-1.0" both mean stop.
			if (Double.valueOf(points) == SERVER_RESPONSE_STOP_TRYING) {
				pointsListener.onPointsRetrieved(Double.valueOf(0));
			} else if (Double.valueOf(points) == SERVER_RESPONSE_NOT_YET_KEEP_TRYING) {
				shouldStopRetries = false;
			} else {
				pointsListener.onPointsRetrieved(Double.valueOf(points));
			}
		}
		return shouldStopRetries;
	}

	private static boolean maxTimePassed() {
		boolean ret = false;
		long currTimeMillis = System.currentTimeMillis();
		long millisPassed = currTimeMillis - sRequestStartTimeMillis;
		// True only when strictly more than 10000 ms have passed since startGetPoints, measured on
		// the wall clock.
		if (millisPassed > REQUEST_MAX_TOTAL_TIME_SECONDS*1000){
			ret = true;
		}
		return ret;
	}

	private static void retryDelayed(final Activity parentActivity, final String appId,  final String clientId, final String secretKey,
			final WeltarenGetPointsListener pointsListener) {
		if (sCurrentAttempt < REQUEST_MAX_RETRIES){
			mRetriesHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Counted up before the request is sent, so the next call to getNextRetryTime
					// uses the larger exponent.
					sCurrentAttempt ++;
					getPointsInternalExecute(parentActivity, appId,  clientId, secretKey, pointsListener);
				}
			}, getNextRetryTime());
		}
	}

	private static long getNextRetryTime() {
		// The delay is 100 ms times 1.5 to the power of the attempt: 100, 150 and 225 ms, rising
		// to about 3844 ms at attempt 9. Those ten delays add up to about 11.3 s, so the time
		// limit can end polling before the retry limit does.
		double retryTimeMillis =  REQUEST_INITIAL_RETRY_TIME_MILLIS * (Math.pow(REQUEST_TIME_MULTIPLIER, sCurrentAttempt));
		if (Weltaren.verbose)
			Log.i(TAG, "getPoints sleeping for = " + (long)retryTimeMillis);
		return (long)retryTimeMillis;
	}

	public static void startGetPoints(){
		sGetPointsRunning = true;
		sCurrentAttempt = 0;
		sRequestStartTimeMillis = System.currentTimeMillis();
	}

	public static void stopGetPoints(){
		sGetPointsRunning = false;
	}
	
}
