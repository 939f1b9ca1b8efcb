/*
 * A parameter model read from page JSON: an event name and its values.
 */
package b6;

import com.lt.plugin.IPluginModel;

import java.util.Map;

public class EventRequest implements IPluginModel {
    public String name;
    public Map<String, Object> values;
}
