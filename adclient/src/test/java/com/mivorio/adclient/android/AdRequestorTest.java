package com.mivorio.adclient.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRequestorTest.SignalRecorder.class)
public class AdRequestorTest {
	private StandInServer server;

	/** The host's part: records the signals the app sends */
	@Implements(Process.class)
	public static class SignalRecorder extends ShadowProcess {
		/**
		 * Static so the shadow instance and the test share the last signal; nothing here resets it
		 * between tests.
		 */
		static int signal;

		@Implementation
		protected static void sendSignal(int pid, int sig) {
			// Records the signal instead of sending it, so no process receives it.
			signal = sig;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<String> renders() {
		List<String> renders = new ArrayList<String>();
		// Walks a copy of the request list so requests the server records during the loop don't
		// disturb it; only /render? calls count.
		for (String r : new ArrayList<String>(server.requests))
			if (r.contains("/render?"))
				renders.add(r);
		return renders;
	}

	// Waits for the ad shown on create (the view's own first request may show one too) and for the ads asked after it
	private void waitForRenders(int n) throws Exception {
		Wait.until(() -> renders().size() >= n);
		// The pause and the second check give a request that closely follows the first time to
		// arrive before the caller counts renders.
		Thread.sleep(300);
		Wait.until(() -> renders().size() >= n);
	}

	private String cachedAdsPage(Activity activity) {
		activity.findViewById(R.id.qwShowCachedAds).performClick();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.cachedAdsView));
		// The page may come through either loadData or loadDataWithBaseURL, so both are joined,
		// with a missing one counted as empty.
		return (web.getLastLoadData() == null ? "" : web.getLastLoadData().data)
				+ (web.getLastLoadDataWithBaseURL() == null ? "" : web.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void appliesTheSavedPreferencesAndListsTheBatchCache() throws Exception {
		// Preferences are written before the activity is built so it finds them on create.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("batch", true).putString("bannercount", "2")
				.putBoolean("interstitial", true).putString("interstitialcount", "1")
				.putString("placement", "Bottom").putString("section", "news")
				.putString("executionMode", "QA").putString("pubilsherid", "P7").putString("siteid", "S7")
				.putString("display_mode", "Auto Rotate").commit();
		final Activity activity = Robolectric.buildActivity(AdRequestor.class).setup().get();
		waitForRenders(1);
		String render = renders().get(0);
		assertTrue(render, render.startsWith("http://qa.ads.example/adapi/render?advid=P7&sid=S7&"));
		// Two banners and one interstitial become bs%3A2%2Ci%3A1, the encoded form of bs:2,i:1;
		// the batch size is 5 and placement Bottom is sent in lower case.
		assertTrue(render, render.contains("&mt=bs%3A2%2Ci%3A1&batch=1&size=5&test=1&placement=bottom&section=news"));
		// With the Auto Rotate display mode the next-ad button is hidden.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.nextAd).getVisibility());
		// Waits until the interstitial row appears on the cached-ads page before checking the
		// banner row.
		Wait.until(() -> cachedAdsPage(activity).contains("<tr><td>3</td><td>interstitial</td><td>2</td></tr>"));
		assertTrue(cachedAdsPage(activity).contains("<tr><td>2</td><td>banner</td><td>2</td></tr>"));
	}

	@Test
	public void nextAdPreferencesAndMemoryDump() throws Exception {
		Activity activity = Robolectric.buildActivity(AdRequestor.class).setup().get();
		waitForRenders(1);
		// With no saved preferences the request goes to the staging server with the placeholder
		// ids.
		assertTrue(renders().get(0).startsWith("http://staging.ads.example/adapi/render?advid=YOUR_PUBLISHER_ID&sid=YOUR_SITE_ID&"));
		// Counting from what has already arrived, so the wait below is for exactly the button's
		// request.
		int shown = renders().size();
		activity.findViewById(R.id.nextAd).performClick();
		waitForRenders(shown + 1);
		assertTrue(cachedAdsPage(activity).contains("Batch Mode Not Enabled"));

		activity.findViewById(R.id.qwPreferences).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AdRequestorPreferences.class.getName(), intent.getComponent().getClassName());
		PreferenceGroup screen = Robolectric.buildActivity(AdRequestorPreferences.class, intent).setup().get().getPreferenceScreen();
		int titled = 0;
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
			for (int j = 0; j < category.getPreferenceCount(); j++) {
				Preference p = category.getPreference(j);
				assertTrue(p.getKey(), p.getTitle().length() > 0);
				titled++;
			}
		}
		// Every one of the 18 preferences across all categories must have a title.
		assertEquals(18, titled);
		// Returning RESULT_OK from the preferences screen makes the activity request another ad.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
		waitForRenders(shown + 2);

		activity.findViewById(R.id.qwMemDump).performClick();
		assertEquals(10, SignalRecorder.signal);
	}
}
