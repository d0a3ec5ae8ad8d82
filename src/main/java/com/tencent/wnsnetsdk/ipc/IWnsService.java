/*
 * The binder contract through which a client host drives the WNS service. Proxy writes the
 * interface token and then each argument in a fixed order, sends it under the method's transaction
 * code and waits. Stub.onTransact checks the token, reads the arguments in that same order, calls
 * the implementation, then writes a no-exception marker followed by any result. Proxy reads the
 * marker before the result. The write order in each Proxy method and the read order in its
 * onTransact case must stay identical, because a parcel carries no field names.
 */
package com.tencent.wnsnetsdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The service's binder interface, as the client host calls it. Stub is the service side; Proxy
 * carries calls over a binder from another process. In the same process asInterface returns the
 * Stub itself.
 */
public interface IWnsService extends IInterface {

    /**
     * Hands the service the client (Bundle keys "ipc.client.info", "ipc.client.notifier",
     * "ipc.client.proc_name"); returns the service's pid, or Integer.MIN_VALUE on failure.
     */
    int setClientInfo(Bundle core) throws RemoteException;

    /**
     * No arguments; the answer travels as an int, 1 for true and 0 for false.
     */
    boolean ping() throws RemoteException;

    /**
     * Runs command cmd (5 transfer, 8 report log, 9 anonymous transfer, 10 upload file, 12 push
     * registration, 13 reset) with its arguments; the result comes back through callback.
     */
    void invoke(int cmd, Bundle args, IRemoteCallback callback) throws RemoteException;

    /**
     * Both longs travel in declaration order, id first and then uin.
     */
    void ackPush(long id, long uin) throws RemoteException;

    boolean checkTimer(String action) throws RemoteException;

    boolean setTimer(String action, long triggerTime, long repeatTime, boolean once) throws RemoteException;

    boolean removeTimer(String action) throws RemoteException;

    /**
     * Map results go through Parcel.writeMap, so every value must be a type Parcel.writeValue can
     * write. They come back as a HashMap.
     */
    Map<String, Map<String, Object>> getConfig() throws RemoteException;

    Map<String, Object> getServiceInfos(String key) throws RemoteException;

    int getServerState() throws RemoteException;

    int getWifiOperator() throws RemoteException;

    void setExtraInfos(String key, Bundle bundle) throws RemoteException;

    void setExtraParams(String key, String value) throws RemoteException;

    void setExtraParamsMemKV(String key, String valueKey, String value) throws RemoteException;

    void updateDeviceId(String deviceId) throws RemoteException;

    void updateDeviceInfos() throws RemoteException;

    /**
     * An implementation extends Stub and receives the calls that onTransact decodes. The
     * constructor registers the instance under DESCRIPTOR.
     */
    abstract class Stub extends Binder implements IWnsService {

