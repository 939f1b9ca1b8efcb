/*
 * Application-init plugin that adds a start method taking a Context.
 */
package com.lt.plugin;

import android.content.Context;

public interface IUApp extends IPluginApplicationInit {
    void start(Context application);
}
