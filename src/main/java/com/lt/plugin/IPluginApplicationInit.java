/*
 * Plugin contract with one hook that receives the Application object.
 */
package com.lt.plugin;

import android.app.Application;

import pluginapi.IPlugin;

public interface IPluginApplicationInit extends IPlugin {
    void onAppCreate(Application app);
}
