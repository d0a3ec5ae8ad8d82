// Stand-in for the IM SDK's V2TIMOfflinePushConfig (maker's SDK, not served): a push business id and device token.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {
    final long businessID;
    final String token;

    public V2TIMOfflinePushConfig(int businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }
}
