/*
 * Checks that WeltarenLocalisation takes strings from the translations an initialised host has and
 * falls back to built-in defaults. It also checks that placeholders are filled by position.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalisationTest {

	@Test
	public void stringsComeFromTheServersTranslationsElseTheDefaults() throws Exception {
		StandIn.initialisedHost(StandIn.APP_ID);
		// This key has a translation, "Help". The next key has none and gives the library's own
		// default rather than the one the caller passed.
		assertEquals("Help", WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OW_MENU_SUPPORT,
				WeltarenLocalisation.DEFAULT_SUPPORT));
		assertEquals(WeltarenLocalisation.DEFAULT_NON_INCENT_ACCEPT_BUTTON, WeltarenLocalisation.getLocalisedString(
				WeltarenLocalisation.LOCAL_KEY_NON_INCENT_ACCEPT_BUTTON, "caller's default"));
	}

	@Test
	public void placeholdersTakeTheValuesByPosition() throws Exception {
		StandIn.initialisedHost(StandIn.APP_ID);
		// 50 and Coins fill the first and second placeholders in that order.
		assertEquals("Get 50 Coins now!", WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
				WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_WIDE_LAYOUT_ACCEPT_BUTTON, null, "50", "Coins"));
		// not translated by the server: the built-in default; a placeholder with no value stays
		assertEquals("Earn 7 {1} Now!", WeltarenLocalisation.getAndProcessLocalisedDataEmbeddedString(
				WeltarenLocalisation.LOCAL_KEY_INCENT_SQUARE_AD_SQUARE_LAYOUT_ACCEPT_BUTTON, null, "7"));
	}
}
