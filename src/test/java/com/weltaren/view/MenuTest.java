/*
 * Walks the offer wall's menu. It opens the menu from the wall's icon, picks each entry in turn
 * and checks the URL that the page's WebView loaded, then goes back to the offers. choose, menu
 * and page all read the fragment currently held in container 100 of mWall. They must therefore run
 * after the wall is opened, and they follow its fragment changes.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltaren.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private OfferWallActivity mWall;

	@Test
	public void theMenuLeadsToEachPageAndBackToTheOffers() throws Exception {
		mWall = OfferWallTest.openOfferWall(StandIn.freshHost(), StandIn.APP_ID);
		// The first ImageView in the window is taken to be the menu icon.
		View menuIcon = StandIn.find(mWall.getWindow().getDecorView(), ImageView.class);
		menuIcon.performClick();
		assertEquals("[Offers, Help, Terms, Privacy]", StandIn.texts(menu()).toString());

		assertEquals("https://static.offers-sdk.example/support?appId=demo-app&clientId=client-1", choose(1));
		assertEquals("https://static.offers-sdk.example/terms", choose(2));
		assertEquals("https://static.offers-sdk.example/privacy", choose(3));

		// Entry 0 leads back to the offers: no fragment remains in the container, and the wall's
		// own menu icon is visible again.
		choose(0);
		assertEquals(null, page());
		assertTrue(menuIcon.isShown());
	}

	/**
	 * Picks a menu item from the page's own menu icon; the URL its page loaded, if any.
	 */
	private String choose(int position) {
		// From any page other than the menu, the menu is first reopened through that page's own
		// icon.
		if (!(page() instanceof MenuFragment)) {
			StandIn.find(page().getView(), ImageView.class).performClick();
		}
		ListView listView = (ListView) menu();
		listView.performItemClick(listView.getChildAt(position), position, position);
		// Lets the fragment transaction run before the new page is read.
		shadowOf(Looper.getMainLooper()).idle();
		WebView webView = page() == null ? null : StandIn.find(page().getView(), WebView.class);
		return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
	}

	private View menu() {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page() instanceof MenuFragment);
		return StandIn.find(page().getView(), ListView.class);
	}

	private Fragment page() {
		return mWall.getSupportFragmentManager().findFragmentById(100);
	}
}
