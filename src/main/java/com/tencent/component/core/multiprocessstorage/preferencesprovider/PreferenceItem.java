/*
 * Immutable holder of one stored entry: a module name, a key and a value, all kept as strings. It
 * is built either from a PreferencesCursor or from three given strings, and toString prints all
 * three fields quoted.
 */
package com.tencent.component.core.multiprocessstorage.preferencesprovider;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences.PreferencesCursor;

public class PreferenceItem {
    public final String module;
    public final String key;
    public final String value;

    /**
     * This reads module, key and value from the cursor once. Later changes to the cursor do not
     * change this item.
     */
    public PreferenceItem(PreferencesCursor cursor) {
        this.module = cursor.getModule();
        this.key = cursor.getKey();
        this.value = cursor.getValue();
    }

    public PreferenceItem(String module, String key, String value) {
        this.module = module;
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getModule() {
        return module;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null field prints as null inside its quotes, for example value='null'.
        return "PreferenceItem{" + "module='" + module + '\'' + ", key='" + key + '\'' + ", value='" + value + '\'' + '}';
    }
}
