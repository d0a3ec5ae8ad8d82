/*
 * Pairs an integer group with a key_exchange_data string as a JCE struct at tags 0 and 1. Both
 * handshake structs in this package embed it at tag 5 and decode it through a shared prototype
 * instance.
 */
package com.tencent.wnsnetsdk.jce.WNS_NEW_SECURITY;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class key_share extends JceStruct {
    public int group = 0;
    public String key_exchange_data = "";

    public key_share() {
    }

    public key_share(int group, String keyExchangeData) {
        this.group = group;
        this.key_exchange_data = keyExchangeData;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        // Both tags are optional, and the current group is passed as the fallback value for an
        // absent tag 0.
        this.group = inputStream.read(this.group, 0, false);
        this.key_exchange_data = inputStream.readString(1, false);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream outputStream) {
        // group is a primitive, so it is written even when it is 0; only the string is skipped
        // when it is null.
        outputStream.write(this.group, 0);
        String keyExchangeData = this.key_exchange_data;
        if (keyExchangeData != null) {
            outputStream.write(keyExchangeData, 1);
        }
    }
}
