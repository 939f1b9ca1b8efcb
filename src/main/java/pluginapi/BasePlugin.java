package pluginapi;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the plugins: replies through PluginUtil, error code 1 unless one is given.
 */
public abstract class BasePlugin implements IPlugin {
    /**
     * Success is code 0 with an empty msg and no "data" key.
     */
    protected void replyOk(PluginCallback cb) {
        PluginUtil.sendResult(0, "", cb);
    }

    protected void replyError(String msg, PluginCallback cb) {
        replyErrorCode(1, msg, cb);
    }

    protected void replyErrorCode(int code, String msg, PluginCallback cb) {
        PluginUtil.sendResult(code, msg, cb);
    }

    /**
     * The map goes out as the reply's "data". A null map sends the reply without that key.
     */
    protected void replySuccess(Map map, PluginCallback cb) {
        PluginUtil.reply(0, "", map, cb, false);
    }

    /**
     * Registers the page's listener for the plugin's events; plugins without events ignore it.
     */
    public void setListener(JSONObject json, PageHost host, PluginCallback cb) {
    }
}
