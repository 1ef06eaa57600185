/*
 * Supplies the SDK's user-facing strings, preferring a JSON object of translations fetched from
 * the server and falling back to built-in English defaults. init rebuilds the default map and
 * starts an asynchronous GET through WeltarenServer.doGetJSON. When that GET succeeds, the JSON is
 * kept in a static field that getLocalisedString reads on every later lookup.
 * getAndProcessLocalisedDataEmbeddedString looks a string up the same way and then fills its
 * numbered placeholders. Until a load has succeeded, lookups return the caller's default.
 */
package com.weltaren;

import android.content.Context;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for data localization
 */
public class WeltarenLocalisation {

    private final static String TAG = "WeltarenLocalisation";

    /**
     * Implement this interface if you want to be notified when the localisation
     * from the server is loaded or in case of error
     *
     */
    public interface LocalisationInitListener {
        public void localisationLoadedSuccessfully();

        public void localisationFailed(Exception error);
    }

    /**
     * Maps each LOCAL_KEY_ constant to its default text; built by initLocalisationHashMap, or
     * lazily by getDefaultValueForKey if init was never called.
     */
    private static HashMap<String, String> mLocalisationHashMap;

    public final static String LOCAL_KEY_OW_MENU_PRIVACY = "OW_MENU_PRIVACY";

    public final static String LOCAL_KEY_OW_MENU_TERMS = "OW_MENU_TERMS";

    public final static String LOCAL_KEY_OW_MENU_SUPPORT = "OW_MENU_SUPPORT";

    public final static String LOCAL_KEY_OW_MENU_OFFERS = "OW_MENU_OFFERS";

    public final static String LOCAL_KEY_OW_NO_OFFERS = "OW_NO_OFFERS";

    public final static String LOCAL_KEY_DOWNLOADING_POPUP_MSG = "DOWNLOADING_POPUP_MSG";

    public final static String LOCAL_KEY_INCENT_ACCEPT_BUTTON = "INCENT_ACCEPT_BUTTON";

    public final static String LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON = "NON_INCENT_ACCEPT_BUTTON";

    public final static String LOCAL_KEY_OPTOUT_DIAG_TEXT_ANDROID = "OPTOUT_DIAG_TEXT_ANDROID";

    /**
     * The key value has no _ANDROID suffix, so the server JSON must use "OPTOUT_DIAG_TITLE" for
     * this entry.
     */
    public final static String LOCAL_KEY_OPTOUT_DIAG_TITLE_ANDROID = "OPTOUT_DIAG_TITLE";

    public final static String LOCAL_KEY_OPTOUT_DIAG_OK = "OPTOUT_DIAG_OK";

    // Default values.
    public final static String DEFAULT_PRIVACY = "Privacy";

    public final static String DEFAULT_TERMS_OF_SERVICE = "Terms Of Service";

    public final static String DEFAULT_SUPPORT = "Support";

    public final static String DEFAULT_OFFERS = "Offers";

    public final static String DEFAULT_OW_NO_OFFERS = "Sorry, no offers available. Please try again later.";

    public final static String DEFAULT_DOWNLOADING_POPUP_MSG = "Downloading...";

    public final static String DEFAULT_NON_INCENT_ACCEPT_BUTTON = "Install";

    public final static String DEFAULT_INCENT_ACCEPT_BUTTON = "Earn";

    public final static String DEFAULT_OPT_OUT_TITLE_ANDROID = "Mobile ad tracking";

    public final static String DEFAULT_OPT_OUT_TEXT_ANDROID = "Your device is not Ads enabled. "
            + "Please go to Google Settings -> Ads and enable ad tracking.";

    public final static String DEFAULT_OPTOUT_DIAG_OK = "Ok";

    /**
     * Last JSON loaded by init, replaced whole on each success; null until the first success, and
     * a failed load leaves it as it was.
     */
    private static JSONObject translationsFromServer;

    public final static String LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON = "INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON";
    /**
     * {0} and {1} are filled by getAndProcessLocalisedDataEmbeddedString from its extra arguments,
     * in order.
     */
    public final static String DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON = "Earn {0} {1} Now!";

    public final static String LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT = "INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT";
    public final static String DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT = "Earn {0} {1} Now!";

    public final static String LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON = "INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON";
    public final static String DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON = "Earn Now!";

    public final static String LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON = "INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON";
    public final static String DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON = "Earn {0} {1} Now!";

