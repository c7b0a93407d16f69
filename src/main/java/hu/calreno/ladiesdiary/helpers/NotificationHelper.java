package hu.calreno.ladiesdiary.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class NotificationHelper {

    /**
     * Creates the channel, or updates its name if it exists. From API 26 the channel's vibration
     * and lights override the notification builder's, so they are set here to the builder's
     * values: vibration {1000, 1000, 1000} and a blue light.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannel(Context context, String channelId, String channelName) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{1000, 1000, 1000});
        channel.enableLights(true);
        channel.setLightColor(Color.BLUE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
