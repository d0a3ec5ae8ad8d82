/*
 * Collects analytics events and hands them to the Beacon reporting SDK, and relays the device
 * QIMEI to waiting listeners. onCreate stores the Context, then init stores the ParamGetter,
 * starts the BeaconReport singleton and registers an async QIMEI listener; report reads both
 * fields, so onCreate and init must run before any report. whenQimeiReady answers at once when
 * BeaconUtils already yields a QIMEI, otherwise it queues the callback in the shared list that the
 * SDK listener walks on dispatch. Queued callbacks stay in that list after dispatch until
 * removeCallback drops them.
 */
package app.beacon;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import app.core.config.AppConfig;
import app.core.component.Component;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BeaconManager implements Component 
{
    /**
     * Set by onCreate; init and report use it for the channel lookup and SDK start, so it stays
     * null until onCreate runs.
     */
    public Context context;
    public ParamGetter paramGetter;

    public final Logger logger;
    /**
     * Callbacks waiting for a QIMEI; whenQimeiReady adds them, only removeCallback removes them,
     * and the SDK listener reads them.
     */
    public final List<QimeiCallback> callbacks;

    public BeaconManager() {
        this.logger = LoggerFactory.getLogger("BeaconManager");
        this.callbacks = new ArrayList<>();
    }

    @Override
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * paramGetter is stored here and read by report, so init must come before any report.
     */
    public final void init(ParamGetter paramGetter) {
        this.paramGetter = paramGetter;
        BeaconConfig config = BeaconConfig.builder().build();

        BeaconReport instance = BeaconReport.getInstance();
        instance.setLogAble(paramGetter.isLogEnabled());
        instance.setAppVersion("1.10.1.77");
        instance.setChannelID(AppConfig.getChannel(context));
        instance.start(context, AppConfig.getAppSecret(), config);
        // Fires when the SDK has the id; every queued callback receives the old-format value, the
        // same form BeaconUtils.getQimei2 returns.
        instance.getQimei(new IAsyncQimeiListener() {
            @Override
            public final void onQimeiDispatch(Qimei qimei) {
                if (logger.isDebugEnabled()) {
                    logger.debug("OldQimei: " + qimei.getQimeiOld() + " , newQimei: " + qimei.getQimeiNew() + " ");
                }

                if (qimei == null || callbacks.isEmpty()) {
                    return;
                }
                // Notify waiting callbacks from last to first
                for (int index = callbacks.size() - 1; index >= 0; index--) {
                    callbacks.get(index).onQimei(qimei.getQimeiOld());
                }
            }
        });
    }

    /**
     * Calls back immediately when getQimei2 gives a non-empty string; otherwise the callback waits
     * until the SDK listener fires.
     */
    public final void whenQimeiReady(QimeiCallback callback) {
        String qimei = BeaconUtils.getQimei2();

        if (!TextUtils.isEmpty(qimei)) {
            callback.onQimei(qimei);
        } else {
            callbacks.add(callback);
        }
    }

    public final void removeCallback(QimeiCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Writes uid, product id, channel and login type into the task's own map, changing it in
     * place. The event code joins act_type, page and page_module with '#', e.g.
     * "click#home#banner"; a missing key shows up as "null" through string concatenation.
     */
    public final void report(BeaconTask task) {
        Map<String, String> params = task.getParams();
        params.put("fromuid", String.valueOf(this.paramGetter.getUid()));
        params.put("client_type", String.valueOf(AppConfig.getProductId()));
        params.put("installsrc", AppConfig.getChannel(this.context));

        // A negative login type is left out of the params.
        int type = this.paramGetter.getLoginType();
        if (type >= 0) {
            params.put("login_type", String.valueOf(this.paramGetter.getLoginType()));
        }

        String actType = params.get("act_type");
        String page = params.get("page");
        String pageModule = params.get("page_module");
        String code = page + "#" + pageModule;
        code = actType + "#" + code;

        BeaconEvent beaconEvent = BeaconEvent.builder().withCode(code).withParams(params).build();
        if (this.logger.isDebugEnabled()) {
            this.logger.debug("report " + code + ", detail：" + params);
        }

        BeaconReport.getInstance().report(beaconEvent);
    }

    /**
     * Static accessors that return the manager's logger and its live callback list.
     */
    public static final Logger getLogger(BeaconManager manager) {
        return manager.logger;
    }

    public static final List getCallbacks(BeaconManager manager) {
        return manager.callbacks;
    }
}
