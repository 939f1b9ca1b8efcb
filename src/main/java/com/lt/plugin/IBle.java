/*
 * Plugin contract for a scan taking JSON options and reporting to a PluginCallback.
 */
package com.lt.plugin;

import org.json.JSONObject;

import pluginapi.IPlugin;
import pluginapi.PageHost;
import pluginapi.PluginCallback;

public interface IBle extends IPlugin {
    void scan(JSONObject obj, PageHost host, PluginCallback cb);
}
