/*
 * Weltaren passes one to each call and does that call's work in its success callback.
 */
package com.weltaren;

/**
 * Told the result of WeltarenInitVerifier.verifyApiUsage.
 */
public interface IWeltarenVerificationListener {
	public void onVerificationSuccess(String advertiserId);

	public void onVerificationFailure();
}
