/*
 * A parameter model read from page JSON: a property name with its value.
 */
package b6;

import com.lt.plugin.IPluginModel;

public class UserPropertyRequest implements IPluginModel {
    public String name;
    public String value;
}
