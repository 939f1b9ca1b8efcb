package m5;

/**
 * A page's request to show or hide the loading popup; colours are "#RRGGBB" text.
 */
public class PopupConfig {
    public boolean visible;
    /**
     * Values above 2 mean the large spinner when passed to LoadingPopups.
     */
    public int style;
    public String foregroundColor;
    public String backgroundColor;
}
