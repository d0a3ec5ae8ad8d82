package com.tencent.wnsnetsdk.base.os.info;

/**
 * Mobile operators, known by the MCC+MNC codes of their networks. getName() is the name that
 * config.Operator uses.
 */
public enum ServiceProvider {
    NONE("Unknown"), CHINA_MOBILE("CMCC"), CHINA_UNICOM("Unicom"), CHINA_TELECOM("CMCT");

    public final String name;

    ServiceProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The operator of an MCC+MNC code (IMSI prefix or network operator), NONE for others.
     */
    public static ServiceProvider fromCode(String code) {
        if (code == null) {
            return NONE;
        }
        if (code.startsWith("46000") || code.startsWith("46002") || code.startsWith("46004")
                || code.startsWith("46007") || code.startsWith("46008")) {
            return CHINA_MOBILE;
        }
        if (code.startsWith("46001") || code.startsWith("46006") || code.startsWith("46009")) {
            return CHINA_UNICOM;
        }
        if (code.startsWith("46003") || code.startsWith("46005") || code.startsWith("46011")) {
            return CHINA_TELECOM;
        }
        return NONE;
    }
}