    /**
     * Both callbacks call the listener without a null check, so it must not be null; they run from
     * onPostExecute, on the main thread.
     */
    public static void init(Context context, final LocalisationInitListener listener) {
        initLocalisationHashMap();

        // The request path is base URL, then locale, package name and SDK version as
        // slash-separated segments, so each app, language and SDK release gets its own translation
        // set.
        String finalLocalUrl = WeltarenConfig.getLocalisationURL() +

                WeltarenUtils.getLocale(context) + "/" +

                WeltarenUtils.getPackageName(context) + "/" +

                Weltaren.getVersion();

        WeltarenServer.doGetJSON(context, finalLocalUrl, new WeltarenServer.JSONTaskFinishedListener() {

            @Override
            public void finishedLoadingJSON(JSONObject json) {
                translationsFromServer = json;
                listener.localisationLoadedSuccessfully();
            }

            @Override
            public void error(Exception e) {

                // The translations are left untouched here, so lookups keep using any earlier JSON
                // or fall back to defaults.
                listener.localisationFailed(e);
                if (Weltaren.verbose) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Replaces the {0}, {1}, ... placeholders of the localised string with the given values
     */
    public static String getAndProcessLocalisedDataEmbeddedString(String localisationKey, String defaultValue,
            String... valuesToReplace) {
        // With "Earn {0} {1} Now!" and values "50", "coins", pass 0 gives "Earn 50 {1} Now!" and
        // pass 1 gives "Earn 50 coins Now!".
        String processedString = getLocalisedString(localisationKey, defaultValue);
        try {
            // Only as many placeholders as there are values are replaced; with one value, "{1}"
            // stays in the text literally.
            for (int i = 0; i < valuesToReplace.length; i++) {
                String tmpDollarReplacer = "{".concat(String.valueOf(i)).concat("}");
                // Pattern.quote makes the braces literal in the pattern, and quoteReplacement the
                // value, so a '$' or '\' in it is kept as it is.
                processedString = processedString.replaceAll(Pattern.quote(tmpDollarReplacer), Matcher.quoteReplacement(valuesToReplace[i]));
            }
        } catch (Exception e) {
            // On any exception the string is returned as substituted so far, not the raw lookup.
            if (Weltaren.verbose) {
                e.printStackTrace();
            }
        }
        return processedString;
    }

    /**
     * Returns the server's string when it holds the key; with no server JSON, the caller's
     * defaultValue comes back unchanged.
     */
    public static String getLocalisedString(String localisationKey, String defaultValue) {
        try {
            // JSONObject.getString throws JSONException for a missing key rather than returning
            // null, so absent keys end up in the catch.
            if (translationsFromServer != null && translationsFromServer.getString(localisationKey) != null)
                defaultValue = translationsFromServer.getString(localisationKey);
        } catch (JSONException e) {
            // A key missing from the server JSON gets the built-in map's value, not the caller's
            // defaultValue, and null if the key is not in that map either.
            defaultValue = getDefaultValueForKey(localisationKey);
        }

        return defaultValue;
    }

    /**
     * Default translations
     */
    private static void initLocalisationHashMap() {
        // A new map on every call, so each init discards the previous one.
        mLocalisationHashMap = new HashMap<String, String>();

        mLocalisationHashMap.put(LOCAL_KEY_DOWNLOADING_POPUP_MSG, DEFAULT_DOWNLOADING_POPUP_MSG);

        mLocalisationHashMap.put(LOCAL_KEY_INCENT_ACCEPT_BUTTON, DEFAULT_INCENT_ACCEPT_BUTTON);

        mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_PRIVACY, DEFAULT_PRIVACY);

        mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_TERMS, DEFAULT_TERMS_OF_SERVICE);

        mLocalisationHashMap.put(LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON, DEFAULT_NON_INCENT_ACCEPT_BUTTON);

        mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_TEXT_ANDROID, DEFAULT_OPT_OUT_TEXT_ANDROID);

        mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_TITLE_ANDROID, DEFAULT_OPT_OUT_TITLE_ANDROID);

        mLocalisationHashMap.put(LOCAL_KEY_OW_NO_OFFERS, DEFAULT_OW_NO_OFFERS);

        mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_SUPPORT, DEFAULT_SUPPORT);

        mLocalisationHashMap.put(LOCAL_KEY_OW_MENU_OFFERS, DEFAULT_OFFERS);

        mLocalisationHashMap.put(LOCAL_KEY_OPTOUT_DIAG_OK, DEFAULT_OPTOUT_DIAG_OK);

        mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON,
                DEFAULT_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON);

        mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT,
                DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_REWARD_TEXT);

        mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON,
                DEFAULT_INCENT_SQUARE_AD_LONG_LAYOUT_ACCEPT_BUTTON);

        mLocalisationHashMap.put(LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON,
                DEFAULT_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON);
    }

    public static String getDefaultValueForKey(String key) {
        // Lazy build lets default lookups work even when init has not run.
        if (mLocalisationHashMap == null) {
            initLocalisationHashMap();
        }
        return mLocalisationHashMap.get(key);
    }

}
