package com.lt.app;

import k4.WebViewEx;

/**
 * The page side of the bridge: app.call(plugin, method, params, callback) and app.__reply; the
 * script defines them once a page.
 */
public class PageScripts {
    /**
     * A second injection into the same page keeps the first page's callbacks. Ids run "cb1",
     * "cb2"…; an empty id asks for no reply, and keep leaves a callback registered for more
     * replies.
     */
    static final String SCRIPT = "(function(){if(window.app&&window.app.__reply)return;var cbs={},n=0;"
            + "window.app={call:function(plugin,method,params,cb){var id='';if(cb){id='cb'+(++n);cbs[id]=cb;}"
            + "AppBridge.call(plugin,method,JSON.stringify(params||{}),id);},"
            + "__reply:function(id,res,keep){var cb=cbs[id];if(!cb)return;if(!keep)delete cbs[id];cb(res);}};})();";

    public static void inject(WebViewEx webView) {
        webView.evaluateJavascript(SCRIPT, null);
    }
}
