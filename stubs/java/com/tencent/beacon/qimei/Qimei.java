// Stand-in for the Beacon analytics SDK (the maker's, not served): the device id in its old and
// new form.
package com.tencent.beacon.qimei;

public class Qimei {
    private final String qimeiOld;
    private final String qimeiNew;

    public Qimei(String qimeiOld, String qimeiNew) {
        this.qimeiOld = qimeiOld;
        this.qimeiNew = qimeiNew;
    }

    public String getQimeiOld() {
        return qimeiOld;
    }

    public String getQimeiNew() {
        return qimeiNew;
    }
}
