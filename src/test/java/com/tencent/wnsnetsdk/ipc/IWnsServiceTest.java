package com.tencent.wnsnetsdk.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client reaches the service through IWnsService: in process the Stub itself, from another
 * process through the Proxy, with the transfer's result coming back through IRemoteCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class IWnsServiceTest {

    /** A service that answers a transfer with its bytes reversed. */
    static class Service extends IWnsService.Stub {
        int lastCmd;

        public int setClientInfo(Bundle core) { return core.getInt("pid"); }
        public boolean ping() { return true; }
        public void invoke(int cmd, Bundle args, IRemoteCallback cb) throws android.os.RemoteException {
            lastCmd = cmd;
            byte[] in = new RemoteData.TransferArgs(args).getBusiData();
            byte[] out = new byte[in.length];
            for (int i = 0; i < in.length; i++) {
                out[i] = in[in.length - 1 - i];
            }
            RemoteData.TransferResult r = new RemoteData.TransferResult();
            r.setBizBuffer(out);
            cb.onRemoteCallback(r.toBundle());
        }
        public void ackPush(long id, long uin) { }
        public boolean checkTimer(String action) { return false; }
        public boolean setTimer(String a, long t, long r, boolean once) { return once; }
        public boolean removeTimer(String action) { return false; }
        public Map<String, Map<String, Object>> getConfig() { return null; }
        public Map<String, Object> getServiceInfos(String key) { return Map.of("net.type", 3); }
        public int getServerState() { return 0; }
        public int getWifiOperator() { return 0; }
        public void setExtraInfos(String key, Bundle bundle) { }
        public void setExtraParams(String key, String value) { }
        public void setExtraParamsMemKV(String key, String valueKey, String value) { }
        public void updateDeviceId(String deviceId) { }
        public void updateDeviceInfos() { }
    }

    @Test
    public void inProcessTheStubItselfIsCalled() {
        Service service = new Service();
        assertSame(service, IWnsService.Stub.asInterface(service));
    }

    @Test
    public void aTransferCrossesTheProxyAndItsResultComesBack() throws Exception {
        IWnsService remote = new IWnsService.Stub.Proxy(new Service());
        Bundle core = new Bundle();
        core.putInt("pid", 4242);
        assertEquals(4242, remote.setClientInfo(core));
        assertTrue(remote.setTimer("t", 1, 2, true));
        assertEquals(3, remote.getServiceInfos("wns.net.info").get("net.type"));

        RemoteData.TransferArgs args = new RemoteData.TransferArgs();
        args.setCommand("user.get");
        args.setBusiData(new byte[]{1, 2, 3});
        final byte[][] got = new byte[1][];
        remote.invoke(9, args.toBundle(), new IRemoteCallback.Stub() {
            @Override
            public void onRemoteCallback(Bundle data) {
                got[0] = new RemoteData.TransferResult(data).getBizBuffer();
            }
        });
        assertArrayEquals(new byte[]{3, 2, 1}, got[0]);
    }
}
