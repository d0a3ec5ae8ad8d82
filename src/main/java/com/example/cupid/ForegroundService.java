/*
 * Keeps the app running as a foreground service with a low-importance notification that opens
 * MainActivity when tapped, carrying an enter-room link if room details are known. Room details
 * come from the static fields in RoomParams and are read only when the notification is built.
 * onCreate builds it once and onStartCommand reuses it, so later changes to RoomParams don't reach
 * the posted notification. The static running flag tracks start and destroy.
 */
package com.example.cupid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tordarel.oversea.R;

import androidx.core.app.NotificationCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 前台Service，显示点击进入房间的通知
 */
public class ForegroundService extends Service {
    /**
     * Set true in onStartCommand, not onCreate, and false in onDestroy.
     */
    public static boolean running;
    public final Logger logger = LoggerFactory.getLogger("ForegroundService");
    public Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("ForegroundService onCreate {}", this.hashCode());
        this.notification = this.buildNotification();
        // onStartCommand uses the same id, so its call updates this notification rather than
        // posting a second one.
        this.startForeground(0x63, notification);
    }

    /**
     * 构造 Notification
     */
    public final Notification buildNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // android版本不低于O
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_CHANNEL_ID_FUNGO", "FUNGO_LIVE_ROOM",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("FUNGO_LIVE_ROOM");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // This channel id must match the channel created above, or on Android O and later the
        // notification has no channel to post to.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_FUNGO");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getApplicationContext().getString(R.string.notification_click_enter_room));

        Intent intent = new Intent(this, MainActivity.class);
        // Only when all three fields are non-empty; otherwise the tap just opens MainActivity with
        // no extra.
        if (RoomParams.hasRoomInfo()) {
            String uri = buildEnterRoomUri(RoomParams.getRoomId(), RoomParams.getRoomName(), RoomParams.getRoomType());
            logger.info("合成的伪协议: {}", uri);
            intent.putExtra("pseudo_enter_room", uri);
        } else {
            logger.info("合成的伪协议参数不合法");
        }

        // With request code 1 and FLAG_UPDATE_CURRENT, a later build replaces the extras of the
        // existing pending intent instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    public final String buildEnterRoomUri(String roomId, String roomName, String roomType) {
        // Each value is percent-encoded, so for example a room name "a b&c" becomes "a%20b%26c"
        // and can't split the query string.
        return "tfungo://openPage/enterRoom?roomId=" + Uri.encode(roomId) + "&roomName=" + Uri.encode(roomName) + "&roomType=" + Uri.encode(roomType);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("ForegroundService onStartCommand  {}", this.hashCode());
        // onCreate has already built it, so this only rebuilds if it is missing.
        if (this.notification == null) {
            this.notification = buildNotification();
        }
        startForeground(0x63, this.notification);
        ForegroundService.running = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        logger.info("ForegroundService onDestroy {}", this.hashCode());
        ForegroundService.running = false;
        //移除前台通知
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Static holder shared across the process; callers set it before the service builds its
     * notification.
     */
    public static class RoomParams {
        public static String roomId;
        /**
         * 房间名称
         */
        public static String roomName;
        /**
         * 房间类型
         */
        public static String roomType;

        public static String getRoomId() {
            return roomId;
        }

        public static String getRoomName() {
            return roomName;
        }

        public static String getRoomType() {
            return roomType;
        }

        public static boolean hasRoomInfo() {
            // TextUtils.isEmpty treats null and "" alike, so fields that were never set and fields
            // that were cleared both make this false.
            return !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(roomType);
        }

        public static void clear() {
            // Empty strings rather than null, which hasRoomInfo rejects the same way.
            roomId = "";
            roomName = "";
            roomType = "";
        }

        /**
         * Stores the values as given; they are only checked later, by hasRoomInfo at build time.
         */
        public static void set(String roomId, String roomName, String roomType) {
            RoomParams.roomId = roomId;
            RoomParams.roomName = roomName;
            RoomParams.roomType = roomType;
        }


    }
}
