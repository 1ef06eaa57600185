/*
 * Checks that WeltarenSponsoredByViewProperties.loadInstanceFromSPrefs reads back the decor saved
 * while the SDK initialises from an app's config, and returns false when that config has none.
 * Each test takes its host from StandIn.initialisedHost, so initialisation has finished before
 * anything is read.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.weltaren.model.WeltarenSponsoredByViewProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsoredByTest {

	@Test
	public void theConfigsDecorIsReadBack() throws Exception {
		Activity host = StandIn.initialisedHost(StandIn.APP_ID);
		WeltarenSponsoredByViewProperties properties = new WeltarenSponsoredByViewProperties();
		// True means saved decor was found; the getters then hold the config's button text, a font
		// size of 14 and the bold flag.
		assertTrue(properties.loadInstanceFromSPrefs(host));
		assertEquals("Show me", properties.getOkBtnText());
		assertEquals(14, properties.getFontSize());
		assertTrue(properties.isIsFontBold());
	}

	@Test
	public void aConfigWithoutDecorLeavesNothingToRead() throws Exception {
		Activity host = StandIn.initialisedHost("nodecor-app");
		assertFalse(new WeltarenSponsoredByViewProperties().loadInstanceFromSPrefs(host));
	}
}
