/*
 * Tests the home-screen widget by playing both sides: broadcasts reach the widget, which starts
 * UpdateService; the test runs that service, and the Home shadow keeps the RemoteViews it last
 * pushed. statusButton inflates those views to read the button icon, and press clicks the button
 * and runs the service that the click starts. The tests cover the refresh icon, pressing with and
 * without a donation, and starting on boot.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Home.class)
public class WidgetTest extends Host {
	/**
	 * Flattened component name given to Host.running to mark AccelService as running.
	 */
	private static final String ACCEL = "ru.ixdador.shake2playnext/ru.ixdador.shake2playnext.AccelService";

	/** The home screen's part: keeps the widget's views of each update */
	@Implements(AppWidgetManager.class)
	public static class Home extends ShadowAppWidgetManager {
		/**
		 * Static, so the test can read what the shadow instance saw; setUp clears it because a
		 * static field outlives each test.
		 */
		static RemoteViews views;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
			views = remoteViews;
		}
	}

	@Before
	public void setUp() throws Exception {
		Home.views = null;
	}

	// Sends a broadcast as the system, AccelService or the widget does, and runs the UpdateService it starts
	private void broadcast(Intent intent) {
		Host.app().sendBroadcast(intent);
		// update() looks for the started service right after the idle call and fails if the
		// broadcast started none.
		Host.idle();
		update();
	}

	// Runs the UpdateService the widget started
	private Intent update() {
		Intent update = shadowOf(Host.app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the views are updated by the
		// time this returns.
		Robolectric.buildIntentService(UpdateService.class, update).create().handleIntent();
		return update;
	}

	private ImageView statusButton() {
		// Applies the last views to a throwaway parent to get real views; if no update has
		// happened, views is null and this throws.
		return (ImageView) Home.views.apply(Host.app(), new FrameLayout(Host.app())).findViewById(R.id.status_button);
	}

	private void press() {
		statusButton().performClick();
		Host.idle();
		assertTrue(update().hasExtra("widget_pressed"));
	}

	@Test
	public void aRefreshShowsWhetherTheServiceRuns() {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		// Nothing is running yet, so the refresh shows the gray icon.
		assertEquals(R.drawable.icon_gray, shadowOf(statusButton().getDrawable()).getCreatedFromResId());
		Host.running(ACCEL);
		Robolectric.buildService(AccelService.class).create();
		// Creating AccelService sends a broadcast; replaying the first one refreshes the widget,
		// which now shows green.
		broadcast(shadowOf(Host.app()).getBroadcastIntents().get(0));
		assertEquals(R.drawable.icon_green, shadowOf(statusButton().getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPressByADonatedUserTogglesTheServiceAndLaunchesThePlayer() {
		Host.prefs().edit().putBoolean("support_wide_screen", true).putInt("WIDGET_LAUNCH", 3).commit();
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		// With activity checks on, intents for apps that are not installed don't resolve, and the
		// assertion below finds no started activity.
		shadowOf(Host.app()).checkActivities(true);
		press();
		assertEquals(AccelService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		assertTrue(Host.prefs().getBoolean("service_enabled", false));
		// Green right after the press, before Host.running marks the service as running.
		assertEquals(R.drawable.icon_green, shadowOf(statusButton().getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		shadowOf(Host.app()).checkActivities(false);

		Host.running(ACCEL);
		// The service is now seen as running, so this press stops it instead.
		press();
		assertEquals(AccelService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		assertFalse(Host.prefs().getBoolean("service_enabled", true));
		assertEquals(R.drawable.icon_gray, shadowOf(statusButton().getDrawable()).getCreatedFromResId());

		Host.running();
		press();
		Intent player = shadowOf(Host.app()).getNextStartedActivity();
		// With checks off, the launch is recorded: WIDGET_LAUNCH 3 starts this player.
		assertEquals("de.stohelit.folderplayer.MainPlayer", player.getComponent().getClassName());
	}

	@Test
	public void aPressByAUserWhoHasNotDonatedAsksToVerify() {
		broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		press();
		Intent main = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("popup_for_donation_verify", false));
		// update() already took the UpdateService start, so null here means no other service was
		// started, AccelService included.
		assertNull(shadowOf(Host.app()).getNextStartedService());
	}

	@Test
	public void bootStartsTheServiceOnlyWithAutostartAndADonation() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		Host.prefs().edit().putBoolean("AUTOSTART_ENABLED", true).commit();
		Host.app().sendBroadcast(boot);
		Host.idle();
		// Autostart alone starts nothing.
		assertNull(shadowOf(Host.app()).getNextStartedService());
		Host.prefs().edit().putBoolean("support_wide_screen", true).commit();
		Host.app().sendBroadcast(boot);
		Host.idle();
		// Once the donation key is set, the first service started on boot is AccelService itself.
		assertEquals(AccelService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
	}
}
