/*
 * Forwards scene-record calls to the report object supplied by the host interface, and sends the
 * pending data to the server when the app moves to the background. The singleton creates one
 * instance. Its constructor fetches the host's reporter into a static field and registers the
 * runtime-state listener. Every forwarding method does nothing while that reporter is null.
 */
package com.tencent.wnsnetsdk.access;

import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.base.util.Singleton;
import com.tencent.wnsnetsdk.service.WnsGlobal;

public class ZZReportProxy extends Global.AbstractZZReport {

    public static ZZReportProxy getInstance() {
        return singleton.get();
    }

    public static final Singleton<ZZReportProxy> singleton = new Singleton<ZZReportProxy>() {

        @Override
        public ZZReportProxy create() {
            return new ZZReportProxy();
        }
    };

    public ZZReportProxy() {
        reporter = Global.getHostInterface().getZZReport();
        WnsGlobal.addRuntimeStateListener(mRuntimeStateListener);
    }

    /**
     * Static and assigned in the constructor, so the reporter is taken from the host once, when
     * the instance is created.
     */
    public static Global.AbstractZZReport reporter;

    public WnsGlobal.RuntimeStateListener mRuntimeStateListener = new WnsGlobal.RuntimeStateListener() {
        @Override
        public void onRuntimeStateListener(WnsGlobal.RuntimeState orignState,
                WnsGlobal.RuntimeState runtimeState) {
            // Only a change into Background triggers an upload. Changes to other states are
            // ignored.
            if (runtimeState == WnsGlobal.RuntimeState.Background) {
                reportToSvr();
            }
        }
    };

    @Override
    public void addSceneRecord(int iScene, String sUserInfo, long lStartFwdTime) {
        if (reporter != null) {
            reporter.addSceneRecord(iScene, sUserInfo, lStartFwdTime);
        }
    }

    @Override
    public void endSceneRecord(int iScene) {
        if (reporter != null) {
            reporter.endSceneRecord(iScene);
        }
    }

    @Override
    public void reportSimpleScene(int iScene, String sUserInfo, long lFwdTime) {
        if (reporter != null) {
            reporter.reportSimpleScene(iScene, sUserInfo, lFwdTime);
        }
    }

    @Override
    public void reportToSvr() {
        if (reporter != null) {
            reporter.reportToSvr();
        }
    }

    @Override
    public void startSceneRecord(int iScene) {
        if (reporter != null) {
            reporter.startSceneRecord(iScene);
        }
    }

}
