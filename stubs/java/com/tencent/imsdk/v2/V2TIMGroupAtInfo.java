// Stand-in for the IM SDK's V2TIMGroupAtInfo (maker's SDK, not served); C2C conversations hold none.
package com.tencent.imsdk.v2;

public class V2TIMGroupAtInfo {
}
