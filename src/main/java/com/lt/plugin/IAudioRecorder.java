/*
 * Plugin contract: start recording from an Activity, with the resulting File delivered to a
 * Callback.
 */
package com.lt.plugin;

import android.app.Activity;

import java.io.File;

import pluginapi.Callback;
import pluginapi.IPlugin;

public interface IAudioRecorder extends IPlugin {
    void startRecording(Activity activity, Callback<File> cb);
}
