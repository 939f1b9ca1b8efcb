package com.lt.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.WebSettings;

import com.lt.plugin.IPluginApplicationInit;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import k4.WebViewEx;

import m5.PageConfig;
import m5.WebConfig;

import pluginapi.IPlugin;
import pluginapi.PluginUtil;
import pluginapi.StatusBarUtil;

/**
 * The application: reads the app config (assets/app.json) once and holds one instance of each
 * plugin it names. Plugins that need the application's start are made and started in onCreate;
 * the others at their first call.
 */
public class App extends Application {
    static final String CONFIG = "app.json";
    private static App instance;
    private Config config;
    private final Map<String, IPlugin> plugins = new HashMap<>();

    static class Config {
        WebConfig web;
        PageConfig start;
        Map<String, Boolean> options;
        Map<String, String> plugins;
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the config is read, so plugins started below can already call getInstance.
        instance = this;
        try (InputStream in = getAssets().open(CONFIG)) {
            config = StatusBarUtil.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Config.class);
        } catch (Exception e) {
            // The app cannot run without its config, so a missing or unreadable app.json stops
            // startup.
            throw new IllegalStateException("cannot read assets/" + CONFIG, e);
        }
        // app.json must contain a plugins map of plugin name to class name.
        for (Map.Entry<String, String> entry : config.plugins.entrySet()) {
            try {
                // Only the class is checked here; the instance comes through getPlugin, so later
                // calls reuse it.
                if (IPluginApplicationInit.class.isAssignableFrom(Class.forName(entry.getValue())))
                    ((IPluginApplicationInit) getPlugin(entry.getKey())).onAppCreate(this);
            } catch (ClassNotFoundException e) {
                // A missing class is only logged; the remaining plugins still start.
                Log.e("App", "plugin class not found: " + entry.getValue());
            }
        }
    }

    /**
     * The plugin named in the config, made at its first use; null for an unknown name.
     */
    public IPlugin getPlugin(String name) {
        IPlugin plugin = plugins.get(name);
        // A name outside the config gives null.
        String className = config.plugins.get(name);
        if (plugin == null && className != null) {
            try {
                // Needs an accessible no-argument constructor. A failure is logged, null is
                // returned, and the next call tries again.
                plugin = (IPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugins.put(name, plugin);
            } catch (Exception e) {
                Log.e("App", "cannot make plugin " + name, e);
            }
        }
        return plugin;
    }

    public WebConfig getWebConfig() {
        return config.web;
    }

    public PageConfig getStartPage() {
        return config.start;
    }

    public static boolean isOptionEnabled(int option, boolean defaultValue) {
        // Options are keyed by the number as text: option 12 reads key "12". A missing map or key
        // gives defaultValue. Needs onCreate to have run.
        Boolean value = instance.config.options == null ? null : instance.config.options.get(String.valueOf(option));
        return value == null ? defaultValue : value;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network.
        return info != null && info.isConnected();
    }

    /**
     * Pages come from the network while it is there and reloads are allowed, else from the cache
     * first.
     */
    public WebViewEx.Options getWebOptions(boolean allowReload) {
        WebViewEx.Options options = new WebViewEx.Options();
        // Offline, or with reloads barred, a cached copy is used even when stale.
        options.cacheMode = allowReload && isNetworkAvailable() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK;
        options.debug = PluginUtil.isDebug();
        return options;
    }
}
