// Stand-in for the QQ open SDK's Constants (the maker's SDK, not fetched): the request code of a sign-in.
package com.tencent.connect.common;

public final class Constants {
    public static final int REQUEST_LOGIN = 5001;

    private Constants() {
    }
}
