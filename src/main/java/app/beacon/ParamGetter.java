/*
 * Supplies the log switch, login type and user id BeaconManager reads.
 */
package app.beacon;

public interface ParamGetter {
    boolean isLogEnabled();
    int getLoginType();
    long getUid();
}
