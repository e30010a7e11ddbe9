/*
 * Binder interface for controlling the push service: start, stop, a polling interval, named
 * properties, a feature reset, and registering IPushCallBack listeners. Stub.onTransact maps
 * transaction codes 1 to 7 to these methods, checks the interface token, reads any arguments in a
 * fixed order, and writes an empty no-exception reply. Callbacks arrive as binders and are turned
 * into IPushCallBack objects through IPushCallBack.Stub.asInterface.
 */
package com.netease.pris.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushService extends IInterface {
    void registerCallback(IPushCallBack callback) throws RemoteException;

    void resetFeature() throws RemoteException;

    void setInterval(long interval) throws RemoteException;

    void setProperty(String name, String value) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    void unregisterCallback(IPushCallBack callback) throws RemoteException;

    abstract static class Stub extends Binder implements IPushService {
        /**
         * attachInterface records this object under the descriptor, so queryLocalInterface on it
         * returns the Stub itself to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.netease.pris.push.IPushService");
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The codes follow the call order start=1, stop=2, setInterval=3, setProperty=4,
            // resetFeature=5, registerCallback=6, unregisterCallback=7, not the declaration order
            // above.
            switch (code) {
                case 1:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    start();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    stop();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    setInterval(data.readLong());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    // Two strings are read in sequence: the first becomes the name and the second
                    // the value, so a sender must write them in that order.
                    setProperty(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    resetFeature();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    // The callback travels as a strong binder. asInterface gives a Proxy for a
                    // remote client, or null if the sender wrote a null binder.
                    registerCallback(com.netease.pris.push.IPushCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.netease.pris.push.IPushService");
                    unregisterCallback(com.netease.pris.push.IPushCallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // IBinder.INTERFACE_TRANSACTION: replies with the descriptor only.
                case 1598968902:
                    reply.writeString("com.netease.pris.push.IPushService");
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