        public static final String DESCRIPTOR = "com.tencent.wnsnetsdk.ipc.IWnsService";

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION. The range check in onTransact assumes
         * setClientInfo is the lowest and updateDeviceInfos the highest, so a new method needs the
         * next code and a wider range.
         */
        public static final int TRANSACTION_setClientInfo = FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_ping = FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_invoke = FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_ackPush = FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_checkTimer = FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_setTimer = FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_removeTimer = FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_getConfig = FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_getServiceInfos = FIRST_CALL_TRANSACTION + 8;
        public static final int TRANSACTION_getServerState = FIRST_CALL_TRANSACTION + 9;
        public static final int TRANSACTION_getWifiOperator = FIRST_CALL_TRANSACTION + 10;
        public static final int TRANSACTION_setExtraInfos = FIRST_CALL_TRANSACTION + 11;
        public static final int TRANSACTION_setExtraParams = FIRST_CALL_TRANSACTION + 12;
        public static final int TRANSACTION_setExtraParamsMemKV = FIRST_CALL_TRANSACTION + 13;
        public static final int TRANSACTION_updateDeviceId = FIRST_CALL_TRANSACTION + 14;
        public static final int TRANSACTION_updateDeviceInfos = FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            // Registering here lets queryLocalInterface return this Stub inside its own process,
            // which is how asInterface avoids a Proxy there.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from this process yields its Stub, so calls run
         * directly with no parceling. A remote binder is wrapped in a new Proxy on every call.
         */
        public static IWnsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IWnsService) {
                return (IWnsService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static Bundle readBundle(Parcel p) {
            // A leading int flag marks presence, 0 for null and nonzero for a bundle that follows.
            // This pairs with writeBundle.
            return p.readInt() != 0 ? Bundle.CREATOR.createFromParcel(p) : null;
        }

        public static void writeBundle(Parcel p, Bundle b) {
            // A null bundle writes only the 0 flag, so readBundle returns null instead of reading
            // a bundle that is not there.
            if (b != null) {
                p.writeInt(1);
                b.writeToParcel(p, 0);
            } else {
                p.writeInt(0);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor before the range check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes this interface does not define fall to Binder's default handling.
            if (code < TRANSACTION_setClientInfo || code > TRANSACTION_updateDeviceInfos) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token that Proxy.call wrote first; Binder throws SecurityException when
            // it names another interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setClientInfo: {
                    int r = setClientInfo(readBundle(data));
                    // The marker must come before the result, because Proxy.call reads it with
                    // readException before callInt or callMap read the value.
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_ping: {
                    boolean r = ping();
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_invoke: {
                    // Read in Proxy's write order: cmd, then the bundle with its flag, then the
                    // callback binder.
                    int cmd = data.readInt();
                    Bundle args = readBundle(data);
                    invoke(cmd, args, IRemoteCallback.Stub.asInterface(data.readStrongBinder()));
                    // invoke returns nothing; per its contract the command's result arrives later
                    // through the callback.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ackPush: {
                    // The first long is id and the second is uin, as Proxy.ackPush writes them.
                    long id = data.readLong();
                    ackPush(id, data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkTimer: {
                    boolean r = checkTimer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTimer: {
                    String action = data.readString();
                    long trigger = data.readLong();
                    long repeat = data.readLong();
                    // The last int carries once, and any nonzero value means true.
                    boolean r = setTimer(action, trigger, repeat, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeTimer: {
                    boolean r = removeTimer(data.readString());
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getConfig: {
                    Map<String, Map<String, Object>> r = getConfig();
                    reply.writeNoException();
                    reply.writeMap(r);
                    return true;
                }
                case TRANSACTION_getServiceInfos: {
                    Map<String, Object> r = getServiceInfos(data.readString());
                    reply.writeNoException();
                    reply.writeMap(r);
                    return true;
                }
                case TRANSACTION_getServerState: {
                    int r = getServerState();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_getWifiOperator: {
                    int r = getWifiOperator();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case TRANSACTION_setExtraInfos: {
                    String key = data.readString();
                    setExtraInfos(key, readBundle(data));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setExtraParams: {
                    String key = data.readString();
                    setExtraParams(key, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setExtraParamsMemKV: {
                    String key = data.readString();
                    String valueKey = data.readString();
                    setExtraParamsMemKV(key, valueKey, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateDeviceId: {
                    updateDeviceId(data.readString());
                    reply.writeNoException();
                    return true;
                }
                // The range check and the cases above leave only TRANSACTION_updateDeviceInfos for
                // this branch. A new code without its own case would land here and run
                // updateDeviceInfos.
                default: {
                    updateDeviceInfos();
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Each method passes an Args lambda that writes its arguments to the shared call path.
         * callInt, callVoid and callMap then read the result and recycle the reply.
         */
        public static class Proxy implements IWnsService {

            /**
             * The remote binder that every transaction goes through; asBinder hands it out.
             */
            public final IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the token, lets the caller write the arguments, runs the call and returns the
             * reply (the caller recycles it), having rethrown the service's exception.
             */
            public interface Args {
                void write(Parcel p);
            }

            /**
             * Success hands the reply to the caller, who must recycle it. On a failure the reply
             * is recycled here before the rethrow, so neither parcel is leaked.
             */
            public Parcel call(int code, Args args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (args != null) {
                        args.write(data);
                    }
                    // Flags 0 makes this a two-way call, so the thread blocks until the service
                    // has written the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote in place of writeNoException, before
                    // any result is read.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * The reply holds a single int after the marker. finally recycles it even if readInt
             * throws.
             */
            public int callInt(int code, Args args) throws RemoteException {
                Parcel reply = call(code, args);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            public void callVoid(int code, Args args) throws RemoteException {
                // Void methods still wait for the reply so that a service-side exception is
                // rethrown to the caller.
                call(code, args).recycle();
            }

            @SuppressWarnings("unchecked")
            public <T> T callMap(int code, Args args) throws RemoteException {
                Parcel reply = call(code, args);
                try {
                    // The class loader is used to unmarshal the map's values. The cast to T is
                    // unchecked, so a wrong declared type only fails where the result is used.
                    return (T) reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int setClientInfo(final Bundle core) throws RemoteException {
                // A null core is sent as the 0 flag and arrives at the service as null.
                return callInt(Stub.TRANSACTION_setClientInfo, p -> writeBundle(p, core));
            }

            @Override
            public boolean ping() throws RemoteException {
                // The Stub writes 1 or 0, so any nonzero int reads back as true.
                return callInt(Stub.TRANSACTION_ping, null) != 0;
            }

            @Override
            public void invoke(final int cmd, final Bundle args, final IRemoteCallback callback) throws RemoteException {
                callVoid(Stub.TRANSACTION_invoke, p -> {
                    p.writeInt(cmd);
                    writeBundle(p, args);
                    // A null callback is sent as a null binder, which the Stub hands to
                    // IRemoteCallback.Stub.asInterface.
                    p.writeStrongBinder(callback != null ? callback.asBinder() : null);
                });
            }

            @Override
            public void ackPush(final long id, final long uin) throws RemoteException {
                callVoid(Stub.TRANSACTION_ackPush, p -> {
                    p.writeLong(id);
                    // The order must match the Stub's reads, id before uin.
                    p.writeLong(uin);
                });
            }

            @Override
            public boolean checkTimer(final String action) throws RemoteException {
                return callInt(Stub.TRANSACTION_checkTimer, p -> p.writeString(action)) != 0;
            }

            @Override
            public boolean setTimer(final String action, final long triggerTime, final long repeatTime, final boolean once) throws RemoteException {
                return callInt(Stub.TRANSACTION_setTimer, p -> {
                    p.writeString(action);
                    p.writeLong(triggerTime);
                    p.writeLong(repeatTime);
                    // The boolean is sent as an int because the Stub decodes it with readInt.
                    p.writeInt(once ? 1 : 0);
                }) != 0;
            }

            @Override
            public boolean removeTimer(final String action) throws RemoteException {
                return callInt(Stub.TRANSACTION_removeTimer, p -> p.writeString(action)) != 0;
            }

            @Override
            public Map<String, Map<String, Object>> getConfig() throws RemoteException {
                // Null Args sends only the interface token.
                return callMap(Stub.TRANSACTION_getConfig, null);
            }

            @Override
            public Map<String, Object> getServiceInfos(final String key) throws RemoteException {
                // The key is the only argument; the Stub reads it with readString.
                return callMap(Stub.TRANSACTION_getServiceInfos, p -> p.writeString(key));
            }

            @Override
            public int getServerState() throws RemoteException {
                return callInt(Stub.TRANSACTION_getServerState, null);
            }

            @Override
            public int getWifiOperator() throws RemoteException {
                return callInt(Stub.TRANSACTION_getWifiOperator, null);
            }

            @Override
            public void setExtraInfos(final String key, final Bundle bundle) throws RemoteException {
                callVoid(Stub.TRANSACTION_setExtraInfos, p -> {
                    p.writeString(key);
                    writeBundle(p, bundle);
                });
            }

            @Override
            public void setExtraParams(final String key, final String value) throws RemoteException {
                callVoid(Stub.TRANSACTION_setExtraParams, p -> {
                    p.writeString(key);
                    p.writeString(value);
                });
            }

            @Override
            public void setExtraParamsMemKV(final String key, final String valueKey, final String value) throws RemoteException {
                callVoid(Stub.TRANSACTION_setExtraParamsMemKV, p -> {
                    p.writeString(key);
                    p.writeString(valueKey);
                    p.writeString(value);
                });
            }

            @Override
            public void updateDeviceId(final String deviceId) throws RemoteException {
                callVoid(Stub.TRANSACTION_updateDeviceId, p -> p.writeString(deviceId));
            }

            @Override
            public void updateDeviceInfos() throws RemoteException {
                // No arguments; the call still blocks for the reply so an exception from the
                // service is rethrown.
                callVoid(Stub.TRANSACTION_updateDeviceInfos, null);
            }
        }
    }
}
