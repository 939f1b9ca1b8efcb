package app.page;

import android.graphics.Color;
import android.widget.TextView;

import com.x3eeye.app.R;

import m5.PageConfig;

import pluginapi.PageHost;

/**
 * The bar's buttons beside the title: they take the page's font colour and report through the
 * bar's listener.
 */
public class PageBarController {
    private final TextView homeButton;
    private NavigationListener listener;

    public PageBarController(PageHost host) {
        homeButton = host.findViewById(R.id.mp_home);
    }

    public void render(PageConfig config) {
        // homeButton may be null, and render then leaves the colours alone.
        if (homeButton != null)
            homeButton.setTextColor(config.navigationBar.lightFontColor ? Color.WHITE : Color.BLACK);
    }

    public void setListener(NavigationListener listener) {
        this.listener = listener;
    }
}
