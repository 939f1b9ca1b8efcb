/*
 * A parameter model read from page JSON that holds one user id.
 */
package b6;

import com.lt.plugin.IPluginModel;

public class UserIdRequest implements IPluginModel {
    public String userId;
}
