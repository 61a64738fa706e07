package ru.pribeto.catalog;

import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * NotificationChannel exists only from API 26, so callers must check the version before using
 * this.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public final class NotificationChannelFactory {

    /**
     * Creates an instance of {@link NotificationChannel}
     *
     * @return An instance of {@link NotificationChannel}
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
