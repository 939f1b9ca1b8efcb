/*
 * Holds one navigation's URL with its redirect, user-gesture and reload flags; BaseWebViewClient
 * sets reload when the URL equals the view's original URL.
 */
package k4;

public class NavigationRequest {
    public final String url;
    public final boolean redirect;
    public final boolean userGesture;
    public final boolean reload;

    public NavigationRequest(String url, boolean redirect, boolean userGesture, boolean reload) {
        this.url = url;
        this.redirect = redirect;
        this.userGesture = userGesture;
        this.reload = reload;
    }
}
