/*
 * Launches MainActivity under Robolectric, with Host supplying preferences, a StandInServer and
 * service bindings, and checks behaviour driven by preferences. That covers the first-start toast
 * and the launch counter, the donation prompt every tenth launch, when the QW ad shows, the
 * service toggle and the sensitivity bar, the test buttons, the menu items, and the advert and
 * donation-verify popups. Results are read from the shadow application: started activities and
 * services, toasts, dialogs and bound connections.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings.System;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mivorio.adclient.android.view.QWAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

	private MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private MainActivity launch() {
		// Setting first_start to false skips the first-start path, which would otherwise toast and
		// open Settings.
		Host.prefs().edit().putBoolean("first_start", false).commit();
		return launch(new Intent(Host.app(), MainActivity.class));
	}

	private String nextStarted() {
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		// Reports an explicit intent by its class name and an implicit one as "action data", or
		// returns null when nothing was started.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void firstStartOpensSettingsAfterTheToastAndEveryStartCounts() throws Exception {
		launch(new Intent(Host.app(), MainActivity.class));
		assertEquals("Please choose your music players in the settings", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Host.prefs().getInt("app_launch_times", 0));
		// Settings is started some time after the toast, so it is polled for.
		Host.until(() -> Settings.class.getName().equals(nextStarted()));
		ShadowToast.reset();
		launch(new Intent(Host.app(), MainActivity.class));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(2, Host.prefs().getInt("app_launch_times", 0));
	}

	@Test
	public void everyTenthLaunchAsksForADonationWithTheClicksLeft() throws Exception {
		// The launch that follows is the tenth. With 7 clicks made, the prompt says 13 remain,
		// since 7 + 13 = 20.
		Host.prefs().edit().putInt("app_launch_times", 9).putInt("ads_clicked", 7).commit();
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Click 13 more ads"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(SmsDonate.class.getName(), nextStarted());
		// The neutral button checks for a donation with the server, and its answer arrives later
		// as a new dialog.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.until(() -> "No donation was found for this phone.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// At the twentieth launch, a user with support_wide_screen set gets no prompt.
		Host.prefs().edit().putInt("app_launch_times", 19).putBoolean("support_wide_screen", true).commit();
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adsShowAfterThreeLaunchesUnlessDonatedOrClickedTwentyTimes() throws Exception {
		// Starting from a count of 3, the first launch here hides the QW ad and the next one shows
		// it, in place of the AdMob view.
		Host.prefs().edit().putInt("app_launch_times", 3).commit();
		assertEquals(View.GONE, launch().findViewById(R.id.QWAd).getVisibility());
		MainActivity activity = launch();
		QWAdView ad = (QWAdView) activity.findViewById(R.id.QWAd);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adMob).getVisibility());

		activity.findViewById(R.id.adMob).performClick();
		assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
		// The QW listener's click goes through the same onClick as the AdMob view, so two clicks
		// are counted.
		ad.getAdEventsListener().onAdClick(activity, null);
		assertEquals(2, Host.prefs().getInt("ads_clicked", 0));

		Host.prefs().edit().putInt("ads_clicked", 20).commit();
		// Twenty clicks, or support_wide_screen alone, hide the QW ad again.
		assertEquals(View.GONE, launch().findViewById(R.id.QWAd).getVisibility());
		Host.prefs().edit().putInt("ads_clicked", 0).putBoolean("support_wide_screen", true).commit();
		assertEquals(View.GONE, launch().findViewById(R.id.QWAd).getVisibility());
	}

	@Test
	public void theToggleStartsAndStopsTheServiceAndTheBarSetsItsThreshold() throws Exception {
		MainActivity activity = launch();
		ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.enable_service_togglebutton);
		toggle.setChecked(false);
		// The started services are cleared, so the service the click starts is the next one
		// recorded.
		shadowOf(Host.app()).clearStartedServices();
		toggle.performClick();
		assertEquals(AccelService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		toggle.performClick();
		assertEquals(AccelService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());

		SeekBar bar = (SeekBar) activity.findViewById(R.id.sensitivity_seek_bar);
		// Called directly, progress 15 stores 2000, whereas setProgress(15) through the bar stores
		// 2500.
		activity.onProgressChanged(bar, 15, true);
		assertEquals(2000, Host.prefs().getInt("accel_sensitivity", 0));
		bar.setProgress(15);
		assertEquals(2500, Host.prefs().getInt("accel_sensitivity", 0));

		final int[] threshold = new int[1];
		// This AIDL binder records the threshold that the activity sends while the toggle is on.
		// Progress 20 sends 3000, and the connection is released afterwards.
		Host.bind("ru.ixdador.shake2playnext/.AccelService", new IShake2PlayNextService.Stub() {
			public void setTreshold(int t) { threshold[0] = t; }
			public void runKeepScreenOnThread(boolean rt) {}
			public void setStatusBarNotifications(boolean sbn) {}
		});
		toggle.setChecked(true);
		activity.onProgressChanged(bar, 20, true);
		Host.idle();
		assertEquals(3000, threshold[0]);
		assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void testAccelerometerShowsTheShakeAndCancellingPausesIt() throws Exception {
		// The notification sound gets a 500 ms duration in the shadow media player, and the
		// notification stream gets volume 5, before the test dialog opens.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Host.app(), System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(500, 0));
		((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		MainActivity activity = launch();
		activity.findViewById(R.id.test_accel_button).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.shake();
		String message = shadowOf(dialog).getMessage().toString();
		// With no sensitivity stored, the dialog reports 2000 after the shake.
		assertTrue(message, message.startsWith("Sensitivity level: 2000\nLast shake: "));
		assertEquals("Shaken!", ShadowToast.getTextOfLatestToast());
		dialog.cancel();
		Host.idle();
		// Cancelling the dialog must unregister the accelerometer listener.
		assertTrue(shadowOf(Host.sensors()).getListeners().isEmpty());
	}

	@Test
	public void testMusicSendsTheSkipToTuneWiki() {
		launch().findViewById(R.id.test_music).performClick();
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals("tunewiki.intent.action.SKIP_NEXT", i.getAction());
		assertEquals("com.tunewiki.lyricplayer.android.service.TuneWikiMPD", i.getComponent().getClassName());
	}

	@Test
	public void theMenuItemsDoTheirJobs() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.about_menu_item);
		assertEquals(About.class.getName(), nextStarted());
		// The About screen shows the build's versionName.
		assertEquals("1.0", ((TextView) Robolectric.buildActivity(About.class).setup().get().findViewById(R.id.about_version)).getText());
		shadowOf(activity).clickMenuItem(R.id.settings_menu_item);
		assertEquals(Settings.class.getName(), nextStarted());
		shadowOf(activity).clickMenuItem(R.id.bugreport_menu_item);
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		// The bug report goes through a chooser, and the subject sits on the intent it wraps.
		assertEquals("Shake2PlayNext version 1.0 bugreport", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(activity).clickMenuItem(R.id.starcomment_menu_item);
		assertEquals("android.intent.action.VIEW market://details?id=ru.ixdador.shake2playnext", nextStarted());
		// With checkActivities on, an activity that nothing resolves can't be started, so the
		// market link now produces a single toast instead.
		shadowOf(Host.app()).checkActivities(true);
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.starcomment_menu_item);
		assertEquals(1, ShadowToast.shownToastCount());

		shadowOf(activity).clickMenuItem(R.id.donate_menu_item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Have you donated already? Verify your donation, or donate now.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the donate dialog makes a request to the server's /verify.py.
		Host.until(() -> server.requests.toString().contains("/verify.py"));
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.donate_menu_item) != null);

		shadowOf(activity).clickMenuItem(R.id.exit_menu_item);
		assertTrue(activity.isFinishing());

		Host.prefs().edit().putBoolean("support_wide_screen", true).commit();
		menu = new RoboMenu(activity);
		launch().onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.donate_menu_item));
		// Once support_wide_screen is set, the donate item is absent and five items remain.
		assertEquals(5, menu.size());
	}

	@Test
	public void aPopupForAdvertShowsTheCountsAndADonatedUserSkipsIt() {
		// With 30 skips and 7 clicks, the advert text reads "skipped 30" and asks for 13 more
		// clicks.
		Host.prefs().edit().putInt("nexted_times", 30).putInt("ads_clicked", 7).commit();
		Intent intent = new Intent(Host.app(), MainActivity.class).putExtra("popup_for_advert", true);
		TextView text = (TextView) launch(intent).findViewById(R.id.click_ad_textview);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(text.getText().toString().startsWith("You have skipped 30 tracks with Shake2PlayNext. Click 13 more ads"));

		Host.prefs().edit().putBoolean("support_wide_screen", true).commit();
		int launches = Host.prefs().getInt("app_launch_times", 0);
		// A user with support_wide_screen set finishes the advert popup during create without the
		// launch being counted.
		assertTrue(Robolectric.buildActivity(MainActivity.class, intent).create().get().isFinishing());
		assertEquals(launches, Host.prefs().getInt("app_launch_times", 0));
	}

	@Test
	public void aPopupForDonationVerifyChecksTheLicence() throws Exception {
		// The verify popup toasts first, then shows the server's no-donation answer and leaves
		// support_wide_screen false.
		launch(new Intent(Host.app(), MainActivity.class).putExtra("popup_for_donation_verify", true));
		assertEquals("Checking your donation", ShadowToast.getTextOfLatestToast());
		Host.until(() -> {
			Dialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "No donation was found for this phone.".equals(shadowOf((AlertDialog) d).getMessage());
		});
		assertFalse(Host.prefs().getBoolean("support_wide_screen", false));
	}
}
