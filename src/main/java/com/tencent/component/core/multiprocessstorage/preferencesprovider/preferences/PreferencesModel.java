package com.tencent.component.core.multiprocessstorage.preferencesprovider.preferences;

/**
 * One row of the {@code preferences} table.
 */
public interface PreferencesModel {

    long getId();

    String getModule();

    String getKey();

    String getValue();
}
