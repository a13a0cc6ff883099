/*
 * Drives QWAdView under Robolectric against a StandInServer, and watches each view through a
 * static event log that Recorder fills. Each view creates Recorder from its class name. Before
 * each test, setUp clears the log, starts the server and builds an activity, and tearDown stops
 * the server afterwards. The banner and display helpers block on Wait.until until the log gains a
 * display or failure entry, then drain the main looper so the view's UI work is done before
 * anything is asserted. The tests cover attribute checks, single and batch request modes, clicks,
 * interstitial, expandable and text ads, and timed display modes.
 */
package com.mivorio.adclient.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivorio.adclient.android.AdApiRegistration;
import com.mivorio.adclient.android.R;
import com.mivorio.adclient.android.Wait;
import com.mivorio.adclient.android.data.Ad;
import com.mivorio.adclient.android.data.AdResponse;
import com.mivorio.adclient.android.data.Status;
import com.mivorio.adclient.android.requestparams.AdRequestParams;
import com.mivorio.adclient.android.requestparams.MediaType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QWAdViewTest {
	private StandInServer server;
	private Activity activity;
	/**
	 * The log is static because the view creates Recorder reflectively and holds no reference to
	 * the test. The synchronized wrapper, together with the lock in count, lets entries be added
	 * while the test polls.
	 */
	private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	/** The views' adEventsListenerClass: it hears every event from the view's start */
	public static class Recorder implements AdEventsListener {
		/**
		 * Each entry is a verb followed by an ad id, ad type or status code, so count can match by
		 * prefix and tests can compare exact sequences such as "display 1".
		 */
		public void onAdClick(Context context, Ad ad) { events.add("click " + ad.getId()); }
		public void onAdRequest(Context context, AdRequestParams params) { events.add("request"); }
		public void onAdRequestFailed(Context context, AdRequestParams params, Status status) { events.add("failed " + status.getCode()); }
		public void onAdRequestSuccessful(Context context, AdRequestParams params, Ad ad) { events.add("success " + ad.getAdType()); }
		public void onDisplayAd(Context context, Ad ad) { events.add("display " + ad.getId()); }
	}

	@Before
	public void setUp() throws Exception {
		// Earlier tests' entries would shift the subList indices asserted below if the static log
		// were not emptied here.
		events.clear();
		server = StandInServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Attributes arrive as name/value pairs, and each name is resolved to its attr resource id in
	 * the app's package. The QWAdView constructor checks them and throws QWAdViewException, which
	 * the attribute test relies on.
	 */
	private QWAdView adView(String... attributes) throws QWAdViewException {
		AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		for (int i = 0; i < attributes.length; i += 2)
			builder.addAttribute(activity.getResources().getIdentifier(attributes[i], "attr", activity.getPackageName()), attributes[i + 1]);
		return new QWAdView(activity, builder.build());
	}

	// A view that asks for its first ad on creation; returns once that is shown
	private QWAdView banner(String... more) throws Exception {
		// The defaults go first and the caller's pairs are appended after them. A banner mediaType
		// is added only when no element equals "mediaType".
		List<String> attributes = new ArrayList<String>(List.of("siteId", "site", "publisherId", "pub",
				"adEventsListenerClass", Recorder.class.getName()));
		attributes.addAll(List.of(more));
		if (!attributes.contains("mediaType"))
			attributes.addAll(List.of("mediaType", "banner"));
		// The display count is taken before the view exists, so the wait passes only on this
		// view's first shown ad, even if earlier views in the same test already logged displays.
		int shown = count("display");
		QWAdView view = adView(attributes.toArray(new String[0]));
		Wait.until(() -> count("display") > shown);
		// Idling the main looper runs the view updates posted after the display event, so shown()
		// sees the new child.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * A synchronizedList guards only single calls, so iterating it needs its own lock.
	 */
	private int count(final String prefix) {
		int n = 0;
		synchronized (events) {
			for (String e : events)
				if (e.startsWith(prefix))
					n++;
		}
		return n;
	}

	private int requests(String path) {
		int n = 0;
		// Works on a copy of the recorded requests and matches by substring, so a path counts
		// wherever it appears in a request.
		for (String r : new ArrayList<String>(server.requests))
			if (r.contains(path))
				n++;
		return n;
	}

	// The ad on screen: an interstitial is brought to the front, past the displayed slot
	private static android.view.View shown(QWAdView view) {
		// Scans from the last child backward and returns the first visible one, or null when none
		// is visible.
		for (int i = view.getChildCount() - 1; i >= 0; i--)
			if (view.getChildAt(i).getVisibility() == android.view.View.VISIBLE)
				return view.getChildAt(i);
		return null;
	}

	// Asks for the next ad and waits until it is shown
	private void display(QWAdView view) throws Exception {
		// Failures count too, so a request that ends in a failure answer still ends the wait
		// instead of timing out.
		final int shown = count("display") + count("failed");
		view.displayNextAd();
		Wait.until(() -> count("display") + count("failed") > shown);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wrongOrMissingAttributesRaiseTheirMessage() throws Exception {
		// Each row holds the expected message followed by the attribute pairs. Rows two to six
		// give no siteId or publisherId, so those attribute checks must fire before the
		// required-parameter checks.
		String[][] cases = {
			{ "mediaType is a required property.", "siteId", "s", "publisherId", "p" },
			{ "invalid value for requestMode : [multi]", "requestMode", "multi", "mediaType", "banner" },
			{ "invalid value for mediaType in batch request mode : [banner]", "requestMode", "batch", "mediaType", "banner" },
			{ "invalid value for mediaType in single request mode : [video]", "mediaType", "video" },
			{ "invalid value for placement : [left]", "mediaType", "banner", "placement", "left" },
			{ "Problem parsing refreshInterval : [soon]", "mediaType", "banner", "adInterval", "soon" },
			{ "siteId is a required parameter", "mediaType", "banner", "publisherId", "p" },
			{ "publisherId is a required parameter", "mediaType", "banner", "siteId", "s" },
			{ "invalid value for displayMode : [always]", "mediaType", "banner", "siteId", "s", "publisherId", "p", "displayMode", "always" },
			{ "adEventsListenerClass : Class Not Found, issue while trying to instantiate : [no.Such]", "mediaType", "banner", "siteId", "s", "publisherId", "p", "adEventsListenerClass", "no.Such" },
		};
		for (String[] c : cases) {
			try {
				// copyOfRange drops the message at index 0 and keeps only the pairs.
				adView(java.util.Arrays.copyOfRange(c, 1, c.length));
				// Passing the expected message to fail names the case that was accepted when it
				// should have been rejected.
				fail(c[0]);
			} catch (QWAdViewException e) {
				assertEquals(c[0], e.getMessage());
			}
		}
		// In batch mode mediaType takes comma-separated type:count pairs, which are read back as a
		// map from type to count.
		QWAdView view = banner("requestMode", "batch", "mediaType", "banner:3,text:2", "adInterval", "10");
		assertEquals(Integer.valueOf(3), view.getMediaTypes().get(MediaType.banner));
		assertEquals(Integer.valueOf(2), view.getMediaTypes().get(MediaType.text));
		// An adInterval of 10 is read back as 30, so getAdInterval does not simply echo the
		// attribute.
		assertEquals(30, view.getAdInterval());
	}

	@Test
	public void singleModeRegistersOnceAndShowsEachAd() throws Exception {
		QWAdView view = banner();
		// The first ad produces exactly one request, its success and its display, in that order.
		assertEquals(List.of("request", "success banner", "display 1"), events);
		assertTrue(shown(view) instanceof AdWebView);
		String html = shadowOf((WebView) shown(view)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("http://ads.example/img/1.png"));
		// Registration is awaited because it completes some time after the first ad is shown.
		Wait.until(() -> AdApiRegistration.isRegistered(activity));
		display(view);
		// One logAction call against two render calls shows that registration happens once while
		// each shown ad costs one render request.
		assertEquals(1, requests("/logAction?advid=pub"));
		assertEquals(2, requests("/render?advid=pub&sid=site"));
		// Entries 3 to 5 belong to the second ad only.
		assertEquals(List.of("request", "success banner", "display 2"), events.subList(3, 6));
		// web ads take the two slots in turn
		assertEquals(1, view.getDisplayedChild());
		display(view);
		// A third ad goes back to slot 0 while the child count stays at 2, so the slots are reused
		// and not added.
		assertEquals(0, view.getDisplayedChild());
		assertEquals(2, view.getChildCount());
	}

	@Test
	public void aFailureAnswerTellsTheListener() throws Exception {
		QWAdView view = banner();
		// With its only media type removed, the next request ends in a failure status whose code
		// reads "failure".
		view.removeMediaType(MediaType.banner);
		display(view);
		assertEquals(List.of("request", "failed failure"), events.subList(3, 5));
	}

	@Test
	public void aClickOpensTheLandingPageWithTheUdid() throws Exception {
		// ANDROID_ID is set before the view is built, and the click URL later carries it as the
		// udid parameter.
		Settings.System.putString(activity.getContentResolver(), Settings.System.ANDROID_ID, "udid42");
		QWAdView view = banner();
		WebView web = (WebView) shown(view);
		// A true result means the view handles the link itself by starting an activity for the
		// landing page, and does not load the link in the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/click?id=1"));
		Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("http://ads.example/click?id=1&udid=udid42", landing.getDataString());
		// The click is reported to the listener with the ad's id, as the latest event.
		assertEquals("click 1", events.get(events.size() - 1));
	}

	@Test
	public void interstitialIsSkippedExpandableExpandsAndTextIsOpaque() throws Exception {
		QWAdView view = banner("mediaType", "interstitial");
		AdInterstitialView interstitial = (AdInterstitialView) shown(view);
		// Clicking the interstitial's second child dismisses it and leaves only an EmptyView in
		// the ad view.
		interstitial.getChildAt(1).performClick();
		assertEquals(1, view.getChildCount());
		assertTrue(view.getChildAt(0) instanceof EmptyView);

		view = banner("mediaType", "expandable");
		AdExpandableView expandable = (AdExpandableView) shown(view);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, expandable.getLayoutParams().height);
		long now = SystemClock.uptimeMillis();
		// An ACTION_UP touch at (1,1) makes the expandable ad go from wrapping its content to
		// filling its parent.
		expandable.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(ViewGroup.LayoutParams.FILL_PARENT, expandable.getLayoutParams().height);

		// An alpha of 0xFF means the text ad's default colour is fully opaque.
		assertEquals(0xFF, Color.alpha(new AdTextView(activity).getCurrentTextColor()));
	}

	@Test
	public void batchModeServesTheCacheUntilItsImpressionsRunOut() throws Exception {
		QWAdView view = banner("requestMode", "batch", "mediaType", "banner:2,interstitial:1");
		// Batch mode fetches everything in one render request. Its query carries the requested
		// types as mt=bs:2,i:1 (URL-encoded) together with batch=1.
		assertEquals(1, requests("/render?"));
		assertEquals(1, requests("&mt=bs%3A2%2Ci%3A1&batch=1&size=5"));
		List<AdResponse> cached = view.getCachedBatchAds();
		assertEquals(3, cached.size());
		assertEquals(1, cached.get(0).getAd(0).getImpressions());
		// three ads of two impressions each
		for (int i = 1; i < 6; i++)
			display(view);
		// Five further displays are all served from the cache, so the render count is still one,
		// and the last of them is the interstitial.
		assertEquals(1, requests("/render?"));
		assertTrue(shown(view) instanceof AdInterstitialView);
		display(view);
		// The sixth display finds the cache spent, so a second render request is made and ad 4 is
		// shown.
		assertEquals(2, requests("/render?"));
		assertEquals("display 4", events.get(events.size() - 1));
	}

	// Lets the intervals pass until the condition holds: a refresher arms its timer when its thread first runs
	private static void afterIntervals(Callable<Boolean> condition) throws Exception {
		// Each poll moves the main looper's clock on by 31 seconds, just past a 30-second
		// interval, and then checks the condition.
		Wait.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			return condition.call();
		});
	}

	@Test
	public void autoRotateShowsANewAdEachIntervalAndAgedTakesItDown() throws Exception {
		// With a 30-second interval, autoRotate has shown a second ad once the clock passes that
		// interval.
		banner("displayMode", "autoRotate", "adInterval", "30");
		afterIntervals(() -> count("display") >= 2);

		// The aged mode shows a web ad first and replaces it with an EmptyView after the interval.
		QWAdView aged = banner("displayMode", "aged", "adInterval", "30");
		assertTrue(shown(aged) instanceof AdWebView);
		afterIntervals(() -> shown(aged) instanceof EmptyView);
		// detached and attached again, it takes the next ad down too
		activity.setContentView(aged);
		((ViewGroup) aged.getParent()).removeView(aged);
		// Attaching the view again after removing it makes it fetch a fresh web ad, and the aged
		// timer must take that one down as well.
		activity.setContentView(aged);
		Wait.until(() -> shown(aged) instanceof AdWebView);
		afterIntervals(() -> shown(aged) instanceof EmptyView);
	}
}
