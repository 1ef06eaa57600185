/*
 * Each caller's listener is queued, but only the first caller while no run is active starts a run.
 * A run is a synchronous connectivity test, then an advertising-id lookup and an init check whose
 * callbacks set completion flags. After each check, `checkVerificationEnd` reports success once
 * all three flags are set; a failing check ends the run at once with failure. Either ending clears
 * the lock, then notifies and removes every listener queued at that moment, so callers who joined
 * mid-run share its outcome.
 */
package com.weltaren;

import android.app.Activity;
import android.util.Log;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

// Runs several checks (internet connection, advertiser id, init) before an API call.
// If all pass, a success callback is invoked, otherwise a failure callback is invoked.

public class WeltarenInitVerifier {

	private static boolean sFinishedConnectivityCheck;
	private static boolean sFinishedAdIdCheck;
	private static boolean sFinishedInitCheck;
	private static String sRetrievedAdvertiserId;
	/**
	 * Set false by `failVerification`; this is how a failed connectivity check keeps the
	 * asynchronous checks from starting.
	 */
	private static boolean sKeepChecking;
	private static Vector<IWeltarenVerificationListener> sInitListener = new Vector<IWeltarenVerificationListener>();
	/**
	 * True while a run is active. compareAndSet lets exactly one caller start a run, and
	 * `finishCheckWithResult` resets it.
	 */
	private static AtomicBoolean sAtomicLock = new AtomicBoolean(false);
	private static final String TAG = WeltarenInitVerifier.class.getSimpleName();
	
	static void verifyApiUsage(Activity activity, String appId, IWeltarenVerificationListener verifyListener) {
		
		// Added before the lock test, so a caller arriving during an active run is still notified
		// when that run ends.
		sInitListener.add(verifyListener);
		
		if (sAtomicLock.compareAndSet(false, true)) {
			
			// The flags are static and keep the previous run's values, so each new run resets them
			// first.
			sKeepChecking = true;
			sFinishedConnectivityCheck = false;
			sFinishedAdIdCheck = false;
			sFinishedInitCheck = false;
			
			if (sKeepChecking) {
				checkConnectivity(activity);
			}
			
			// `checkConnectivity` may have called `failVerification`, which clears this flag. The
			// advertiser-id and init checks therefore run only when a connection was found.
			if (sKeepChecking) {
				doAsyncChecks(activity, appId);
			}
		}
	}
	
	private static void doAsyncChecks(Activity activity, String appId) {
		checkAndRetrieveAdvertiserId(activity);
		checkInit(activity, appId);
	}
	
	private static void checkConnectivity(Activity activity) {
		if (Weltaren.verbose) {
			Log.i(TAG, "Starting Check: checkConnectivity");	
		}
				
		if ("NO_CONNECTION".equalsIgnoreCase(WeltarenServer.getNetworkType(activity))) {
			// The event listener receives the specific error before the verification listeners are
			// told of failure.
			if (Weltaren.sEventListener != null) {
				Weltaren.sEventListener.onError(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
			
			failVerification();
		} else {
			sFinishedConnectivityCheck = true;
			checkVerificationEnd();	
		}
	}
	
	private static void checkAndRetrieveAdvertiserId(Activity activity) {
		if (Weltaren.verbose) {
			Log.i(TAG, "Starting Check: checkAndRetrieveAdvertiserId");	
		}
				
		WeltarenUtils.AdvertisingIdClient.getAdvertisingId(activity, new WeltarenUtils.AdvertiserIdListener() {
			@Override
			public void finishedRetreivingAdvertiserId(String advertiserId) {
				if (Weltaren.verbose) {
					Log.i(TAG, "advertiserId " + advertiserId);	
				}				
				sRetrievedAdvertiserId = advertiserId;
                sFinishedAdIdCheck = true;
                checkVerificationEnd();
            }

            @Override
            public void failedRetreivingAdvertiserId(WeltarenError error) {
                // A failed lookup does not fail verification: the id becomes an empty string and
                // the flag is still set, so success can be delivered with "".
                sRetrievedAdvertiserId = "";	
                sFinishedAdIdCheck = true;
                checkVerificationEnd();
            }
        });
	}
	
	private static void checkInit(Activity activity, String appId) {
		// Init is started only when it has not begun or previously failed; an already SUCCESSFUL
		// state passes at once below.
		if (GlobalState.sInitState == GlobalState.InitState.NOT_STARTED || GlobalState.sInitState == GlobalState.InitState.FAILED) {
			
			if (Weltaren.verbose) {
				Log.i(TAG, "Starting Check: checkInit");	
			}
						
            Weltaren.internalInit(activity, appId, new Weltaren.InitializeListener() {
				
                @Override
				public void initializedSuccessfully() {
                    // Recording SUCCESSFUL lets later runs skip `internalInit` and take the
                    // SUCCESSFUL branch.
                    GlobalState.sInitState = GlobalState.InitState.SUCCESSFUL;
                    sFinishedInitCheck = true;
                    checkVerificationEnd();
				}
				
                @Override
				public void initializedFailed(WeltarenError error) {
                    GlobalState.sInitState = GlobalState.InitState.FAILED;
                    if (Weltaren.sEventListener != null) {
						Weltaren.sEventListener.onError(error);
					}
                    failVerification();
				}
			});
			
		} else if (GlobalState.sInitState == GlobalState.InitState.IN_PROGRESS) {
            // Another initialization is already running
            failVerification();
        } else if (GlobalState.sInitState == GlobalState.InitState.SUCCESSFUL) {
            sFinishedInitCheck = true;
            checkVerificationEnd();
        }
	}
	
	private synchronized static void checkVerificationEnd() {
		// Called after each check sets its flag. Until all three are set it only logs and returns,
		// waiting for the remaining callbacks.
		if (sFinishedConnectivityCheck && sFinishedAdIdCheck && sFinishedInitCheck) {

			if (Weltaren.verbose) {
				Log.i(TAG, "All checks approved.");	
			}			
			finishCheckWithResult(true);
		}
		else {
			if (Weltaren.verbose) {
				Log.i(TAG, "One or more checks failed.");	
			}			
		}
	}
	
	private static void failVerification() {
		finishCheckWithResult(false);
		// Cleared after listeners are notified, which stops any check that has not yet started in
		// the current call chain.
		sKeepChecking = false;
	}
	
	private static void finishCheckWithResult(boolean succes) {
		// The lock is released before listeners run, so a listener that calls `verifyApiUsage`
		// starts a fresh run. Its new listener is not in the copy below and is not removed here.
		sAtomicLock.set(false);
		
		Vector<IWeltarenVerificationListener> notifiedListnersToRemove = new Vector<IWeltarenVerificationListener>();
		Vector<IWeltarenVerificationListener> listnerToNotified = new Vector<IWeltarenVerificationListener>();
		// Notifying from a copy lets listeners add to `sInitListener` during the loop without
		// disturbing it, and removeAll afterwards drops only the ones that were notified.
		listnerToNotified.addAll(sInitListener);
		
		if (succes) {
			for (IWeltarenVerificationListener listener : listnerToNotified) {
				listener.onVerificationSuccess(sRetrievedAdvertiserId);
				
				notifiedListnersToRemove.add(listener);
			}
		}
		else { 
			for (IWeltarenVerificationListener listener : listnerToNotified) {
				listener.onVerificationFailure();
				
				notifiedListnersToRemove.add(listener);
			}
		}
		
		sInitListener.removeAll(notifiedListnersToRemove);
	}
}
