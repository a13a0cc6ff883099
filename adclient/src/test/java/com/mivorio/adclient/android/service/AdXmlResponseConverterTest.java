/*
 * Feeds hand-written answers to the XML converter: a success answer with two ads, a failure answer
 * with two errors, and malformed answers that must each become a parse error.
 */
package com.mivorio.adclient.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdXmlResponseConverterTest {

	@Test
	public void readsTheAdsOfASuccessAnswer() {
		AdResponse r = AdXmlResponseConverter.getAdResponse("<adresponse batchid=\"b7\"><status code=\"success\"/>"
				+ "<ad id=\"5\" type=\"interstitial\" impressions=\"3\" expires=\"60\">"
				+ "<image url=\"http://i.example/a.png?location=New York\" width=\"320\" height=\"50\" alt=\"A\"/>"
				+ "<text headline=\"Head\">Body &amp; more</text><click url=\"http://c.example/?id=5\"/></ad>"
				+ "<ad id=\"6\" type=\"text\" impressions=\"1\" expires=\"60\"><text headline=\"T\">B</text></ad></adresponse>");
		assertTrue(r.isSuccessful());
		assertEquals("b7", r.getBatchId());
		assertEquals(2, r.count());
		Ad ad = r.getAd(0);
		assertEquals("5", ad.getId());
		assertEquals("interstitial", ad.getAdType());
		assertEquals(3, ad.getImpressions());
		// expires="60" puts the expiry one minute after parsing.
		assertFalse(ad.isExpired());
		assertTrue(ad.getStatus().isSuccessful());
		String portrait = ad.getXhtmlAdContent("#FF0000", true);
		// The expected src shows the space as + and a trailing & escaped as &amp;, the result of
		// Image.encodeUrl followed by htmlEncode.
		assertTrue(portrait, portrait.contains("<a href=\"http://c.example/?id=5\"><img src=\"http://i.example/a.png?location=New+York&amp;\""));
		// The parsed body "Body & more" is escaped back to &amp; when rendered; textBelow true
		// puts <br/> between the image and the text.
		assertTrue(portrait, portrait.contains("<br/><a href=\"http://c.example/?id=5\" style=\"color:#FF0000;\"><b>Head</b> Body &amp; more</a>"));
		// Side by side, a space replaces the <br/>.
		assertFalse(ad.getXhtmlAdContent("#FF0000", false).contains("<br/>"));
		// Ad 6 has only text, so no Image is built for it.
		assertNull(r.getAd(1).getImage());
	}

	@Test
	public void aFailureAnswerHasItsErrorsAndNoAd() {
		AdResponse r = AdXmlResponseConverter.getAdResponse("<adresponse><status code=\"failure\">"
				+ "<error code=\"E1\">bad site</error><error code=\"E2\">bad pub</error></status></adresponse>");
		assertFalse(r.isSuccessful());
		assertEquals(2, r.getStatus().getErrorMessages().size());
		assertNull(r.getAd(0));
	}

	@Test
	public void aMalformedAnswerIsAParseError() {
		// Not XML, a wrong root, no status, an ad with neither image nor text, and a non-numeric
		// impressions count.
		String[] answers = { "not xml", "<other/>", "<adresponse><ad id=\"1\"/></adresponse>",
				"<adresponse><status code=\"success\"/><ad id=\"1\" type=\"banner\" impressions=\"1\" expires=\"9\"/></adresponse>",
				"<adresponse><status code=\"success\"/><ad id=\"1\" type=\"text\" impressions=\"x\" expires=\"9\"><text>t</text></ad></adresponse>" };
		for (String answer : answers) {
			AdResponse r = AdXmlResponseConverter.getAdResponse(answer);
			assertEquals(answer, "failure", r.getStatus().getCode());
			assertEquals(1, r.getStatus().getErrorMessages().size());
			// Neither the response nor its first ad may report success.
			assertFalse(r.isSuccessful() && r.getAd(0).getStatus().isSuccessful());
		}
	}
}
