package com.tencent.wnsnetsdk.config;

/**
 * Network operators and their codes on the wire (1 mobile, 2 unicom, 3 telecom, as the session's
 * ISP codes count them).
 */
public enum Operator {
    Unknown((byte) 0), CMCC((byte) 1), Unicom((byte) 2), CMCT((byte) 3), WIFI((byte) 4);

    public final byte code;

    Operator(byte code) {
        this.code = code;
    }

    public byte operatorCode() {
        return code;
    }

    /**
     * The code of the operator with that name (any case), else Unknown's code.
     */
    public static byte getProviderCode(String name) {
        if (name != null) {
            for (Operator op : values()) {
                if (op.name().equalsIgnoreCase(name)) {
                    return op.code;
                }
            }
        }
        return Unknown.code;
    }
}
