/*
 * Checks the ad cache's selection rules, updates and deletes on one DBHelper holding six ads of
 * one batch. Each ad has a headline and body but no image, and an expiry relative to now.
 */
package com.mivorio.adclient.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.Text;
import com.mivorio.adclient.android.requestparams.MediaType;
import com.mivorio.adclient.android.requestparams.Placement;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * ttl is milliseconds from now; a negative ttl makes the ad already expired.
	 */
	private static Ad ad(String id, String type, int impressions, long ttl) {
		return new Ad(id, type, impressions, System.currentTimeMillis() + ttl, null, new Text("body " + id, "head " + id), "http://c.example/?id=" + id);
	}

	@Test
	public void servesOnlyMatchingAdsWithImpressionsLeftUntilTheyExpire() {
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		db.insertAd(ad("1", "banner", 2, -1000), "b1", Placement.top, null);
		db.insertAd(ad("2", "banner", 0, 60000), "b1", Placement.top, null);
		db.insertAd(ad("3", "text", 2, 60000), "b1", Placement.top, null);
		db.insertAd(ad("4", "banner", 2, 60000), "b1", Placement.bottom, null);
		db.insertAd(ad("5", "banner", 2, 60000), "b1", Placement.top, "news");
		db.insertAd(ad("6", "banner", 2, 60000), "b1", Placement.top, null);

		// For banner, top and no section, ad 1 is expired, 2 has no impressions, 3 is text, 4 is
		// bottom and 5 is in news, so 6 is the only match.
		assertEquals("6", db.getAd(EnumSet.of(MediaType.banner), Placement.top, null).getAd(0).getId());
		// Allowing text too makes the older ad 3 win, since rows come back in insert order.
		assertEquals("3", db.getAd(EnumSet.of(MediaType.banner, MediaType.text), Placement.top, null).getAd(0).getId());
		assertEquals("5", db.getAd(EnumSet.of(MediaType.banner), Placement.top, "news").getAd(0).getId());
		assertNull(db.getAd(EnumSet.of(MediaType.interstitial), Placement.top, null));
		// An empty type set returns null before any query runs.
		assertNull(db.getAd(EnumSet.noneOf(MediaType.class), Placement.top, null));

		Ad six = ad("6", "banner", 0, 60000);
		db.updateAd(six, "b1", Placement.top, null);
		// updateAd stores 0 impressions for ad 6 under its batch, placement and null section, so
		// no banner matches any more.
		assertNull(db.getAd(EnumSet.of(MediaType.banner), Placement.top, null));
		assertEquals("b1", db.getAllAds().get(0).getBatchId());
		// getAllAds keeps insert order, so index 2 is ad 3, with its headline read back from the
		// row.
		assertEquals("head 3", db.getAllAds().get(2).getAd(0).getText().getHeadline());

		db.deleteExpiredAds();
		// Ads 1, 2 and 6 go for being expired or having no impressions, leaving 3, 4 and 5.
		assertEquals(3, db.getAllAds().size());
		// deleteAd matches on the id alone, so the other fields of this Ad don't matter.
		db.deleteAd(ad("3", "text", 2, 0));
		assertEquals(2, db.getAllAds().size());
		db.cleanup();
	}
}
