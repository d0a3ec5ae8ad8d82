/*
 * Builds one analytics event as a string map and submits it through the BeaconManager obtained
 * from ServiceLocator. Callers add entries with withParam and set page, pageModule and actType,
 * then call send.
 */
package app.beacon;

import android.text.TextUtils;

import app.core.locator.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

public final class BeaconTask
{
    public final Map<String, String> params = new HashMap<>();
    public String page = "";
    public String pageModule = "";
    public String actType = "";

    /**
     * Returns the live map; report adds its fields to it.
     */
    public final Map<String, String> getParams() {
        return this.params;
    }

    public final BeaconTask withParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    /**
     * Only non-empty fields are copied into the map, so a value set earlier with withParam under
     * the same key survives.
     */
    public final void send() {
        if (!TextUtils.isEmpty(this.page)) {
            this.params.put("page", this.page);
        }

        if (!TextUtils.isEmpty(this.pageModule)) {
            this.params.put("page_module", this.pageModule);
        }

        if (!TextUtils.isEmpty(this.actType)) {
            this.params.put("act_type", this.actType);
        }

        BeaconManager beaconManager = ServiceLocator.get(BeaconManager.class);
        beaconManager.report(this);
    }

}
