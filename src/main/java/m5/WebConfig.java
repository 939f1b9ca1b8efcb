package m5;

import java.util.List;

/**
 * The app's web settings: start URL, user agent, loading style (ls), numbered flags and limits,
 * and the link rules.
 */
public class WebConfig {
    public String url;
    public String ua;
    public String uaExt;
    public int ls = 1;
    public List<Integer> flags;
    public List<Integer> limits;
    public PageConfig.Page page = new PageConfig.Page();

    public boolean hasFlag(int flag) {
        // Flags and limits count by membership only; a null list holds none.
        return flags != null && flags.contains(flag);
    }

    public boolean hasLimit(int limit) {
        return limits != null && limits.contains(limit);
    }
}
