/*
 * Plays audio in a started Android service kept in the foreground. The constructor gets an
 * AudioPlayer from AudioPlayerFactory and each onStartCommand plays the path in the start intent,
 * then posts the notification through showNotification. A receiver registered on the first start
 * stops the service when a broadcast carries "1" under "k_act". onDestroy unregisters that
 * receiver and destroys the player, and bound clients receive the player object itself.
 */
package com.lt.audioplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import mediaplayer.AudioPlayer;
import mediaplayer.AudioPlayerFactory;
import mediaplayer.AudioPlayerListener;
import mediaplayer.PlayerResources;

import pluginapi.StatusBarUtil;

public class AudioPlayerService extends Service implements AudioPlayerListener {
    private AudioPlayer player;
    private BroadcastReceiver receiver;

    public AudioPlayerService() {
        player = AudioPlayerFactory.create(this);
        player.setListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The cast requires the player to be an IBinder, or binding throws ClassCastException.
        return (IBinder) player;
    }


    /**
     * When clickToRemove is true, the launch intent carries extras that name the broadcast action, key and
     * value the receiver in onStartCommand checks for stopping the service.
     */
    private void showNotification(String content, boolean clickToRemove) {
        // Channels exist only from API 26, where "Notify" must be created before a notification
        // can name it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("Notify", "Notify", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A package with no launchable activity gives a null intent; the extras and the content
        // intent are then skipped.
        if (intent != null && clickToRemove) {
            intent.putExtra("k_LaunchedBroadCast_Action", "k_AudioPlayer_Action");
            intent.putExtra("k_LaunchedBroadCast_Key", "k_act");
            intent.putExtra("k_LaunchedBroadCast_Value", "1");
        }
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // current extras apply.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notify")
                .setContentIntent(intent == null ? null : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setSmallIcon(PlayerResources.notificationIcon);
        if (!TextUtils.isEmpty(content)) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(content);
            builder.setStyle(style);
            builder.setContentText(content);
        }
        // The fixed id 1 makes every start replace the same foreground notification instead of
        // adding one.
        startForeground(1, builder.build());
    }

    @Override
    public void onDestroy() {
        // Both fields are nulled after release, so a repeated call does nothing.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (player != null) {
            player.destroy();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default result is START_STICKY for current targets, so a restart can deliver a null
        // intent, which the checks below allow for.
        int ret = super.onStartCommand(intent, flags, startId);
        if (receiver == null) {
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String result = intent.getStringExtra("k_act");
                    // Only the exact string "1" stops the service; a missing extra gives null and
                    // is ignored.
                    if ("1".equals(result)) {
                        stopSelf();
                    }
                }
            };
            // This is the same action the notification extras name when clickToRemove is set.
            StatusBarUtil.registerReceiver(this, receiver, "k_AudioPlayer_Action");
        }
        // The click-to-remove flag is read only when a media path is present. Otherwise the
        // notification is shown with clickToRemove false.
        boolean clickToRemove = false;
        String content = null;
        if (intent != null) {
            content = intent.getStringExtra("k_Message");
            String path = intent.getStringExtra("k_MediaPath");
            // Example: k_MediaPath "a.mp3" with k_ClickToRemoveNotification true starts playback
            // and adds the stop extras to the notification.
            if (!TextUtils.isEmpty(path)) {
                clickToRemove = intent.getBooleanExtra("k_ClickToRemoveNotification", false);
                player.play(path);
            }
        }
        // The notification is posted on every start, with or without a path.
        showNotification(content, clickToRemove);
        return ret;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The player callbacks are no-ops, so playback ending or failing does not stop the service.
     */
    @Override
    public void onCompletion() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }
}
