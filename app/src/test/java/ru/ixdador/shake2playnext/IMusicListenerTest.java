/*
 * Checks that an event code and a MetaData, or a null MetaData, pass unchanged through
 * IMusicListener's AIDL proxy, a Parcel and its stub.
 */
package ru.ixdador.shake2playnext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendador.data.MetaData;
import com.rendador.music.IMusicListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMusicListenerTest {
	private int event;
	private MetaData data;

	@Test
	public void anEventAndItsMetaDataPassThroughProxyAndStub() throws Exception {
		final IMusicListener.Stub stub = new IMusicListener.Stub() {
			public void onMusicEvent(int e, MetaData d) { event = e; data = d; }
		};
		// a binder of another process: it only transacts
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) throws RemoteException {
				// Forwarding to stub.onTransact, while not being the stub itself, makes
				// asInterface return a proxy, so the arguments are really written to and read from
				// Parcels.
				return stub.onTransact(code, in, reply, flags);
			}
		};
		IMusicListener proxy = IMusicListener.Stub.asInterface(remote);
		proxy.onMusicEvent(7, new MetaData("Title", "Artist", "Album"));
		assertEquals(7, event);
		assertEquals("Title", data.title);
		assertEquals("Artist", data.artist);
		assertEquals("Album", data.album);
		// A null MetaData must arrive as null and not as an empty object.
		proxy.onMusicEvent(3, null);
		assertEquals(3, event);
		assertNull(data);
	}
}
