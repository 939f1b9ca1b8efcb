/*
 * Callback that receives the index of a tapped navigation item.
 */
package app.page;

public interface NavigationListener {
    void onNavigationItem(int index);
}
