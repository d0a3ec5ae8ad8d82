/*
 * Turns the raw Bundle a remote call hands back into a typed result and passes it to an abstract
 * finish method that callers implement, with one callback family each for transfer, log report and
 * push registration. Each subclass seals both entry points as final: onRemoteCallback rebuilds the
 * result from the Bundle, and onTimeout builds a result holding only the given code. Both paths
 * end in the same finish method, so implementers handle success and timeout in one place. The
 * boolean from onRemoteCallback tells the caller whether this reply ends the exchange.
 */
package com.tencent.wnsnetsdk.ipc;

import android.os.Bundle;

import com.tencent.wnsnetsdk.ipc.RemoteData.PushRegArgs;
import com.tencent.wnsnetsdk.ipc.RemoteData.PushRegResult;
import com.tencent.wnsnetsdk.ipc.RemoteData.ReportLogArgs;
import com.tencent.wnsnetsdk.ipc.RemoteData.TransferArgs;
import com.tencent.wnsnetsdk.ipc.RemoteData.TransferResult;
import com.tencent.wnsnetsdk.monitor.MonitorHelper;

public class RemoteCallback {

    /**
     * Base contract: onRemoteCallback receives the args that were sent plus the reply Bundle, and
     * onTimeout receives the same args with a result code instead of a reply.
     */
    public static abstract class LocalCallback {

        public abstract boolean onRemoteCallback(RemoteData args, Bundle result);

        public abstract void onTimeout(RemoteData args, int resultCode);

        /**
         * Returns true here; subclasses may override it.
         */
        public boolean isFinished() {
            return true;
        }
    }

    public static abstract class TransferCallback extends LocalCallback {

        public abstract void onTransferFinished(TransferArgs args, TransferResult result);

        /**
         * The args are cast to TransferArgs, so passing any other RemoteData type throws
         * ClassCastException.
         */
        @Override
        public final boolean onRemoteCallback(RemoteData args, Bundle result) {
            TransferResult res = null;
            try {
                res = new TransferResult(result);
            } catch (OutOfMemoryError e) {
                // ignore
            }

            // On OutOfMemoryError the reply is replaced by a non-TLV result carrying code 528, so
            // onTransferFinished always gets a non-null result.
            if (res == null) {
                // IPC数据过大导致Parcel失败
                res = new TransferResult();
                res.setTlv(false);
                res.setWnsCode(528);
            }

            TransferArgs transferArgs = (TransferArgs) args;
            // Monitoring brackets the user callback: start, server IP and uin are recorded before
            // it runs and the end event after it. The uin falls back to the anonymous id when the
            // uid is null.
            if (transferArgs.isMonitor()) {
                MonitorHelper.getInstance().monitorMainCmd(transferArgs.getCommand(), MonitorHelper.MonitorEvent.MAIN_KEY_CMD_CALLBACK_START);
                MonitorHelper.getInstance().setMonitorReqCmdIp(res.getSvrIp());
                MonitorHelper.getInstance().setMonitorUin(transferArgs.getUid() == null ? transferArgs.getAnonymousId() : transferArgs.getUid());
            }
            onTransferFinished(transferArgs, res);

            if (transferArgs.isMonitor()) {
                MonitorHelper.getInstance().monitorMainCmd(transferArgs.getCommand(), MonitorHelper.MonitorEvent.MAIN_KEY_CMD_CALLBACK_END);
            }

            // TLV results can signal continuation. For example, tlv=true with hasNext=true returns
            // false; any non-TLV result returns true, even if hasNext is set.
            if (res.isTlv()) {
                return !res.isHasNext();
            }

            return true;
        }

        /**
         * The timeout result holds only wnsCode, so every other getter returns its default value
         * (tlv false, bizBuffer null).
         */
        @Override
        public final void onTimeout(RemoteData args, int resultCode) {
            TransferResult result = new TransferResult();
            result.setWnsCode(resultCode);
            onTransferFinished((TransferArgs) args, result);
        }
    }

    public static abstract class ReportLogCallback extends LocalCallback {

        public abstract void onReportLogFinished(ReportLogArgs args, TransferResult result);

        /**
         * Same parsing, OOM fallback and return rule as TransferCallback, but without monitoring,
         * and with args cast to ReportLogArgs.
         */
        @Override
        public final boolean onRemoteCallback(RemoteData args, Bundle result) {
            TransferResult res = null;
            try {
                res = new TransferResult(result);
            } catch (OutOfMemoryError e) {
                // ignore
            }

            if (res == null) {
                // IPC数据过大导致Parcel失败
                res = new TransferResult();
                res.setTlv(false);
                res.setWnsCode(528);
            }
            onReportLogFinished((ReportLogArgs) args, res);
            if (res.isTlv()) {
                return !res.isHasNext();
            }
            return true;
        }

        @Override
        public final void onTimeout(RemoteData args, int resultCode) {
            TransferResult result = new TransferResult();
            result.setWnsCode(resultCode);
            onReportLogFinished((ReportLogArgs) args, result);
        }

    }

    public static abstract class PushRegCallback extends LocalCallback {

        public abstract void onPushRegisterFinished(PushRegArgs args, PushRegResult result);

        /**
         * No OOM guard here, and it always returns true, so push registration has one reply per
         * call.
         */
        @Override
        public final boolean onRemoteCallback(RemoteData args, Bundle result) {
            onPushRegisterFinished((PushRegArgs) args, new PushRegResult(result));
            return true;
        }

        @Override
        public final void onTimeout(RemoteData args, int resultCode) {
            PushRegResult result = new PushRegResult();
            result.setWNSCode(resultCode);
            onPushRegisterFinished((PushRegArgs) args, result);
        }

    }

}
