/*
 * Styles a page's top bar from a PageConfig and sends taps on its home control to a
 * NavigationListener. The constructor looks up the bar, title and home views from the host and
 * creates a PageBarController. render applies the background and font colours to the bar, the
 * title, the system status bar and the window, then passes the config on to that controller.
 * setListener gives one listener to both this bar and its controller.
 */
package app.page;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.x3eeye.app.R;

import m5.PageConfig;

import pluginapi.PageHost;
import pluginapi.StatusBarUtil;

public class NavigationBar implements View.OnClickListener {
    private final PageHost host;
    private final View navigationBarView;
    private TextView titleView;
    private PageBarController barController;
    private NavigationListener listener;

    public NavigationBar(PageHost host) {
        this.host = host;
        this.navigationBarView = host.findViewById(R.id.present_navigation_bar);
        // Views are looked up once here, and any of them may be missing from the layout, so the
        // later methods null-check them before use.
        initViews();
    }

    private void initViews() {
        titleView = host.findViewById(R.id.mp_title);
        View home = host.findViewById(R.id.mp_home);
        if (home != null)
            home.setOnClickListener(this);
        barController = new PageBarController(host);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setListener is called are dropped; a tap on the home view
        // reports index 1.
        if (listener == null)
            return;
        if (v.getId() == R.id.mp_home)
            listener.onNavigationItem(1);
    }

    public void render(PageConfig config) {
        int bgColor = config.navigationBar.getBackgroundColor();
        if (navigationBarView != null)
            navigationBarView.setBackgroundColor(bgColor);
        boolean lightFontColor = config.navigationBar.lightFontColor;
        if (titleView != null) {
            titleView.setVisibility(config.navigationBar.hiddenTitle ? View.GONE : View.VISIBLE);
            titleView.setTextColor(lightFontColor ? Color.WHITE : Color.BLACK);
        }
        setTitle(config.navigationBar.title);
        barController.render(config);
        // Dark status-bar icons are requested when the bar font is dark (lightFontColor false), so
        // the icons contrast with the same background colour painted onto the status bar below.
        StatusBarUtil.setLightStatusBar(host, !lightFontColor);
        Window window = host.getWindow();
        if (window != null)
            window.setStatusBarColor(bgColor);
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
        barController.setListener(listener);
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }
}
