/*
 * Binder contract for delivering one music callback, an int event code plus optional MetaData,
 * between processes, written in the form of an AIDL-generated interface. The receiving side
 * extends Stub, whose onTransact unpacks the parcel and calls onMusicEvent. asInterface returns
 * the local object when the binder lives in the same process, or else a Proxy. The Proxy writes
 * the same parcel layout and sends it through transact.
 */
package com.rendador.music;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.rendador.data.MetaData;

public interface IMusicListener extends IInterface {

	void onMusicEvent(int event, MetaData data) throws RemoteException;

	abstract class Stub extends Binder implements IMusicListener {

		private static final String DESCRIPTOR = "com.rendador.music.IMusicListener";

		static final int TRANSACTION_onMusicEvent = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMusicListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// queryLocalInterface finds the object attached in the Stub constructor when the
			// binder is local, so in-process calls skip parcelling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IMusicListener))) {
				return ((IMusicListener) iin);
			}
			return new IMusicListener.Stub.Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onMusicEvent:
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				MetaData _arg1;
				// A leading int tells whether MetaData follows: 0 means null and any other value
				// means a parcelled MetaData. The Proxy writes 1 or 0 at the same position, so
				// both sides must keep this order.
				if ((0 != data.readInt())) {
					_arg1 = (MetaData.CREATOR.createFromParcel(data));
				} else {
					_arg1 = null;
				}
				this.onMusicEvent(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			// Unknown transaction codes are passed to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMusicListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onMusicEvent(int event, MetaData data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(event);
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Flags 0 makes this a two-way call that waits for the reply. readException
					// rethrows an exception recorded in that reply, the counterpart of
					// writeNoException on the Stub side.
					mRemote.transact(Stub.TRANSACTION_onMusicEvent, _data, _reply, 0);
					_reply.readException();
				} finally {
					// Both parcels are recycled in finally, even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
			}
		}

	}

}
