/*
 * Supplies V2TIMOfflinePushInfo.class as a Kotlin no-argument function object, used as the
 * initializer of IMEventChannel's lazy offlinePushInfoClass.
 */
package app.zenviro;

import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OfflinePushInfoClassProvider extends Lambda<Class<V2TIMOfflinePushInfo>> implements Function0<Class<V2TIMOfflinePushInfo>> {
    public static final OfflinePushInfoClassProvider INSTANCE;

    @Override
    public final Class<V2TIMOfflinePushInfo> invoke() {
        return V2TIMOfflinePushInfo.class;
    }

    public OfflinePushInfoClassProvider() {
        // The 0 passed up is the function's arity, matching Function0.
        super(0);
    }

    static {
        OfflinePushInfoClassProvider provider = new OfflinePushInfoClassProvider();
        INSTANCE = provider;
    }
}
