package com.lt.plugin;

/**
 * Marker for the parameter models that plugins read from a page's JSON.
 */
public interface IPluginModel {
}
