package com.tencent.component.core.multiprocessstorage;

import android.content.Context;

import com.tencent.component.core.multiprocessstorage.preferencesprovider.PreferencesProvider;
import com.tencent.component.core.multiprocessstorage.preferencesprovider.PreferencesStorageModule;

/**
 * ref to {@link com.tencent.component.core.multiprocessstorage.MultiProcessStorageCenter}<br/>
 *
 * Holds the preferences storage module shared between processes through a content provider.
 * It has to be initialized before use; until then the storage module is null.
 * <p/>
 * We recommend MultiProcessStorage key start with class name of the object you put:<br/>
 * <p/>
 * putString(MyClass.class.getName() + ".MyStringKey", myValue);
 *
 */
public class MultiProcessStorageImpl {

    public final static String TAG = "MultiProcessStorageImpl";
    public final static String DEFAULT_MODULE_NAME = "NowMultiProStorageModule";
    public PreferencesStorageModule mPreferencesStorageModule;

    public PreferencesStorageModule getStorageModule() {
        return mPreferencesStorageModule;
    }

    /**
     * Must run before any center call. It points PreferencesProvider at its authority first, then
     * creates the module named DEFAULT_MODULE_NAME. Calling it again replaces the module instance.
     */
    public void init(Context context) {

        PreferencesProvider.setAuthority("com.tencent.now.preferencesprovider.provider");
        /**
         * set the module name "NowMultiProStorageModule"
         */
        mPreferencesStorageModule = new PreferencesStorageModule(context, DEFAULT_MODULE_NAME);
    }

}
