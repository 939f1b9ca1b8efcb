/*
 * Declares a callback that receives a single value through call.
 */
package pluginapi;

public interface Callback<T> {
    void call(T value);
}
