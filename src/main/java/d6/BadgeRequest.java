/*
 * A parameter model read from page JSON that holds one badge number.
 */
package d6;

import com.lt.plugin.IPluginModel;

public class BadgeRequest implements IPluginModel {
    public int badge;
}
