// Stand-in for the WeChat open SDK's BaseReq (the maker's SDK, not fetched): a request between this app
// and WeChat, carried as Intent extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** The kind of request (see WXAPIFactory). */
    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putString(WireKeys.KIND, WireKeys.KIND_REQ);
        b.putInt(WireKeys.TYPE, getType());
        b.putString(WireKeys.TRANSACTION, transaction);
    }

    public void fromBundle(Bundle b) {
        transaction = b.getString(WireKeys.TRANSACTION);
    }
}
