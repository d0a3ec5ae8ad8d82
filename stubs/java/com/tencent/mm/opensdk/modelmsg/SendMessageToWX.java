// Stand-in for the WeChat open SDK's SendMessageToWX (the maker's SDK, not fetched): only the answer
// to a share, which this app receives.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.WireKeys;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return WireKeys.TYPE_SEND_MESSAGE;
        }
    }
}
