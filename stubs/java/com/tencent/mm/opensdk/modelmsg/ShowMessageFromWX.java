// Stand-in for the WeChat open SDK's ShowMessageFromWX (the maker's SDK, not fetched): WeChat asking
// this app to show a message that was shared from it.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.WireKeys;

public final class ShowMessageFromWX {
    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return WireKeys.TYPE_SHOW_MESSAGE;
        }

        @Override
        public void toBundle(Bundle b) {
            super.toBundle(b);
            if (message != null) {
                b.putString("_wx_msg_ext", message.messageExt);
            }
        }

        @Override
        public void fromBundle(Bundle b) {
            super.fromBundle(b);
            if (b.containsKey("_wx_msg_ext")) {
                message = new WXMediaMessage();
                message.messageExt = b.getString("_wx_msg_ext");
            }
        }
    }
}
