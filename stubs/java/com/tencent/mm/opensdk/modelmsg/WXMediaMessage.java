// Stand-in for the WeChat open SDK's WXMediaMessage (the maker's SDK, not fetched): only the extra
// text that a shared message carries back.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String messageExt;
}
