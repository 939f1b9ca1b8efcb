/*
 * Receives push SDK callbacks as a GTIntentService subclass. Pass-through messages and arrived
 * notifications are turned into JSON with messageId and payload and forwarded through
 * GtPush.instance.sendEvent when a plugin object exists. A pass-through payload that parses as a
 * JSON object can also start AudioPlayerService to play a "sound" URI, and then either show a
 * local notification or open a URL after a delay. onReceiveClientId stores the client id in the
 * static field that GtPush.getClientid polls.
 */
package com.lt.plugin.gtpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;

import org.json.JSONObject;

import pluginapi.StatusBarUtil;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class PushIntentService extends GTIntentService {
    /**
     * Incremented before each notify, so ids start at 1 for every service object and notifications
     * from the same object do not replace each other.
     */
    private int notificationId = 0;
    /**
     * Static so GtPush.getClientid can read it; stays null until the SDK delivers an id.
     */
    static String clientId;
    /**
     * Main-thread handler used only to delay the URL launch in showNotification.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    // 接收透传数据
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.d("intentSer", "[PushIntentService] 接收到推送下来的消息 messageId: " + msg.getMessageId());
        // Defaults to "", so a message without payload still sends "payload": "" to the page and
        // stops before any JSON parsing.
        String payload = "";
        try {
            JSONObject json = new JSONObject();
            json.put("messageId", msg.getMessageId());
            if (msg.getPayload() != null) {
                // Decodes the bytes with the platform default charset.
                payload = new String(msg.getPayload());
                json.put("payload", payload); // gt透传的值
            } else {
                json.put("payload", payload);
            }
            if (GtPush.instance != null) {
                GtPush.instance.sendEvent(json.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A non-empty payload must be a JSON object for sound or notification handling; any other
        // text makes the constructor throw, and the exception is caught, so such payloads only
        // reach the page event.
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // Sound is handled first; if playSound throws, the notification step is skipped.
            this.playSound(json);
            this.showNotification(context, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playSound(JSONObject json) {
        // 播放语音
        if (json == null || !json.has("sound")) {
            return;
        }
        String mp3Uri = json.optString("sound");
        if (TextUtils.isEmpty(mp3Uri)) {
            return;
        }
        // 播放
        Log.d("YM", mp3Uri);
        Intent it = new Intent(this, AudioPlayerService.class);


        it.putExtra("k_MediaPath", mp3Uri);
        it.putExtra("k_Message", json.optString("message"));
        it.putExtra("k_ClickToRemoveNotification", true);
        // On Android O and later the player is started as a foreground service, which requires
        // that service to call startForeground shortly after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(it);
        } else {
            startService(it);
        }
    }

    private void showNotification(Context context, JSONObject json) {
        // Three cases: without a "notify" key a non-empty url is opened one second later;
        // "notify": false does nothing; "notify": true posts a notification. Example: {"url": "x"}
        // opens x, while {"notify": false, "url": "x"} ignores the url.
        if (!json.has("notify")) {
            String url = json.optString("url");
            if (!TextUtils.isEmpty(url)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtil.launch(context, Uri.parse(url));
                    }
                }, 1000);
            }
            return;
        }
        boolean isNotify = json.optBoolean("notify", false);
        if (!isNotify) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String title = json.optString("title");
        String content = json.optString("content");
        // Stays 0 if the package lookup below throws.
        int notifyIcon = 0;
        Intent intent = null;
        try {
            // Without a launch intent no notification is shown.
            intent = StatusBarUtil.getLaunchIntent(context, null);
            if (intent == null) {
                return;
            }
            final PackageManager pm = context.getPackageManager();
            String url = json.optString("url");
            if (!TextUtils.isEmpty(url)) {
                intent.setData(Uri.parse(url));
            }

            // 通知栏icon设为应用图标
            final PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            notifyIcon = pkgInfo.applicationInfo.icon;
            // An empty title falls back to the app label, read from its string resource when
            // labelRes is positive and from nonLocalizedLabel otherwise.
            if (TextUtils.isEmpty(title)) {
                title = (pkgInfo.applicationInfo.labelRes > 0) ? context.getResources().getString(pkgInfo.applicationInfo.labelRes) : pkgInfo.applicationInfo.nonLocalizedLabel.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 8.0 之后的需要新通道
        String CHANNEL_ID = "com.ym.app";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "yimenapp.com", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(chan);
        }
        // Tapping the notification opens the launch intent, carrying the payload url as data when
        // one was given, and auto-cancel removes the notification on tap.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID).setContentTitle(title).setContentText(content == null ? "" : content).setSmallIcon(notifyIcon).setWhen(System.currentTimeMillis()).setShowWhen(true).setDefaults(3).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        nm.notify(++notificationId, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 接收 cid
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.d("YM-GeTui", "ClientId:" + clientid);
        // Kept in the static field so GtPush.getClientid can return it without asking the SDK.
        clientId = clientid;
    }

    // cid 离线上线通知
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    // 各种事件处理回执
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
    }

    // 通知到达
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // With no plugin object the arrival is dropped; otherwise the notification content is sent
        // as the payload, in the same JSON shape as pass-through messages.
        if (GtPush.instance != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("messageId", msg.getMessageId());
                json.put("payload", msg.getContent());
                GtPush.instance.sendEvent(json.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 通知点击
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // A tap opens the app with no URI, so any url in the message is not passed on here.
        StatusBarUtil.launch(context, null);
    }

    @Override
    public void onReceiveDeviceToken(Context context, String token) {
        Log.d("YM-GeTui", "DeviceToken:" + token);
    }
}
