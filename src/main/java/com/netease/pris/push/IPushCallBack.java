/*
 * Binder interface that a push service uses to hand messages and errors back to a client.
 * Stub.asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in a Proxy. The Proxy writes the interface token, three ints and a string, in
 * that order, then sends transaction code 1 for onMessage or 2 for onError. Stub.onTransact checks
 * the token and reads the values back in the same order before it calls the implementation.
 */
package com.netease.pris.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushCallBack extends IInterface {
    void onMessage(int channelType, int serviceType, int messageType, String body) throws RemoteException;

    void onError(int channelType, int serviceType, int messageType, String body) throws RemoteException;

    public abstract static class Stub extends Binder implements IPushCallBack {
        private static final String DESCRIPTOR = "com.netease.pris.push.IPushCallBack";

        /**
         * A null binder gives null. A binder whose local interface under DESCRIPTOR is an
         * IPushCallBack is returned as is, so in-process calls skip parcelling. Any other binder
         * is wrapped in a new Proxy.
         */
        public static IPushCallBack asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && queryLocalInterface instanceof IPushCallBack) {
                return (IPushCallBack)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        /**
         * Dispatches on the transaction code. Codes with no case here fall through to
         * Binder.onTransact.
         */
        public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
            switch (n) {
                default: {
                    return super.onTransact(n, parcel, parcel2, n2);
                }
                // This is IBinder.INTERFACE_TRANSACTION: the caller asks for the interface name,
                // and the reply carries only the descriptor.
                case 1598968902: {
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // enforceInterface rejects a parcel whose leading token is not this
                    // descriptor. The reads after it must match the Proxy's write order: channel,
                    // service and message type, then the body string.
                    parcel.enforceInterface(DESCRIPTOR);
                    this.onMessage(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                }
                case 2: {
                    parcel.enforceInterface(DESCRIPTOR);
                    this.onError(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString());
                    parcel2.writeNoException();
                    return true;
                }
            }
        }

        private static class Proxy implements IPushCallBack {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onError(final int n, final int n2, final int n3, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    // This token must equal DESCRIPTOR, or enforceInterface on the receiving Stub
                    // fails.
                    obtain.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
                    obtain.writeInt(n);
                    obtain.writeInt(n2);
                    obtain.writeInt(n3);
                    obtain.writeString(s);
                    // Flag 0 makes this a two-way call: transact waits for the reply parcel before
                    // it returns.
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    // Rethrows an exception that the remote side wrote into the reply. A normal
                    // reply carries only writeNoException.
                    obtain2.readException();
                }
                finally {
                    // Both pooled parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void onMessage(final int n, final int n2, final int n3, final String s) throws RemoteException {
                final Parcel obtain = Parcel.obtain();
                final Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.netease.pris.push.IPushCallBack");
                    obtain.writeInt(n);
                    obtain.writeInt(n2);
                    obtain.writeInt(n3);
                    obtain.writeString(s);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                }
                finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
