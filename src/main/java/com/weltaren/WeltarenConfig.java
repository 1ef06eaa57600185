/*
 * Holds the SDK's server endpoints as static state. `init` builds a config request URL from the
 * app id and fetches JSON through WeltarenServer. On success it overwrites the static URL fields
 * and the asset list, refreshes formats, stores the sponsored-by view properties, and then
 * notifies the listener. The getters return whatever the last load wrote: empty strings or a null
 * list before any load, except `getBaseURL`, which falls back to a built-in endpoint chosen by the
 * staging flag. A parse error or a request error reaches the listener through
 * `configurationFailed`.
 */
package com.weltaren;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.weltaren.model.WeltarenSponsoredByViewProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeltarenConfig {

	private static final String CONFIG_URL_KEY_APP_ID = "appId";
	private static final String TAG = WeltarenConfig.class.getSimpleName();

	private static final String FALLBACK_BASE_URL_LIVE = "https://api.offers-sdk.example/TAS/v1/offers/";

	private static final String FALLBACK_BASE_URL_STAGING = "https://dev-api.offers-sdk.example/TAS/v1/offers/";

	private static String STATIC_SERVER = "https://static.offers-sdk.example/SDK/Android/";
	private static String CDN_SERVER = "https://cdn.offers-sdk.example/SDK/Android/";
	/**
	 * The version segment is read when the class is initialised, so the staging and live config
	 * URLs are computed once and stay fixed afterwards.
	 */
	private static String CONFIG_STAGING_URL = STATIC_SERVER + Weltaren.getVersionNumber() + "/android_config_staging.php";
	private static String CONFIG_LIVE_URL = STATIC_SERVER + Weltaren.getVersionNumber() + "/android_config_live.php";

	/**
	 * Kept in an AtomicReference so the preferences file name can be replaced and read from
	 * different threads without extra locking.
	 */
	public static final AtomicReference<String> PREFS_FILE = new AtomicReference<String>("weltaren.xml");
	public static final String PREFS_DEVICE_ID = "client_id";
	public static final String ASSETS_URL_KEY = "assets_url";
	public static final String BASE_URL_KEY = "weltaren_base_url";
	public static final String SUPPORT_URL_KEY = "weltaren_base_support";
	public static final String LOCALISATION_URL_KEY = "weltaren_localisation_url_key";
	public static final String TERMS_URL_KEY = "weltaren_terms_url_key";
	public static final String PRIVACY_URL_KEY = "weltaren_privacy_url_key";
	public static final String ASSET_LIST_KEY = "asset_list_key";
	public static final String ERROR_REPORT_URL_KEY = "weltaren_error_report_base_url";
	public static final String ERROR_REPORT_SERVER_RESPONSE_URL_KEY = "weltaren_error_report_server_response";

	/**
	 * These start empty (the asset list null) and are assigned one by one in key order in `init`'s
	 * callback. A response that lacks a later key still leaves the earlier fields updated before
	 * `configurationFailed` is called.
	 */
	private static String BASE_URL = "";
	private static String ASSETS_URL = "";
	private static String SUPPORT_URL = "";
	private static String LOCALISATION_URL = "";
	private static String TERMS_URL = "";
	private static String PRIVACY_URL = "";
	private static List<String> ASSET_LIST = null;
	private static String ERROR_REPORT_URL = "";
	private static String ERROR_REPORT_SERVER_RESPONSE_URL = "";

	@SuppressWarnings("unused")
	private static String DEFAULT_CURRENCY_SINGULAR = "Token";
	@SuppressWarnings("unused")
	private static String DEFAULT_CURRENCY_PLURAL = "Tokens";

	public static String getLocalisationURL() {
		return LOCALISATION_URL;
	}

	// ---- BEGIN Getters ----

	public static String getAssetsURL() {
		return ASSETS_URL;
	}

	public static String getBaseURL() {

		// TextUtils.isEmpty treats both null and "" as empty, so before a successful load this
		// returns the staging or live fallback instead of an empty base URL.
		if (TextUtils.isEmpty(BASE_URL)) {
			// Should not return null
			return Weltaren.staging ? FALLBACK_BASE_URL_STAGING : FALLBACK_BASE_URL_LIVE;
		} else {
			return BASE_URL;
		}
	}

	public static String getSupportBaseURL() {
		return SUPPORT_URL;
	}

	public static String getTermsURL() {
		return TERMS_URL;
	}

	public static String getPrivacyURL() {
		return PRIVACY_URL;
	}

	public static List<String> getAssetList() {
		return ASSET_LIST;
	}

	public static String getErrorReportURL() {
		return ERROR_REPORT_URL;
	}

	public static String getErrorReportServerReponseURL() {
		return ERROR_REPORT_SERVER_RESPONSE_URL;
	}

	// ---- END Getters ----

	public interface ConfigInitListener {
		public void configurationLoadedSuccessfully();

		public void configurationFailed(Exception exception);
	}

	public static void init(final Context context, String appId, final ConfigInitListener listener) {
		// Only one pair is passed, so an app id "abc" yields the config URL followed by
		// "?appId=abc". A null or empty app id is skipped, leaving the URL ending in a bare '?'.
		String url = getConfigUrl(new Pair<String, String>(CONFIG_URL_KEY_APP_ID, appId));

		if (Weltaren.verbose) {
			Log.i(TAG, "config_url: " + url);
		}

		WeltarenServer.doGetJSON(context, url, new WeltarenServer.JSONTaskFinishedListener() {

			@Override
			public void finishedLoadingJSON(JSONObject json) {
				try {
					// getString throws JSONException when a key is absent, which jumps to
					// `configurationFailed`. Optional data has to use the opt methods, as the
					// sponsored-by block below does.
					BASE_URL = json.getString(BASE_URL_KEY);
					ASSETS_URL = json.getString(ASSETS_URL_KEY);
					SUPPORT_URL = json.getString(SUPPORT_URL_KEY);
					LOCALISATION_URL = json.getString(LOCALISATION_URL_KEY);
					TERMS_URL = json.getString(TERMS_URL_KEY);
					PRIVACY_URL = json.getString(PRIVACY_URL_KEY);
					ERROR_REPORT_URL = json.getString(ERROR_REPORT_URL_KEY);
					ERROR_REPORT_SERVER_RESPONSE_URL = json.getString(ERROR_REPORT_SERVER_RESPONSE_URL_KEY);

					JSONArray assetListJson = json.getJSONArray(ASSET_LIST_KEY);
					// A new list is built on each load, so a reload replaces the previous assets
					// instead of appending to them. A three-entry array gives a three-item list in
					// array order.
					ASSET_LIST = new ArrayList<String>();
					for (int i = 0; i < assetListJson.length(); i++) {
						ASSET_LIST.add(assetListJson.getString(i));
					}

					if (Weltaren.verbose) {
						Log.i(TAG, "ASSET_LIST " + ASSET_LIST.size());	
					}					

					// Runs after every URL field is set and before success is reported, so
					// anything the listener triggers sees the new configuration.
					WeltarenUtils.refreshFormats();
					saveWeltarenSponsoredByInfoIfAvailable(json);
					listener.configurationLoadedSuccessfully();

				} catch (JSONException e) {
					listener.configurationFailed(e);
					if (Weltaren.verbose) {
						e.printStackTrace();	
					}					
				}
			}
			
			// optJSONObject returns null for a missing or non-object "sByDecor" value. That takes
			// the empty-instance branch instead of failing the whole configuration load.
			private void saveWeltarenSponsoredByInfoIfAvailable(final JSONObject json) {
				
				JSONObject viewPropertiesJo = json.optJSONObject("sByDecor");
				if (viewPropertiesJo != null) {
					WeltarenSponsoredByViewProperties sByPropertiesObj = 
							new WeltarenSponsoredByViewProperties(viewPropertiesJo);
					sByPropertiesObj.saveInstanceToSPrefs(context);
				} else {
					WeltarenSponsoredByViewProperties.saveEmptyInstanceToSPrefs(context);
				}
			}

			@Override
			public void error(Exception e) {
				// Request failures go to the same callback as parse failures; only the exception
				// type distinguishes them.
				listener.configurationFailed(e);
				if (Weltaren.verbose) {
					e.printStackTrace();	
				}				
			}

		});
	}

	/**
	 * Appends '?' and then each pair whose value is non-empty as name=value, with '&' added after
	 * any pair that is not last in the array. Values are appended as given, without URL encoding.
	 */
	private static String getConfigUrl(Pair<String, String>... nameValuePairs) {

		String baseUrl = Weltaren.staging ? CONFIG_STAGING_URL : CONFIG_LIVE_URL;

		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);

		// With no pairs, the base URL is returned with no '?' at all.
		if (nameValuePairs.length == 0) {
			return builder.toString();
		}

		builder.append('?');

		for (int i = 0; i < nameValuePairs.length; i++) {
			if (!TextUtils.isEmpty(nameValuePairs[i].second)) {
				builder.append(nameValuePairs[i].first + '=' + nameValuePairs[i].second);
				if (i < nameValuePairs.length - 1) {
					builder.append('&');
				}
			}
		}

		return builder.toString();
	}
}
