/*
 * Receives Firebase Cloud Messaging pushes and keeps only data messages meant for the signed-in
 * user or, with no user, for this device. It turns the "channel_notification" and
 * "news_notification" types into system notifications that open MainActivity. A new registration
 * token is passed to MainAsyncTask for registration after the stored copy is removed. While the
 * service is alive, an inner receiver listens for the in-app "updated" broadcast. On a finished
 * count-coins result with a positive count, it posts the same new-coin notification, but only when
 * this app is not on top. Registering the receiver in onCreate and unregistering it in onDestroy
 * must stay paired.
 */
package ru.pribeto.catalog.services;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pribeto.catalog.R;
import ru.pribeto.catalog.UILApplication;
import ru.pribeto.catalog.activities.MainActivity;
import ru.pribeto.catalog.utils.MLog;
import ru.pribeto.catalog.utils.PrefUtils;

public class FMessageService extends FirebaseMessagingService {
    public static final String LOG_TAG = "Catalog:FMService:";
    /**
     * Used as the notification id, not as a channel id: every new-coin notification is posted
     * under 0, so a later one replaces the earlier one instead of stacking.
     */
    public static final int NOTIFICATION_CHANNEL_ID = 0;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives exactly as
     * long as this service instance.
     */
    FcmBroadcastReceiver mFcmBroadcastReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mFcmBroadcastReceiver = new FcmBroadcastReceiver();
        // Matches only this action with the default category, and RECEIVER_NOT_EXPORTED below
        // means only broadcasts from inside the app reach it.
        IntentFilter intentFilter = new IntentFilter("ru.pribeto.catalog.action.broadcast.updated");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, mFcmBroadcastReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mFcmBroadcastReceiver);
    }

    /**
     * Handles a message in order: first the user or device filter, which can return early, then
     * dispatch on "type", then scheduleJob; a notification payload is only logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MLog.d(LOG_TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            MLog.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            String sendType = data.get("type");
            final String token = PrefUtils.getString("api.token", "");
            int currentUserId = PrefUtils.getInt("user.id", 0);
            // A non-empty stored API token plus a positive user id counts as signed in, and the
            // message's "user_id" must then match. For example, with user 42 signed in, a message
            // with user_id "17", or with none (taken as 0), is dropped.
            if (!token.isEmpty() && currentUserId > 0) {
                String notifyUserId = data.get("user_id");
                int user_id;
                if (notifyUserId != null) {
                    // A non-numeric "user_id" makes parseInt throw NumberFormatException, which
                    // ends handling of this message.
                    user_id = Integer.parseInt(notifyUserId);
                } else {
                    user_id = 0;
                }
                if (currentUserId != user_id){
                    MLog.d(LOG_TAG, "user_id do not match. Ignore message. user_id=" + currentUserId + ", notify_user_id=" + user_id);
                    return;
                }
            } else {
                final String phoneID = UILApplication.getDeviceID();
                String notifyPhoneId = data.get("phone_id");
                // Calling equals on the local id means a missing "phone_id" (null) just fails the
                // match, and the message is ignored.
                if (!phoneID.equals(notifyPhoneId)) {
                    MLog.d(LOG_TAG, "phone_id do not match. Ignore message. phone_id=" + phoneID + ", notify_phone_id=" + notifyPhoneId);
                    return;
                }
            }

            // The type comparison ignores case, so "Channel_Notification" also matches; an absent
            // or unknown type posts nothing but still reaches scheduleJob.
            if (sendType != null && sendType.equalsIgnoreCase("channel_notification")) {
                String countNewCoins = data.get("count_new_coins");
                int count;
                if (countNewCoins != null) {
                    count = Integer.parseInt(countNewCoins);
                } else {
                    count = 0;
                }
                // Example: count_new_coins "3" posts a notification numbered 3; "0" or a missing
                // key posts nothing.
                if (count > 0) {
                    sendChannelNotification(count);
                }
            } else if (sendType != null && sendType.equalsIgnoreCase("news_notification")) {
                Bundle extras = new Bundle();
                // news_id must be present and numeric, because parseInt(null) throws
                // NumberFormatException. Null title, text or body values are allowed here, since
                // the Bundle getters with defaults in sendNewsNotification turn them into "".
                extras.putInt("news_id", Integer.parseInt(data.get("news_id")));
                extras.putString("title", data.get("title"));
                extras.putString("text", data.get("text"));
                extras.putString("body", data.get("body"));
                sendNewsNotification(extras);
            }
            // Runs for every data message that passed the user or device filter, whatever its
            // type.
            scheduleJob();
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            MLog.d(LOG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Firebase calls this whenever the registration token changes; the token is not stored here,
     * only forwarded.
     */
    @Override
    public void onNewToken(String token) {
        MLog.d(LOG_TAG, "Refreshed token");
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        MLog.d(LOG_TAG, "Short lived task is done.");
    }
    /**
     * Sends the count-coins command that FcmBroadcastReceiver checks for when a "finished"
     * broadcast arrives.
     */
    private void handleChannel() {
        MLog.d(LOG_TAG, "start COMMAND_CHANNELS_COUNT_COINS");
        Bundle extras = new Bundle();
        extras.putInt("command", MainAsyncTask.COMMAND_CHANNELS_COUNT_COINS);
        MainAsyncTask mainAsyncTask = new MainAsyncTask();
        mainAsyncTask.start(extras);
    }

    /**
     * Sends the new FCM registration token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // The stored "FCM.push.token" entry is removed before the task starts; the new token
        // travels only in the bundle, under "push_token".
        PrefUtils.remove("FCM.push.token");
        Bundle extras = new Bundle();
        extras.putInt("command", MainAsyncTask.COMMAND_FCM_PUSH_TOKEN_REGISTER);
        extras.putString("push_token", token);
        MainAsyncTask mainAsyncTask = new MainAsyncTask();
        mainAsyncTask.start(extras);
    }

    /**
     * Returns one string resource in the requested language, whatever locale the app is using. It
     * builds a separate Resources over the same assets, with a blank DisplayMetrics, for that
     * locale. Example: with "ru" it returns the Russian entry, or the default resource when no
     * Russian one exists.
     */
    public String getLocaleStringResource(int resId, String requestedLocale) {
        String result;
        // Save configuration of app i18n setting.
        android.content.res.Resources systemRes = this.getResources();
        Configuration systemConfig = systemRes.getConfiguration();
        Locale originalLocale = systemConfig.locale;
        // Compile non-default locale resources, pick out the wording.
        Configuration conf = this.getResources().getConfiguration();
        conf.locale = new Locale(requestedLocale);
        DisplayMetrics metrics = new DisplayMetrics();
        Resources res = new Resources(getAssets(), metrics, conf);
        result = res.getString(resId);
        // Restore the system setting.
        systemConfig.locale = originalLocale;
        systemRes.updateConfiguration(systemConfig, null);
        return result;
    }

    /**
     * Create and show a notification about new coins in the channels.
     *
     */
    private void sendChannelNotification(int countNewCoins) {
        MLog.d(LOG_TAG, "sendChannelNotification =" + countNewCoins + ", lang=" + UILApplication.getLanguage());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_channel_notification", true);
        // CLEAR_TOP: if MainActivity is already in the task, the activities above it are finished
        // and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT makes the tap usable once. Its extras never change, so request code 0 serves
        // every new-coin notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The text uses UILApplication.getLanguage() instead of the device locale, and setNumber
        // carries the new-coin count.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentText(getLocaleStringResource(R.string.notification_channel_message, UILApplication.getLanguage()))
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(defaultSoundUri)
                        .setNumber(countNewCoins)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every call is allowed; when the id already exists, the
            // system keeps that channel's importance and sound settings.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(NOTIFICATION_CHANNEL_ID, notificationBuilder.build());
    }

    private void sendNewsNotification(Bundle extras) {
        MLog.d(LOG_TAG, "sendNewsNotification, lang=" + UILApplication.getLanguage());
        // Missing or null extras fall back to 0 or "", and an empty title returns here without
        // posting anything.
        int news_id = extras.getInt("news_id", 0);
        String title = extras.getString("title", "");
        String text = extras.getString("text", "");
        String body = extras.getString("body", "");
        if (title.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from_news_notification", true);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra("body", body);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // news_id as request code keeps each news its own intent with its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, news_id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // News uses its own channel id resource, separate from the new-coin channel.
        String channelId = getString(R.string.default_notification_news_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // news_id is the notification id, so each news item gets its own entry and a repeat of the
        // same id replaces it. A news_id of 0 shares id 0 with the new-coin notification.
        notificationManager.notify(news_id, notificationBuilder.build());
    }

    /**
     *
     * @return true if the top activity of the first running task belongs to this app
     */
    public boolean isMainActivityRunning() {
        // Get an instance of the ActivityManager service
        ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE) ;
        // Get the list of running tasks
        final List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(Integer.MAX_VALUE);
        if(taskList.isEmpty()) {
            // List is empty
            return false;
        }
        // Get the top activity of the first task in the list
        ComponentName topActivity = taskList.get(0).topActivity ;
        MLog.d(LOG_TAG, "topActivity="+topActivity.getPackageName());
        // Only the first task is checked, and only by package name, so any activity of this app on
        // top counts, not just MainActivity.
        return topActivity.getPackageName().equals("ru.pribeto.catalog");
    }

    /**
     * A non-static inner class, so it can call the enclosing service's sendChannelNotification and
     * isMainActivityRunning.
     */
    public class FcmBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 0);
            String errorMessage = intent.getStringExtra("message");
            Bundle output = intent.getBundleExtra("output");
            // A broadcast without an "output" bundle throws NullPointerException here, before the
            // status is read.
            int command = output.getInt("command", 0);
            MLog.d(LOG_TAG, "command="+command);
            MLog.d(LOG_TAG, "receive BROADCAST=" + status);
            // Status: 0 - ignored, 1 - finished, 2 - error, 3 - started.
            switch (status) {
                case 1:
                    MLog.d(LOG_TAG, "receive BROADCAST ok");
                    // Only count-coins results are acted on; other finished commands are just
                    // logged.
                    if (command == MainAsyncTask.COMMAND_CHANNELS_COUNT_COINS) {
                        MLog.d(LOG_TAG, "receive COMMAND_CHANNELS_COUNT_COINS="+command);
                        boolean success = output.getBoolean("success", false);
                        if (success) {
                            int count_new_coins = output.getInt("count_new_coins", 0);
                            // Example: with count_new_coins 5 and this app on top, nothing is
                            // posted; with another app on top, a notification numbered 5 appears.
                            if (count_new_coins > 0 && !isMainActivityRunning()) {
                                sendChannelNotification(count_new_coins);
                            }
                        } else {
                            // If the task gave no "message", the app's defaultErrorMsg string is
                            // logged instead.
                            String errMsg = output.getString("message", getString(R.string.defaultErrorMsg));
                            MLog.e(LOG_TAG, "receive BROADCAST error:" + errMsg);
                        }
                    }
                    break;
                case 3:
                    MLog.d(LOG_TAG, "receive BROADCAST start");
                    break;
                case 2:
                    MLog.e(LOG_TAG, "receive BROADCAST error:" + errorMessage);
                    break;
                case 0:
                    MLog.d(LOG_TAG, "receive BROADCAST ignore");
                    break;
            }
        }
    }
}
