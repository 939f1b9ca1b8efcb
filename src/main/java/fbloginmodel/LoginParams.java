/*
 * A parameter model read from page JSON that holds a list of requested permissions.
 */
package fbloginmodel;

import com.lt.plugin.IPluginModel;

import java.util.List;

public class LoginParams implements IPluginModel {
    public List<String> permissions;
}
