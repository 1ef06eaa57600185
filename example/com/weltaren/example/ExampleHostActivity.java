/*
 * Shows one text view as a status line, registers an SDK event listener, then asks for the user's
 * points and opens the offer wall, both with the ids from the launching intent. The points answer
 * replaces the status text, while SDK errors are appended below it, so both stay visible together.
 * getPoints and showOfferWall each run their own verification, so their answers can arrive in
 * either order.
 */
package com.weltaren.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.WeltarenGetPointsListener;

/**
 * A host app's screen: it asks for its user's points and opens the offer wall. The app id,
 * client id and secret key come in the intent.
 */
public class ExampleHostActivity extends Activity {

	public static final String APP_ID = "appId";
	public static final String CLIENT_ID = "clientId";
	public static final String SECRET_KEY = "secretKey";

	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any SDK call, since every listener below writes to it.
		mStatus = new TextView(this);
		mStatus.setText("Asking for points...");
		setContentView(mStatus);

		String appId = getIntent().getStringExtra(APP_ID);
		String clientId = getIntent().getStringExtra(CLIENT_ID);

		Weltaren.setEventListener(new WeltarenEventListener() {
			@Override
			public void onError(WeltarenError error) {
				mStatus.append("\nSDK error: " + error);
			}

			@Override
			public void onShowPopup() {
			}

			@Override
			public void onClosePopup() {
			}
		});

		// The secret key is read only here; showOfferWall takes no key.
		Weltaren.getPoints(this, appId, clientId, getIntent().getStringExtra(SECRET_KEY), new WeltarenGetPointsListener() {
			@Override
			public void onPointsRetrieved(Double points) {
				mStatus.setText("Points: " + points);
			}

			@Override
			public void onError(WeltarenError error) {
				mStatus.setText("Points failed: " + error);
			}
		});
		Weltaren.showOfferWall(this, appId, clientId);
	}
}
