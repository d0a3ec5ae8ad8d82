package com.tencent.cupid.im;

import com.tencent.imsdk.v2.V2TIMCallback;

/**
 * IM操作回调
 */
public interface TIMCallback extends V2TIMCallback {


}
