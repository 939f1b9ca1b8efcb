/*
 * Plugin contract with a single init hook taking a Context.
 */
package com.lt.plugin;

import android.content.Context;

import pluginapi.IPlugin;

public interface IPluginInit extends IPlugin {
    void init(Context context);
}
