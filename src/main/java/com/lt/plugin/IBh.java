/*
 * Application-init plugin that also answers a boolean permission check for a PageHost.
 */
package com.lt.plugin;

import pluginapi.PageHost;

public interface IBh extends IPluginApplicationInit {
    boolean hasPermission(PageHost host);
}
