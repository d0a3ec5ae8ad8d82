/*
 * Receives the old-format QIMEI from BeaconManager, immediately or later.
 */
package app.beacon;

public interface QimeiCallback {
    void onQimei(String qimei);
}
