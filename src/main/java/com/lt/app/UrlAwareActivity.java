package com.lt.app;

/**
 * An activity that wants to know the URL its page moves to.
 */
public interface UrlAwareActivity {
    /**
     * Receives each new URL the activity's page moves to.
     */
    interface UrlObserver {
        void onUrlChanged(String url);
    }

    UrlObserver getUrlObserver();
}
