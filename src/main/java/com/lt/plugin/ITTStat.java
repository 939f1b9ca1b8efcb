/*
 * Plugin contract with one init method taking a Context.
 */
package com.lt.plugin;

import android.content.Context;

import pluginapi.IPlugin;

public interface ITTStat extends IPlugin {
    void init(Context app);
}
