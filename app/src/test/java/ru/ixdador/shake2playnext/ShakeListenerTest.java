/*
 * Feeds ShakeListener accelerometer samples through Host.send and counts the onStrongShake
 * callbacks, checking when a sample may count as a shake and how the listener's registrations
 * follow screen-off broadcasts, pause and resume.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest extends Host {
	private int shakes;
	private ShakeListener listener;

	@Before
	public void setUp() throws Exception {
		// Threshold 2000; the first test later lowers it to 10.
		listener = new ShakeListener(Host.app(), 2000);
		listener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onStrongShake() { shakes++; }
		});
	}

	@Test
	public void reportsAShakeAtTheThresholdAtMostOnceASecond() throws Exception {
		// the first second is skipped
		Host.send(0, 0, 0);
		Host.send(500, 500, 500);
		assertEquals(0, shakes);
		// Sleeps past the first second so that later samples are judged.
		Thread.sleep(1100);
		Host.send(0, 0, 0);
		// within 100 ms of the last sample
		Host.send(500, 500, 500);
		assertEquals(0, shakes);
		// 150 ms clears the 100 ms gap, so this sample is compared with the one before it and
		// counts.
		Thread.sleep(150);
		Host.send(100, 100, 100);
		assertEquals(1, shakes);
		assertTrue(listener.mLastSpeed >= 2000);
		// strong again, but within a second of the last shake
		Thread.sleep(150);
		Host.send(0, 0, 0);
		assertEquals(1, shakes);
		Thread.sleep(1000);
		// a weak move
		Host.send(0, 0, 1);
		assertEquals(1, shakes);
		// The new threshold applies from the next sample, with no re-registration.
		listener.setTreshold(10);
		Thread.sleep(150);
		Host.send(0, 0, 2);
		assertEquals(2, shakes);
	}

	@Test
	public void reRegistersOnScreenOffAndPauseUnregisters() {
		assertTrue(shadowOf(Host.sensors()).hasListener(listener));
		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		// Still registered after the screen-off broadcast.
		assertTrue(shadowOf(Host.sensors()).hasListener(listener));
		listener.pause();
		assertFalse(shadowOf(Host.sensors()).hasListener(listener));
		assertFalse(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		listener.resume();
		assertTrue(shadowOf(Host.app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		listener.pause();
		// A second pause neither throws nor registers anything again.
		listener.pause();
		assertFalse(shadowOf(Host.sensors()).hasListener(listener));
	}
}
