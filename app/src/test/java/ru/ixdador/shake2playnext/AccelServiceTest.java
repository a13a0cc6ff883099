/*
 * Exercises AccelService under Robolectric through Host, which supplies permissions, an
 * accelerometer, the binders that bindService returns, and shakes. The tests check what creating
 * and destroying the service does: a toast, a sensor listener, notification 1911, widget
 * broadcasts and a wake lock. They also check that its AIDL binder changes the threshold,
 * notifications and keep-screen-on while it runs. Finally, a shake skips each enabled, running,
 * playing player and counts skips toward the advert popup.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInPlayers;
@RunWith(RobolectricTestRunner.class)
public class AccelServiceTest extends Host {

	private NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Collects the data URIs of the widget update broadcasts sent so far and ignores every other
	 * broadcast.
	 */
	private List<String> widgetBroadcasts() {
		List<String> data = new ArrayList<String>();
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()))
				data.add(i.getDataString());
		return data;
	}

	@Test
	public void startListensNotifiesAndTellsTheWidgetAndDestroyUndoesIt() throws Exception {
		// The preference is set before create so the service takes a wake lock. That lock is
		// polled for with Host.until instead of being asserted at once.
		Host.prefs().edit().putBoolean("KEEP_SCREEN_ON_ENABLED", true).commit();
		ServiceController<AccelService> service = Robolectric.buildService(AccelService.class).create();
		assertEquals("Shake2PlayNext: service started", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(Host.sensors()).getListeners().size());
		assertNotNull(shadowOf(notifications()).getNotification(1911));
		// Start sends exactly one widget update, whose data URI addresses widget id 777.
		assertEquals(List.of("s2pn_update_widget://widget/id/777"), widgetBroadcasts());
		Host.until(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());

		service.destroy();
		assertEquals("Shake2PlayNext: service stopped", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(Host.sensors()).getListeners().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(1911));
		// Destroy adds a second widget broadcast.
		assertEquals(2, widgetBroadcasts().size());

		// With STATUSBAR_NOTIFICATIONS_ENABLED false, a newly created service posts no
		// notification.
		Host.prefs().edit().putBoolean("STATUSBAR_NOTIFICATIONS_ENABLED", false).commit();
		Robolectric.buildService(AccelService.class).create();
		assertNull(shadowOf(notifications()).getNotification(1911));
	}

	@Test
	public void theBinderChangesTheRunningService() throws Exception {
		ServiceController<AccelService> service = Robolectric.buildService(AccelService.class).create();
		// Takes the AIDL interface from the created service's onBind, so each call below changes
		// that running instance.
		IShake2PlayNextService binder = IShake2PlayNextService.Stub.asInterface(service.get().onBind(new Intent()));
		binder.setStatusBarNotifications(false);
		assertNull(shadowOf(notifications()).getNotification(1911));
		binder.setStatusBarNotifications(true);
		assertNotNull(shadowOf(notifications()).getNotification(1911));

		binder.runKeepScreenOnThread(true);
		Host.until(() -> ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld());

		// The default player is reported as running and bound to a StandInPlayers binder that is
		// playing, so a shake can reach it.
		Host.running("com.android.music/com.android.music.MediaPlaybackService");
		StandInPlayers.Default player = new StandInPlayers.Default(true);
		Host.bind("com.android.music/com.android.music.MediaPlaybackService", player);
		// A threshold of 1000000 lies above the shake Host.shake produces, so nothing is skipped.
		// A threshold of 2000 lies below it and yields one next call.
		binder.setTreshold(1000000);
		Host.shake();
		assertEquals(0, player.nextCalls());
		binder.setTreshold(2000);
		Host.shake();
		assertEquals(1, player.nextCalls());
		binder.runKeepScreenOnThread(false);
	}

	/**
	 * Each row gives a player's service component, the preference that enables it, and a label for
	 * assertion messages. The row order must match the binder list that players() builds.
	 */
	private static final String[][] PLAYERS = {
		{ "com.android.music/com.android.music.MediaPlaybackService", "default_player_enabled", "Default" },
		{ "com.htc.music/com.htc.music.MediaPlaybackService", "default_hero_player_enabled", "HTC" },
		{ "de.stohelit.folderplayer/de.stohelit.folderplayer.playback.PlaybackService", "mort_player_enabled", "Mort" },
		{ "com.rendador.basic/com.rendador.music.MediaPlaybackService", "rendador_player_enabled", "Rendador" },
		{ "org.abrantix.rockon.rockonnggl/org.abrantix.rockon.rockonnggl.RockOnNextGenService", "cubed_player_enabled", "Cubed" },
		{ "org.iii.romulus.meridian/org.iii.romulus.meridian.MusicPlaybackService", "meridian_player_enabled", "Meridian" },
		{ "net.avs234/net.avs234.AndLessSrv", "andless_player_enabled", "andLess" },
		{ "com.bmayers.bTunesRelease/com.bmayers.bTunesRelease.PlayerService", "btunes_player_enabled", "bTunes" },
		{ "com.bmayers.bTunesRelease16/com.bmayers.bTunesRelease16.PlayerService", "btunes16_player_enabled", "bTunes16" },
		{ "com.variamobile.soundwave/com.variamobile.soundwave.player.MediaPlaybackService", "rhapsody_player_enabled", "Rhapsody" },
		{ "com.doubleTwist.androidPlayer/com.doubleTwist.androidPlayer.MediaPlaybackService", "DOUBLETWIST_PLAYER_ENABLED", "doubleTwist" },
		{ "com.astroplayerbeta/com.astroplayerbeta.playback.PlayerService", "ASTRO_PLAYER_ENABLED", "AstroPlayer" },
	};

	private List<StandInPlayers.Player> players(boolean playing) {
		List<StandInPlayers.Player> players = List.of(new StandInPlayers.Default(playing), new StandInPlayers.Htc(playing),
				new StandInPlayers.Mort(playing), new StandInPlayers.Rendador(playing), new StandInPlayers.Cubed(playing),
				new StandInPlayers.Meridian(playing), new StandInPlayers.AndLess(playing), new StandInPlayers.BTunes(playing),
				new StandInPlayers.BTunes16(playing), new StandInPlayers.Rhapsody(playing), new StandInPlayers.DoubleTwist(playing),
				new StandInPlayers.Astro(playing));
		// One extra slot reports a last.fm service as running, with no binder set for it.
		String[] running = new String[PLAYERS.length + 1];
		for (int i = 0; i < PLAYERS.length; i++) {
			running[i] = PLAYERS[i][0];
			// Every listed player is enabled, and its binder is returned for bindings to its
			// component.
			Host.prefs().edit().putBoolean(PLAYERS[i][1], true).commit();
			Host.bind(PLAYERS[i][0], players.get(i).asBinder());
		}
		running[PLAYERS.length] = "fm.last.android/fm.last.android.player.RadioPlayerService";
		Host.running(running);
		return players;
	}

	@Test
	public void aShakeSkipsEveryEnabledRunningPlayerThatPlays() throws Exception {
		// The last.fm and key-event options are switched on, so the shake also sends broadcasts
		// besides the binder calls.
		Host.prefs().edit().putBoolean("lastfm_player_enabled", true).putBoolean("SIMULATE_KEYDOWN_ENABLED", true)
				.putBoolean("SIMULATE_KEYUP_ENABLED", true).commit();
		List<StandInPlayers.Player> players = players(true);
		Robolectric.buildService(AccelService.class).create();
		Host.shake();
		for (int i = 0; i < PLAYERS.length; i++)
			assertEquals(PLAYERS[i][2], 1, players.get(i).nextCalls());
		// No service connection remains after the shake, so the service unbinds from every player
		// it reached.
		assertTrue(shadowOf(Host.app()).getBoundServiceConnections().isEmpty());
		// The count rises by 13: one for each of the 12 binders, plus one more that matches the
		// enabled, running last.fm entry.
		assertEquals(1 + PLAYERS.length, Host.prefs().getInt("nexted_times", 0));
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents())
			actions.add(i.getAction() + (i.hasExtra(Intent.EXTRA_KEY_EVENT) ? " " + ((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction() : ""));
		assertTrue(actions.toString(), actions.containsAll(List.of("com.smartmadsoft.openwatch.command.BUTTON_FF",
				Intent.ACTION_MEDIA_BUTTON + " " + KeyEvent.ACTION_DOWN, Intent.ACTION_MEDIA_BUTTON + " " + KeyEvent.ACTION_UP)));

		// While the phone is ringing, a shake adds exactly one broadcast.
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		int broadcasts = shadowOf(Host.app()).getBroadcastIntents().size();
		Host.shake();
		assertEquals(broadcasts + 1, shadowOf(Host.app()).getBroadcastIntents().size());
	}

	@Test
	public void aPausedOrDisabledPlayerIsNotSkippedAndTheThirtiethSkipShowsTheAdvert() throws Exception {
		List<StandInPlayers.Player> players = players(false);
		// Astro is disabled here, and the skip count starts at 20.
		Host.prefs().edit().putBoolean("ASTRO_PLAYER_ENABLED", false).putInt("nexted_times", 20).commit();
		Robolectric.buildService(AccelService.class).create();
		Host.shake();
		for (StandInPlayers.Player player : players)
			assertEquals(0, player.nextCalls());
		// The count still rises by one for each of the 11 enabled players even though none is
		// playing. It goes from 20 to 31, past the thirtieth skip, and that opens MainActivity
		// with popup_for_advert.
		assertEquals(20 + PLAYERS.length - 1, Host.prefs().getInt("nexted_times", 0));
		Intent advert = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), advert.getComponent().getClassName());
		assertTrue(advert.getBooleanExtra("popup_for_advert", false));
		// The last toast ends in " - paused", for a player that was not playing.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" - paused"));
	}
}
