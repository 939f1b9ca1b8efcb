/*
 * Starts the app's PageHost under Robolectric and prints what its web view loaded and what its
 * title bar shows. launch registers the Facebook init provider before building the activity, and
 * webView walks the view tree depth-first for the first WebViewEx; PageCase reuses both.
 */
package start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.x3eeye.app.R;

import k4.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pluginapi.PageHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, as Android does it: App from the manifest, then the
 * manifest's providers, then PageHost. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static PageHost launch(Intent intent) {
        // The provider is set up before the activity, so its initialisation has already run when
        // PageHost is created.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.x3eeye.app.FacebookInitProvider");
        return Robolectric.buildActivity(PageHost.class, intent).setup().get();
    }

    public static WebViewEx webView(View view) {
        if (view instanceof WebViewEx)
            return (WebViewEx) view;
        // Children are searched in index order, so the first web view in a depth-first walk wins;
        // null when the tree has none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebViewEx found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void start() {
        PageHost host = launch(null);
        // The shadow records the URL given to the web view; Robolectric fetches nothing.
        System.out.println("page loaded: " + shadowOf(webView(host.getWindow().getDecorView())).getLastLoadedUrl());
        System.out.println("bar title: " + ((TextView) host.findViewById(R.id.mp_title)).getText());
    }
}
