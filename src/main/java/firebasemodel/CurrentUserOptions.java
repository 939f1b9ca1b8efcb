/*
 * A parameter model read from page JSON that holds one includeIdToken flag.
 */
package firebasemodel;

import com.lt.plugin.IPluginModel;

public class CurrentUserOptions implements IPluginModel {
    public boolean includeIdToken;
}
