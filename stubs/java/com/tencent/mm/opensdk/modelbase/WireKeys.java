// Part of the WeChat open SDK stand-in (the maker's SDK, not fetched): the Intent extra names of its
// requests and answers.
package com.tencent.mm.opensdk.modelbase;

public final class WireKeys {
    public static final String KIND = "_wx_kind";
    public static final String KIND_REQ = "req";
    public static final String KIND_RESP = "resp";
    public static final String TYPE = "_wx_type";
    public static final String TRANSACTION = "_wx_transaction";
    public static final String ERR_CODE = "_wx_errcode";
    public static final String ERR_STR = "_wx_errstr";
    public static final String APP_ID = "_wx_appid";

    public static final int TYPE_AUTH = 1;
    public static final int TYPE_SEND_MESSAGE = 2;
    public static final int TYPE_SHOW_MESSAGE = 4;

    private WireKeys() {
    }
}
