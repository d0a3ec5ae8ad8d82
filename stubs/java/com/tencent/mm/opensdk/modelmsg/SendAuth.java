// Stand-in for the WeChat open SDK's SendAuth (the maker's SDK, not fetched): the sign-in request and
// its answer, which carries the code on success.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.WireKeys;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return WireKeys.TYPE_AUTH;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_wx_auth_scope", scope);
            b.putString("_wx_auth_state", state);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            scope = b.getString("_wx_auth_scope");
            state = b.getString("_wx_auth_state");
        }
    }

    /**
     * This answer carries only code and state, while the SDK's sign-in answer also has fields such
     * as lang and country.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;

        @Override
        public int getType() {
            return WireKeys.TYPE_AUTH;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            b.putString("_wx_auth_code", code);
            b.putString("_wx_auth_state", state);
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            code = b.getString("_wx_auth_code");
            state = b.getString("_wx_auth_state");
        }
    }
}
