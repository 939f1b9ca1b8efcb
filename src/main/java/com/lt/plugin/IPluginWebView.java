/*
 * Plugin contract that receives a WebViewEx through attachWebView.
 */
package com.lt.plugin;

import pluginapi.IPlugin;

import k4.WebViewEx;

public interface IPluginWebView extends IPlugin {
    void attachWebView(WebViewEx webView);
}
