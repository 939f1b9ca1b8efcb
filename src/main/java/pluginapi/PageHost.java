/*
 * Puts a PageController, which owns the web view, behind the activity's callbacks. onCreate builds
 * PageContainer.Args from the inflated layout, renders the navigation bar from the start page and
 * binds the web config before the first load. The controller field is set only there, and the back
 * key, the home item, destroy and the two page-called methods all go through it. Those two methods
 * answer the page with code 0 once the controller has the change.
 */
package pluginapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.page.NavigationBar;
import app.page.NavigationListener;
import app.page.PageController;

import com.lt.app.App;
import com.x3eeye.app.R;

import k4.WebViewEx;

import m5.PageConfig;
import m5.PopupConfig;

import org.json.JSONObject;

import p5.PageContainer;

/**
 * The app's screen: a navigation bar over one page. Opened on a URL (its intent's data) it shows
 * that URL, else the start page. It forwards activity results to the one listener set.
 */
public class PageHost extends FragmentActivity implements NavigationListener {
    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private OnActivityResultListener activityResultListener;
    private PageController controller;

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no listener set, the result goes no further than super.
        if (activityResultListener != null)
            activityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendLaunchBroadcast(getIntent());
        setContentView(R.layout.page);
        App app = App.getInstance();
        // The container and progress bar live in R.layout.page, so setContentView must come before
        // these lookups or they return null.
        PageContainer.Args args = new PageContainer.Args(this, (ViewGroup) findViewById(R.id.page_container));
        args.progressBar = findViewById(R.id.page_progress);
        controller = new PageController(args);
        NavigationBar navigationBar = new NavigationBar(this);
        navigationBar.setListener(this);
        PageConfig page = app.getStartPage();
        navigationBar.render(page);
        controller.bind(app.getWebConfig(), true, null);
        Uri data = getIntent().getData();
        if (data != null) {
            // A JSON round trip copies the start page config, so setting url changes only the copy
            // and not the object getStartPage returned, which the home item reloads later.
            page = StatusBarUtil.fromJson(StatusBarUtil.toJson(page), PageConfig.class);
            page.url = data.toString();
        }
        controller.loadPage(page);
    }

    /**
     * A notification that opens the app may ask, through its intent's extras, for a broadcast
     * (AudioPlayerService stops on one).
     */
    private void sendLaunchBroadcast(Intent intent) {
        String action = intent.getStringExtra("k_LaunchedBroadCast_Action");
        if (TextUtils.isEmpty(action))
            return;
        Intent broadcast = new Intent(action).setPackage(getPackageName());
        broadcast.putExtra(intent.getStringExtra("k_LaunchedBroadCast_Key"), intent.getStringExtra("k_LaunchedBroadCast_Value"));
        sendBroadcast(broadcast);
    }

    @Override
    public void onNavigationItem(int index) {
        // Only item 1 (home) is handled, and it reloads the start page even when the activity was
        // opened on another URL.
        if (index == 1)
            controller.loadPage(App.getInstance().getStartPage());
    }

    @Override
    public void onBackPressed() {
        // An open custom view takes the press and is closed, so back leaves fullscreen without
        // moving the page's history.
        if (controller.hideCustomView())
            return;
        WebViewEx webView = controller.getWebView();
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        controller.destroy();
        super.onDestroy();
    }

    /**
     * From the page: {"visible", "style", "foregroundColor", "backgroundColor"}.
     */
    public void updateLoadingPopup(JSONObject json, PageHost host, PluginCallback cb) {
        // Gson maps the page's keys onto PopupConfig fields by name and skips keys it does not
        // know; the success reply is sent whatever the popup does.
        controller.updateLoadingPopup(StatusBarUtil.fromJson(json.toString(), PopupConfig.class));
        PluginUtil.sendResult(0, "", cb);
    }

    /**
     * From the page: {"enable": false} turns pull-to-refresh off.
     */
    public void setRefreshEnabled(JSONObject json, PageHost host, PluginCallback cb) {
        // A missing key counts as true, so {} keeps pull-to-refresh on and only an explicit false
        // turns it off.
        controller.setRefreshEnabled(json.optBoolean("enable", true));
        PluginUtil.sendResult(0, "", cb);
    }
}
