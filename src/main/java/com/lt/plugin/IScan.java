/*
 * Plugin contract for scanning: scanWithCallback reports a String through a Callback and takes an
 * extra BiCallback, while recognize returns a String for a Bitmap directly.
 */
package com.lt.plugin;

import android.content.Context;
import android.graphics.Bitmap;

import scanning.ScanOptions;

import pluginapi.BiCallback;
import pluginapi.Callback;
import pluginapi.IPlugin;
import pluginapi.PageHost;

public interface IScan extends IPlugin {
    void scanWithCallback(PageHost host, ScanOptions params, Callback<String> cb, BiCallback<PageHost, Callback<String>> extra);

    String recognize(Context context, Bitmap srcBitmap);
}
