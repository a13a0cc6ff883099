/*
 * Robolectric tests of the Settings screen, each opening it through open(), which builds a fresh
 * activity, so a second open must read its state back from the preferences rather than from the
 * first instance. setUp hands Host.bind a binder under the AccelService name, and that binder
 * appends each call it gets to calls, so a test can check which service calls the screen makes and
 * in what order. The tests cover the player checkboxes, the keep-screen and notification options,
 * autostart behind a donation, the widget launch spinner and the market search buttons.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Host {
	/**
	 * Filled by the binder in setUp; JUnit makes a new instance for each test, so the list starts
	 * empty in every test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Host.bind("ru.ixdador.shake2playnext/.AccelService", new IShake2PlayNextService.Stub() {
			// Ignored, so calls holds only the keep-screen and notification calls.
			public void setTreshold(int t) {}
			public void runKeepScreenOnThread(boolean rt) { calls.add("keep screen " + rt); }
			public void setStatusBarNotifications(boolean sbn) { calls.add("notifications " + sbn); }
		});
	}

	private Activity open() {
		// setup() takes the activity through create, start and resume, so listeners and loaded
		// values are in place before any click.
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	@Test
	public void eachCheckboxSavesToItsKeyAndLoadsBack() {
		// Pairs of checkbox id and preference key; the keys must match the stored ones exactly,
		// case included, or the reads below fall back to their defaults.
		Object[][] boxes = { { R.id.mortplayer_cb, "mort_player_enabled" }, { R.id.mixzingplayer_cb, "rendador_player_enabled" },
			{ R.id.meridianplayer_cb, "meridian_player_enabled" }, { R.id.andlessplayer_cb, "andless_player_enabled" },
			{ R.id.cubedplayer_cb, "cubed_player_enabled" }, { R.id.btunesplayer_cb, "btunes_player_enabled" },
			{ R.id.btunes16player_cb, "btunes16_player_enabled" }, { R.id.default_player_cb, "default_player_enabled" },
			{ R.id.default_player_hero_cb, "default_hero_player_enabled" }, { R.id.rhapsodysplayer_cb, "rhapsody_player_enabled" },
			{ R.id.lastfmplayer_cb, "lastfm_player_enabled" }, { R.id.doubletwistplayer_cb, "DOUBLETWIST_PLAYER_ENABLED" },
			{ R.id.astroplayer_cb, "ASTRO_PLAYER_ENABLED" }, { R.id.simkeydown_cb, "SIMULATE_KEYDOWN_ENABLED" },
			{ R.id.simkeyup_cb, "SIMULATE_KEYUP_ENABLED" } };
		Activity settings = open();
		for (Object[] box : boxes) {
			boolean before = ((CheckBox) settings.findViewById((Integer) box[0])).isChecked();
			settings.findViewById((Integer) box[0]).performClick();
			// Using the old state as the default means a key the click never wrote reads back as
			// before and fails, so the check proves the write; for example, a box unchecked before
			// the click must store true.
			assertEquals((String) box[1], !before, Host.prefs().getBoolean((String) box[1], before));
		}
		// A second instance must fill each box from the stored values, not from anything the first
		// instance held.
		settings = open();
		for (Object[] box : boxes)
			assertEquals((String) box[1], Host.prefs().getBoolean((String) box[1], false), ((CheckBox) settings.findViewById((Integer) box[0])).isChecked());
		// Pins the end state of the default-player box to unchecked, beyond just matching its
		// preference.
		assertFalse(((CheckBox) settings.findViewById(R.id.default_player_cb)).isChecked());
	}

	@Test
	public void serviceOptionsReachTheRunningService() {
		Activity settings = open();
		settings.findViewById(R.id.keep_screen_on_cb).performClick();
		// The keep-screen option opens a dialog; only its title is checked, no button is pressed,
		// and the service call is still expected below.
		assertEquals("Keep screen on", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		settings.findViewById(R.id.statusbar_notifications_enabled_cb).performClick();
		Host.idle();
		// Call order follows click order.
		assertEquals(List.of("keep screen true", "notifications false"), calls);
		assertTrue(Host.prefs().getBoolean("KEEP_SCREEN_ON_ENABLED", false));
		// Each default is the opposite of the expected value, so only a written preference passes.
		assertFalse(Host.prefs().getBoolean("STATUSBAR_NOTIFICATIONS_ENABLED", true));
	}

	@Test
	public void autostartNeedsADonation() throws Exception {
		open().findViewById(R.id.enable_autostart_cb).performClick();
		assertEquals("Autostart is available after a donation", ShadowToast.getTextOfLatestToast());
		// The click makes a verification request; the wait ends once the server has logged a
		// request to verify.py.
		Host.until(() -> server.requests.toString().contains("/verify.py"));
		// The choice itself is stored even without a donation.
		assertTrue(Host.prefs().getBoolean("AUTOSTART_ENABLED", false));
		// A new screen still shows the box unchecked, so the box reflects the stored choice only
		// together with a donation.
		assertFalse(((CheckBox) open().findViewById(R.id.enable_autostart_cb)).isChecked());

		// support_wide_screen is the key these tests set to mark a donation; with it and the
		// stored choice both true, the box opens checked.
		Host.prefs().edit().putBoolean("support_wide_screen", true).putBoolean("AUTOSTART_ENABLED", true).commit();
		assertTrue(((CheckBox) open().findViewById(R.id.enable_autostart_cb)).isChecked());
	}

	@Test
	public void theSpinnerSavesThePlayerTheWidgetLaunches() {
		Spinner spinner = (Spinner) open().findViewById(R.id.player_spinner);
		// Twelve entries, with Cubed last at index 11.
		assertEquals(12, spinner.getCount());
		assertEquals("Cubed", spinner.getItemAtPosition(11));
		spinner.setSelection(5);
		Host.idle();
		// The position itself is stored, not the entry text: selecting 5 stores 5, and WidgetTest
		// stores 3 to have the widget launch a player.
		assertEquals(5, Host.prefs().getInt("WIDGET_LAUNCH", 0));
		assertEquals(5, ((Spinner) open().findViewById(R.id.player_spinner)).getSelectedItemPosition());
	}

	@Test
	public void eachPlayersButtonSearchesTheMarketForItsPublisher() {
		// Button id and publisher name; the names go into the URI as they are, with spaces and
		// dots unencoded, and two buttons share one publisher.
		Object[][] buttons = { { R.id.mortplayer_button, "player-dev.example" }, { R.id.rendador_button, "RendaDor" },
			{ R.id.meridian_button, "Jane Doe" }, { R.id.andless_button, "devuser" }, { R.id.cubed_button, "Alex Example" },
			{ R.id.btunes_button, "John Smith" }, { R.id.btunes16_button, "John Smith" },
			{ R.id.rhapsody_button, "Rhapsody International Inc." }, { R.id.lastfm_button, "Last.fm Ltd." },
			{ R.id.doubletwist_button, "doubleTwist Corp" }, { R.id.astroplayer_button, "MNRF" } };
		Activity settings = open();
		for (Object[] button : buttons) {
			settings.findViewById((Integer) button[0]).performClick();
			// getNextStartedActivity takes the oldest unread start, so each click is expected to
			// start exactly one activity; a click that started none would leave null here and
			// fail.
			assertEquals("market://search?q=pub:\"" + button[1] + "\"", shadowOf(settings).getNextStartedActivity().getDataString());
		}
	}
}
