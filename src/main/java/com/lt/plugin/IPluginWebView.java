package com.lt.plugin;

import pluginapi.IPlugin;

import webview.WebViewHost;

/**
 * Plugin that binds itself to a web view host.
 */
public interface IPluginWebView extends IPlugin {
    void attachWebView(WebViewHost webView);
}
