/*
 * Turns a WNS return code into a user-facing message built from the app's string resources. Each
 * known code maps to its own StringIds resource; -510/-511 share one resource, and so do 514/515.
 * Every result with a context starts with the default error string.
 */
package app.core.request;

import android.content.Context;

/**
 * WNS服务错误处理
 */
public class WnsErrorMessages {
    /**
     * A null context returns a fixed fallback text with no prefix, because resources can't be read
     * without it.
     */
    public static String getErrorMessage(Context context, int retCode) {
        if (context == null) return "WNS后台错误";

        int resId;
        String msg;
        switch (retCode) {
            case -551:
                resId = StringIds.wns_error_msg_type_551;
                break;
            case -511:
            case -510:
                resId = StringIds.wns_error_msg_type_510_511;
                break;
            case -504:
                resId = StringIds.wns_error_msg_type_504;
                break;
            case -506:
                resId = StringIds.wns_error_msg_type_506;
                break;
            case 513:
                resId = StringIds.wns_error_msg_type_513;
                break;
            case 514:
            case 515:
                resId = StringIds.wns_error_msg_type_514_515;
                break;
            case 516:
                resId = StringIds.wns_error_msg_type_516;
                break;
            case 519:
                resId = StringIds.wns_error_msg_type_519;
                break;
            case 525:
                resId = StringIds.wns_error_msg_type_525;
                break;
            case 526:
                resId = StringIds.wns_error_msg_type_526;
                break;
            case 527:
                resId = StringIds.wns_error_msg_type_527;
                break;
            case 528:
                resId = StringIds.wns_error_msg_type_528;
                break;
            case 530:
                resId = StringIds.wns_error_msg_type_530;
                break;
            case 531:
                resId = StringIds.wns_error_msg_type_531;
                break;
            case 532:
                resId = StringIds.wns_error_msg_type_532;
                break;
            case 535:
                resId = StringIds.wns_error_msg_type_535;
                break;
            case 1903:
                resId = StringIds.wns_error_msg_type_1903;
                break;
            case 1906:
                resId = StringIds.wns_error_msg_type_1906;
                break;
            case 2103:
                resId = StringIds.wns_error_msg_type_2103;
                break;
            // Unknown codes append the number itself. For example, 42 gives the default prefix
            // followed by "42".
            default:
                msg = String.valueOf(retCode);
                return context.getString(StringIds.wns_error_msg_type_default) + msg;
        }

        // Known codes append their resource text after the same prefix. For example, -510 and -511
        // both give the prefix plus the 510_511 string.
        msg = context.getString(resId);
        return context.getString(StringIds.wns_error_msg_type_default) + msg;
    }
}
