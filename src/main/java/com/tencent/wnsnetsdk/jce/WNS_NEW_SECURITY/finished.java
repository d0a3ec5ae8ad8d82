/*
 * Holds a single string, verify_data, as a JCE struct. writeTo puts it under tag 0 only when it is
 * not null, and readFrom reads that tag back as optional.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class finished extends JceStruct {
    public String verify_data = "";

    public finished() {
    }

    public finished(String verifyData) {
        this.verify_data = verifyData;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.verify_data = inputStream.readString(0, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        String verifyData = this.verify_data;
        // A null verify_data writes nothing, so the encoded struct is then empty.
        if (verifyData != null) {
            outputStream.write(verifyData, 0);
        }
    }
}
