/*
 * Republishes ids from the app's R.string under identical names, so the error texts are reached
 * through this class alone. Each field holds the same int as its R counterpart. Reading a field
 * gives a resource id, not text; turn it into a string with a Context or Resources call.
 */
package app.core.request;

import com.tordarel.oversea.R;

/**
 * The string ids of the WNS error texts, under the names WnsErrorMessages reads.
 */
public final class StringIds {
    public static final int wns_error_msg_type_default = R.string.wns_error_msg_type_default;
    public static final int wns_error_msg_type_551 = R.string.wns_error_msg_type_551;
    /**
     * Names with two numbers, here and at 514_515, still hold a single string id.
     */
    public static final int wns_error_msg_type_510_511 = R.string.wns_error_msg_type_510_511;
    public static final int wns_error_msg_type_504 = R.string.wns_error_msg_type_504;
    public static final int wns_error_msg_type_506 = R.string.wns_error_msg_type_506;
    public static final int wns_error_msg_type_513 = R.string.wns_error_msg_type_513;
    public static final int wns_error_msg_type_514_515 = R.string.wns_error_msg_type_514_515;
    public static final int wns_error_msg_type_516 = R.string.wns_error_msg_type_516;
    public static final int wns_error_msg_type_519 = R.string.wns_error_msg_type_519;
    public static final int wns_error_msg_type_525 = R.string.wns_error_msg_type_525;
    public static final int wns_error_msg_type_526 = R.string.wns_error_msg_type_526;
    public static final int wns_error_msg_type_527 = R.string.wns_error_msg_type_527;
    public static final int wns_error_msg_type_528 = R.string.wns_error_msg_type_528;
    public static final int wns_error_msg_type_530 = R.string.wns_error_msg_type_530;
    public static final int wns_error_msg_type_531 = R.string.wns_error_msg_type_531;
    public static final int wns_error_msg_type_532 = R.string.wns_error_msg_type_532;
    public static final int wns_error_msg_type_535 = R.string.wns_error_msg_type_535;
    public static final int wns_error_msg_type_1903 = R.string.wns_error_msg_type_1903;
    public static final int wns_error_msg_type_1906 = R.string.wns_error_msg_type_1906;
    public static final int wns_error_msg_type_2103 = R.string.wns_error_msg_type_2103;

    /**
     * Private constructor: the class only holds constants.
     */
    private StringIds() {
    }
}
