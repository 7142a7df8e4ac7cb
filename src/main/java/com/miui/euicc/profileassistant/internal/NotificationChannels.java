/*
 * Registers a notification channel of default importance under the given id, with its name and
 * description taken from string resources, and returns the same id for a notification builder.
 */
package com.miui.euicc.profileassistant.internal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.miui.euicc.profileassistant.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NotificationChannels {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationChannels.class);

    public static String createNotificationChannel(Context context,String channelId) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId,
                context.getString(R.string.channel_name),importance);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        channel.setDescription(context.getString(R.string.channel_description));

        // Returns its input unchanged, so callers can pass the result straight into
        // NotificationCompat.Builder.
        return channelId;
    }
}
