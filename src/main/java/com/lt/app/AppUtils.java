/*
 * Static helpers for pages: they create a web view, open a URL in the system browser or in a new
 * PageHost page, show a short toast, and test for http(s) URLs.
 */
package com.lt.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.widget.Toast;

import k4.WebViewEx;

import pluginapi.PageHost;

public class AppUtils {
    public static WebViewEx createWebView(Context context) {
        return new WebViewEx(context);
    }

    /**
     * external opens the system browser (with the referer as a header), else a new page on url.
     */
    public static void openUrl(Activity host, String url, String referer, boolean external) {
        Intent intent;
        if (external) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The Referer goes in a Bundle under Browser.EXTRA_HEADERS, and only when it is not
            // empty.
            if (!TextUtils.isEmpty(referer)) {
                Bundle headers = new Bundle();
                headers.putString("Referer", referer);
                intent.putExtra(Browser.EXTRA_HEADERS, headers);
            }
        } else {
            // The URL becomes the intent's data, so the new PageHost activity reads it from there.
            intent = new Intent(host, PageHost.class).setData(Uri.parse(url));
        }
        // A start failure, such as no app to handle ACTION_VIEW, is caught and printed, so openUrl
        // does not throw.
        try {
            host.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.matches("(?i)^https?://.*");
    }
}
