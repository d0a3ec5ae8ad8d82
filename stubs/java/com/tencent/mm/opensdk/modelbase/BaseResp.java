// Stand-in for the WeChat open SDK's BaseResp (the maker's SDK, not fetched): WeChat's answer to a
// request, carried as Intent extras; errCode 0 is success.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putString(WireKeys.KIND, WireKeys.KIND_RESP);
        b.putInt(WireKeys.TYPE, getType());
        b.putInt(WireKeys.ERR_CODE, errCode);
        b.putString(WireKeys.ERR_STR, errStr);
        b.putString(WireKeys.TRANSACTION, transaction);
    }

    public void fromBundle(Bundle b) {
        errCode = b.getInt(WireKeys.ERR_CODE);
        errStr = b.getString(WireKeys.ERR_STR);
        transaction = b.getString(WireKeys.TRANSACTION);
    }
}
