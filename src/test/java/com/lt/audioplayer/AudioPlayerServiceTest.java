/*
 * Robolectric tests of AudioPlayerService started with a media path and a message. The service
 * plays the path and shows the message in its foreground notification. With PageHost removed from
 * the package manager, it still notifies but sets no content intent. mediaPlayers prepares the
 * shadow media and captures the player the service creates; GtPushTest uses it too.
 */
package com.lt.audioplayer;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pluginapi.PageHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {
    static final String PATH = "https://www.example.com/voice.mp3";

    /**
     * Lets Robolectric's MediaPlayer play PATH; answers the players made from then on.
     */
    public static MediaPlayer[] mediaPlayers() {
        // Registers PATH as playable media, 1000 ms long with no preparation delay, so the shadow
        // player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-slot array lets the lambda hand the player back, since a lambda cannot assign a
        // local variable; only the last player made stays in it.
        MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = player);
        return made;
    }

    @Test
    public void playsThePathUnderItsForegroundNotification() {
        MediaPlayer[] made = mediaPlayers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class)
                .putExtra("k_MediaPath", PATH).putExtra("k_Message", "New order");
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1).get();
        // Runs the main-looper tasks the service queued before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(PATH), shadowOf(made[0]).getDataSource());
        assertTrue(made[0].isPlaying());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("New order", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void notifiesWithoutAContentIntentWhenTheAppHasNoLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // With PageHost gone the package has no launch intent, so getLaunchIntent returns null and
        // the notification is built without a content intent.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, PageHost.class));
        Intent intent = new Intent(app, AudioPlayerService.class).putExtra("k_MediaPath", PATH).putExtra("k_Message", "New order");
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, intent).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("New order", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(n.contentIntent);
    }
}
