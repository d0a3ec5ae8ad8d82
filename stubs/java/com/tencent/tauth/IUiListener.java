// Stand-in for the QQ open SDK's IUiListener (the maker's SDK, not fetched): how a QQ sign-in ends.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
