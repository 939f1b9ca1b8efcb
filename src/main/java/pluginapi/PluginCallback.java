package pluginapi;

/**
 * The page's reply channel: one reply as JSON text; keep leaves the page's callback registered for
 * later events.
 */
public interface PluginCallback {
    /**
     * json is the whole reply text as PluginUtil builds it.
     */
    void callback(String json, boolean keep);
}
