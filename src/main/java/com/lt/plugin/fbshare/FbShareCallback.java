/*
 * Bridges one share dialog to one page callback. The constructor creates a CallbackManager and a
 * ShareDialog for the host, registers itself for the dialog's result and installs a one-shot
 * activity-result listener that forwards to the CallbackManager. showShareDialog then opens the
 * dialog. Each outcome becomes a JSON map with "result" set to cancel, error or success and is
 * sent to resultCallback.
 */
package com.lt.plugin.fbshare;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Map;

import pluginapi.PluginUtil;
import pluginapi.PageHost;
import pluginapi.PluginCallback;
import pluginapi.StatusBarUtil;

public class FbShareCallback implements FacebookCallback<Sharer.Result> {
    private final CallbackManager callbackManager;
    private final ShareDialog shareDialog;
    private final PluginCallback resultCallback;

    FbShareCallback(PageHost host, PluginCallback cb) {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(host);
        shareDialog.registerCallback(callbackManager, this);
        resultCallback = cb;
        host.setOnActivityResultListener(new PageHost.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                // Removing the listener first limits forwarding to the first activity result after
                // construction.
                host.setOnActivityResultListener(null);
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    @Override
    public void onCancel() {
        Map result = StatusBarUtil.newMapBuilder(1)
                .put("result", "cancel")
                .build();

        String value = StatusBarUtil.toJson(result);
        PluginUtil.sendJson(value, resultCallback);
    }

    @Override
    public void onError(FacebookException error) {
        // getMessage() may be null, which gives a null message entry.
        Map result = StatusBarUtil.newMapBuilder(2)
                .put("result", "error")
                .put("message", error != null ? error.getMessage() : null)
                .build();

        String value = StatusBarUtil.toJson(result);
        PluginUtil.sendJson(value, resultCallback);
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // postId is null when the result or the SDK's post id is absent.
        Map response = StatusBarUtil.newMapBuilder(2)
                .put("result", "success")
                .put("postId", result != null ? result.getPostId() : null)
                .build();

        String value = StatusBarUtil.toJson(response);
        PluginUtil.sendJson(value, resultCallback);
    }

    /**
     * Call this only after construction, so the listener and the callback registration are in
     * place.
     */
    void showShareDialog(ShareContent<?, ?> c) {
        shareDialog.show(c);
    }
}
