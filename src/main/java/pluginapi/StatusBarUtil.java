/*
 * Static helpers around one shared Gson instance, plus a few platform calls. MapBuilder and toJson
 * build the reply text PluginUtil sends, and a toJson then fromJson round trip copies config
 * objects, as PageHost does with its start page. getLaunchIntent and launch start this app's
 * launcher activity, optionally on a URI.
 */
package pluginapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON, map, receiver, status bar and launch helpers shared by the app and its plugins.
 */
public class StatusBarUtil {
    /**
     * serializeNulls writes null fields and map values as null instead of dropping them.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static class MapBuilder {
        private final Map<String, Object> map;

        MapBuilder(int capacity) {
            map = new LinkedHashMap<>(capacity);
        }

        public MapBuilder put(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            // Returns the builder's own map, not a copy, so later put calls still show in it.
            return map;
        }
    }

    public static MapBuilder newMapBuilder(int capacity) {
        return new MapBuilder(capacity);
    }

    /**
     * Null when the text is empty or does not parse as the type.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static void registerReceiver(Context ctx, BroadcastReceiver receiver, String action) {
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to this receiver.
        ContextCompat.registerReceiver(ctx, receiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit changes: OR sets it, AND with its complement clears it,
        // and all other flags stay as they were.
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The app's launch intent, with uri as its data when given; null when the app has none.
     */
    public static Intent getLaunchIntent(Context ctx, Uri uri) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent != null && uri != null)
            intent.setData(uri);
        return intent;
    }

    public static void launch(Context ctx, Uri uri) {
        Intent intent = getLaunchIntent(ctx, uri);
        if (intent == null)
            return;
        // Starting an activity from a non-activity context needs NEW_TASK, or startActivity
        // throws.
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
