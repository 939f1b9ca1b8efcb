/*
 * Plugin contract covering an install check, registration, auth, text, image and mini-program
 * sharing, mini-program launch and payment. Every asynchronous call takes its request object and a
 * Context and reports an Integer code with a String through a BiCallback, while isInstalled and
 * getAppId answer directly.
 */
package com.lt.plugin;

import android.content.Context;

import wechat.AuthRequest;
import wechat.LaunchMiniProgramRequest;
import wechat.PayRequest;
import wechat.ShareImageRequest;
import wechat.ShareTextRequest;

import pluginapi.BiCallback;
import pluginapi.IPlugin;

public interface IWx extends IPlugin {
    boolean isInstalled(Context ctx);
    void register(Context ctx, BiCallback<Integer, String> cb);
    void sendAuth(AuthRequest params, Context ctx, BiCallback<Integer, String> cb);
    void shareText(ShareTextRequest params, Context ctx, BiCallback<Integer, String> cb);
    void shareImage(ShareImageRequest params, Context ctx, BiCallback<Integer, String> cb);
    void shareMiniProgram(com.lt.plugin.wx.ShareMiniProgramRequest params, Context ctx, BiCallback<Integer, String> cb);
    void launchMiniProgram(LaunchMiniProgramRequest params, Context ctx, BiCallback<Integer, String> cb);
    void pay(PayRequest params, Context ctx, BiCallback<Integer, String> cb);
    String getAppId();
}
