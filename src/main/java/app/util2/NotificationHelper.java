/*
 * Posts notifications through NotificationManagerCompat from a stateless singleton.
 * showNotificationWithDefaults reads a bitmask and swaps in fixed defaults for the optional
 * arguments, then hands off to showNotification. showNotification first makes sure the channel
 * exists on Android O and later. It then copies every argument into a NotificationCompat.Builder
 * and posts the result under the given id.
 */
package app.util2;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.tordarel.oversea.R;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationHelper {
    public static final NotificationHelper instance = new NotificationHelper();

    public final void createNotificationChannel(@NotNull Context context, @NotNull String channelId, int importance) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Every channel created here has badges enabled, so notifications on it can show a count
        // on the launcher icon.
        NotificationChannelCompat channel = new NotificationChannelCompat.Builder(channelId, importance).setShowBadge(true).build();
        manager.createNotificationChannel(channel);
    }

    // Applies the default value of each optional parameter whose bit is set in defaultsMask
    public static void showNotificationWithDefaults(NotificationHelper notificationHelper, Context context, int id, CharSequence text, String channelId, String title, int number, PendingIntent pendingIntent, int smallIcon, Bitmap bitmap, boolean autoCancel, int priority, int defaultsMask, Object unusedMarker) {
        // Bits 16 through 1024 each pick one default. For example, a mask of 144 (16 + 128) sets
        // the title to null and uses R.drawable.ic_launcher as the small icon, and every other
        // argument passes through unchanged. Bits below 16 and unusedMarker have no effect.
        notificationHelper.showNotification(context, id, text, channelId, (defaultsMask & 16) != 0 ? null : title, (defaultsMask & 32) != 0 ? 0 : number, (defaultsMask & 64) != 0 ? null : pendingIntent, (defaultsMask & 128) != 0 ? R.drawable.ic_launcher : smallIcon, (defaultsMask & 256) != 0 ? null : bitmap, (defaultsMask & 512) != 0 ? true : autoCancel, (defaultsMask & 1024) != 0 ? 0 : priority);
    }

    public final void showNotification(@NotNull Context context, int id, @NotNull CharSequence text, @NotNull String channelId, @Nullable String title, int number, @Nullable PendingIntent pendingIntent, int smallIcon, @Nullable Bitmap bitmap, boolean autoCancel, int priority) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // On O and later, a notification posted to an unknown channel is not shown, so a missing
        // channel is created first with default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            createNotificationChannel(context, channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setSmallIcon(smallIcon);
        builder.setPriority(priority);
        builder.setAutoCancel(autoCancel);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(bitmap);
        builder.setNumber(number);
        // Posting again with the same id replaces the earlier notification instead of adding a
        // second one.
        manager.notify(id, builder.build());
    }
}
