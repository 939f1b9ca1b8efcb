/*
 * Tests the GtPush plugin through the bridge, together with the push service that receives
 * messages. It covers setup run once at app start and the alias, tag, on/off, silent-time and
 * badge calls. It also covers getClientid waiting for an id and pushed messages reaching the
 * page's kept listener. A pushed sound plays until its notification opens the app, and notify or
 * url payloads become a notification or a delayed launch. push hands a payload to a newly created
 * PushIntentService as message m1.
 */
package com.lt.plugin.gtpush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;
import com.lt.audioplayer.AudioPlayerServiceTest;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import start.AppStart;
import start.PageCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GtPushTest extends PageCase {
    /**
     * The exact replies of resolveBool: code 0, an empty msg and data true or false.
     */
    private static final String TRUE = "{\"code\":0,\"msg\":\"\",\"data\":true}";
    private static final String FALSE = "{\"code\":0,\"msg\":\"\",\"data\":false}";
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String payload) {
        // A new service is created for every push, and every message gets the id m1.
        Robolectric.buildService(PushIntentService.class).create().get()
                .onReceiveMessageData(app, new GTTransmitMessage("m1", payload.getBytes()));
    }

    @Test
    public void initialisedOnceAtAppStart() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Push messages", nm.getNotificationChannel("push").getName());
        // After this extra initSdk call the log tag still holds one entry, so setup ran only once.
        assertEquals(OK, call("GtPush", "initSdk", "{}"));
        assertEquals(1, ShadowLog.getLogsForTag("YM-GT").size());
        // One never initialised answers nothing.
        boolean[] answered = new boolean[1];
        new GtPush().bindAlias(new JSONObject(), host, (json, keep) -> answered[0] = true);
        assertFalse(answered[0]);
    }

    @Test
    public void pushSettings() throws Exception {
        assertEquals(TRUE, call("GtPush", "bindAlias", "{\"alias\":\"user-1\"}"));
        assertEquals(TRUE, call("GtPush", "unBindAlias", "{\"alias\":\"user-1\"}"));
        // A second unbind of the same alias answers false.
        assertEquals(FALSE, call("GtPush", "unBindAlias", "{\"alias\":\"user-1\"}"));
        assertEquals(OK, call("GtPush", "turnOffPush", "{}"));
        assertEquals(FALSE, call("GtPush", "isPushTurnedOn", "{}"));
        assertEquals(OK, call("GtPush", "turnOnPush", "{}"));
        assertEquals(TRUE, call("GtPush", "isPushTurnedOn", "{}"));
        // One empty tag makes the whole setTag call answer false.
        assertEquals(FALSE, call("GtPush", "setTag", "{\"tags\":[\"vip\",\"\"]}"));
        assertEquals(TRUE, call("GtPush", "setTag", "{\"tags\":[\"vip\",\"cn\"]}"));
        assertEquals(TRUE, call("GtPush", "setSilentTime", "{\"beginHour\":22,\"duration\":8}"));
        // A badge of -3 is stored as 0 in the push preferences.
        assertEquals(TRUE, call("GtPush", "setBadge", "{\"badge\":-3}"));
        assertEquals(0, app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).getInt("badge", -1));
    }

    @Test
    public void getClientidRetriesUntilTheIdIsThere() throws Exception {
        PushIntentService.clientId = null;
        app.getSharedPreferences("getui_push", Context.MODE_PRIVATE).edit().clear().commit();
        // With no id known yet, the call gives no answer instead of an empty one.
        assertNull(call("GtPush", "getClientid", "{}"));
        Robolectric.buildService(PushIntentService.class).create().get().onReceiveClientId(app, "cid-1");
        // Moving the clock on one second lets the pending retry run and find cid-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("{\"code\":0,\"msg\":\"\",\"data\":\"cid-1\"}", reply());
    }

    @Test
    public void pushedMessagesReachThePageListener() throws Exception {
        assertNull(call("GtPush", "setListener", "{}"));
        push("hello");
        // The event is carried in msg as a JSON string of messageId and payload, with no data key.
        assertEquals("{\"code\":0,\"msg\":\"{\\\"messageId\\\":\\\"m1\\\",\\\"payload\\\":\\\"hello\\\"}\"}", reply());
        // The callback stays registered, so the next message reaches it too.
        assertTrue(kept());
        Robolectric.buildService(PushIntentService.class).create().get()
                .onNotificationMessageArrived(app, new GTNotificationMessage("m2", "hi"));
        assertEquals("{\"code\":0,\"msg\":\"{\\\"messageId\\\":\\\"m2\\\",\\\"payload\\\":\\\"hi\\\"}\"}", reply());
        assertTrue(kept());
    }

    @Test
    public void soundPlaysUntilItsNotificationOpensTheApp() {
        MediaPlayer[] made = AudioPlayerServiceTest.mediaPlayers();
        push("{\"sound\":\"https://www.example.com/voice.mp3\",\"message\":\"New order\"}");
        Intent start = shadowOf(app).getNextStartedService();
        AudioPlayerService audio = Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1).get();
        idle();
        assertTrue(made[0].isPlaying());
        Notification n = shadowOf(audio).getLastForegroundNotification();
        // The notification's content intent is launched the way the app would be, and the service
        // then stops itself.
        AppStart.launch(shadowOf(n.contentIntent).getSavedIntent());
        idle();
        assertTrue(shadowOf(audio).isStoppedBySelf());
    }

    @Test
    public void notifyPayloads() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify:true posts one notification titled Page App, and tapping it opens the payload's
        // url.
        push("{\"notify\":true,\"url\":\"https://www.example.com/n\",\"content\":\"Sale\"}");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Page App", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://www.example.com/n", shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());

        // notify:false and a bare url post nothing more, and no launch happens before the clock
        // moves.
        push("{\"notify\":false,\"url\":\"https://www.example.com/no\"}");
        push("{\"url\":\"https://www.example.com/later\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second only the bare-url payload opens, once; the notify:false url is never
        // launched.
        assertEquals("https://www.example.com/later", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
