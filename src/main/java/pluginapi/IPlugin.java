package pluginapi;

/**
 * Marker for the objects whose public methods a page calls by name through the bridge.
 */
public interface IPlugin {
}
