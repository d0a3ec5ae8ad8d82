/*
 * Binder interface that carries one optional Bundle to a callback, possibly in another process.
 * The caller's Proxy writes the interface token, a presence flag (1 or 0) and the Bundle, then
 * makes a blocking transact with code 1. On the receiving side the Stub checks the token, reads
 * the flag, rebuilds the Bundle or passes null, calls onRemoteCallback and writes an empty
 * exception header. asInterface hands back the local object when the binder lives in the same
 * process and wraps it in a Proxy otherwise. Both sides must agree on the descriptor, the
 * transaction code and this field order.
 */
package com.tencent.wnsnetsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteCallback extends IInterface {

    void onRemoteCallback(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteCallback {

        public static final String DESCRIPTOR = "com.tencent.wnsnetsdk.ipc.IRemoteCallback";

        public static final int TRANSACTION_onRemoteCallback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process Stub is returned directly, skipping parcel
         * marshalling.
         */
        public static IRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteCallback) {
                return ((IRemoteCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so a peer can check which interface this
                // binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onRemoteCallback:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle args = null;
                    // Reads the presence flag the Proxy wrote first; 0 delivers a null Bundle to
                    // the callback.
                    if (data.readInt() != 0) {
                        args = (Bundle) Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onRemoteCallback(args);
                    // Tells the Proxy's readException that the call succeeded; an exception thrown
                    // by the callback skips it.
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, which reports them as not
                    // handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IRemoteCallback {

            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRemoteCallback(Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, since the Stub enforces this token before reading anything
                    // else.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        data.writeInt(1);
                        args.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make a two-way call, so this blocks until the remote callback
                    // returns.
                    this.mRemote.transact(Stub.TRANSACTION_onRemoteCallback, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both pooled parcels are always returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
