// Stand-in for the Beacon analytics SDK (the maker's, not served): told the device id once known.
package com.tencent.beacon.qimei;

public interface IAsyncQimeiListener {
    void onQimeiDispatch(Qimei qimei);
}
