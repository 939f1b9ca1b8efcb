/*
 * Robolectric tests of the App built from the manifest. They check that plugins are looked up by
 * name and that GtPush is set up at app start: its channel exists and it answers bindAlias with
 * data true. They also check the config's option, flag and browser-URL rules.
 */
package com.lt.app;

import android.app.NotificationManager;
import android.content.Context;

import com.lt.plugin.gtpush.GtPush;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pluginapi.PageHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void appFromManifestMakesItsPluginsAndStartsGtPush() throws Exception {
        App app = App.getInstance();
        GtPush push = (GtPush) app.getPlugin("GtPush");
        // Two lookups return the same object, so a plugin is made once and not on every lookup.
        assertSame(push, app.getPlugin("GtPush"));
        // onAppCreate initialised it: the channel exists and it answers.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Push messages", nm.getNotificationChannel("push").getName());
        PageHost host = Robolectric.buildActivity(PageHost.class).setup().get();
        List<String> replies = new ArrayList<>();
        push.bindAlias(new JSONObject("{\"alias\":\"user-1\"}"), host, (json, keep) -> replies.add(json));
        // Exactly one reply arrives during the call: code 0, an empty msg and data true.
        assertEquals("[{\"code\":0,\"msg\":\"\",\"data\":true}]", replies.toString());
        assertNotNull(app.getPlugin("FirebaseAuth"));
    }

    @Test
    public void configRules() {
        App app = App.getInstance();
        assertNull(app.getPlugin("Unknown"));
        assertTrue(App.isOptionEnabled(3, false));
        assertFalse(App.isOptionEnabled(99, false));
        assertTrue(app.getWebConfig().hasFlag(6));
        assertFalse(app.getWebConfig().hasFlag(2));
        // Store URLs match the page's browser rule, which PageHostTest relies on to open them
        // outside the app.
        assertTrue(app.getWebConfig().page.matchesBrowser("https://play.google.com/store"));
    }
}
