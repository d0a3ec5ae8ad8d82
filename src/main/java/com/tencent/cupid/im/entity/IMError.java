package com.tencent.cupid.im.entity;

/**
 * An IM SDK error as Dart gets it inside a success reply: the SDK's code and description.
 */
public final class IMError {
    public final int code;
    public final String desc;

    public IMError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
