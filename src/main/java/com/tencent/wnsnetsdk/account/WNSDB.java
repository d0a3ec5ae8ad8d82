/*
 * Lazily builds one DBStorage shared by the subclasses' static methods, using double-checked
 * locking on the class; the volatile field makes the built instance visible across threads.
 */
package com.tencent.wnsnetsdk.account;

import com.tencent.wnsnetsdk.account.storage.AbsStorage;
import com.tencent.wnsnetsdk.account.storage.DBStorage;
import com.tencent.wnsnetsdk.base.Global;

public class WNSDB {
    public static volatile AbsStorage storage = null;

    public static AbsStorage getStorage() {
        if (storage == null) {
            synchronized (WNSDB.class) {
                if (storage == null) {
                    storage = new DBStorage(Global.getContext());
                }
            }
        }
        return storage;
    }
}
