/*
 * Looks up the declared field timMessageOfflinePushSettings on the class from
 * IMEventChannel.offlinePushInfoClassOf and makes it accessible, acting as the initializer of a
 * lazy value; any failure propagates unchanged.
 */
package app.zenviro;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.lang.reflect.Field;

public final class OfflinePushSettingsFieldProvider extends Lambda<Field> implements Function0<Field> {
    public static final OfflinePushSettingsFieldProvider INSTANCE = new OfflinePushSettingsFieldProvider();

    @Override
    public final Field invoke() {
        try {
            Field field = IMEventChannel.offlinePushInfoClassOf(IMEventChannel.INSTANCE).getDeclaredField("timMessageOfflinePushSettings");
            field.setAccessible(true);
            return field;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword only satisfies the compiler, while the
            // original exception, such as NoSuchFieldException, propagates unwrapped.
            throw rethrow(thrown);
        }
    }

    public OfflinePushSettingsFieldProvider() {
        super(0);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
