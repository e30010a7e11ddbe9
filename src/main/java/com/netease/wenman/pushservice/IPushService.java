package com.netease.wenman.pushservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of WMPushService (it runs in its own process), in the form that the aidl tool
 * makes: Stub is the service side, Proxy the client side.
 */
public interface IPushService extends IInterface {

    void bindTagWithValue(String product, String packageName, String deviceId) throws RemoteException;

    void bindTag(String product, String userId) throws RemoteException;

    void setAlias(String product) throws RemoteException;

    void unbindTag(String product, String userId) throws RemoteException;

    void startPush() throws RemoteException;

    void removeAlias(String product) throws RemoteException;

    void stopPush() throws RemoteException;

    abstract class Stub extends Binder implements IPushService {
        private static final String DESCRIPTOR = "com.netease.wenman.pushservice.IPushService";
        static final int TRANSACTION_bindTagWithValue = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_bindTag = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setAlias = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_unbindTag = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_startPush = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeAlias = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stopPush = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushService) {
                return (IPushService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_bindTagWithValue || code > TRANSACTION_stopPush) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_bindTagWithValue:
                    bindTagWithValue(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_bindTag:
                    bindTag(data.readString(), data.readString());
                    break;
                case TRANSACTION_setAlias:
                    setAlias(data.readString());
                    break;
                case TRANSACTION_unbindTag:
                    unbindTag(data.readString(), data.readString());
                    break;
                case TRANSACTION_startPush:
                    startPush();
                    break;
                case TRANSACTION_removeAlias:
                    removeAlias(data.readString());
                    break;
                default:
                    stopPush();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPushService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void bindTagWithValue(String product, String packageName, String deviceId) throws RemoteException {
                call(TRANSACTION_bindTagWithValue, product, packageName, deviceId);
            }

            @Override
            public void bindTag(String product, String userId) throws RemoteException {
                call(TRANSACTION_bindTag, product, userId);
            }

            @Override
            public void setAlias(String product) throws RemoteException {
                call(TRANSACTION_setAlias, product);
            }

            @Override
            public void unbindTag(String product, String userId) throws RemoteException {
                call(TRANSACTION_unbindTag, product, userId);
            }

            @Override
            public void startPush() throws RemoteException {
                call(TRANSACTION_startPush);
            }

            @Override
            public void removeAlias(String product) throws RemoteException {
                call(TRANSACTION_removeAlias, product);
            }

            @Override
            public void stopPush() throws RemoteException {
                call(TRANSACTION_stopPush);
            }

            private void call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
