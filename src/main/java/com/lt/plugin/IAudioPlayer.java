/*
 * Plugin interface that adds no methods to IPlugin.
 */
package com.lt.plugin;

import pluginapi.IPlugin;

public interface IAudioPlayer extends IPlugin {
}
