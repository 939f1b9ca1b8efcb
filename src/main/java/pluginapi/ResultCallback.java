/*
 * Declares a callback that receives one result of type T.
 */
package pluginapi;

public interface ResultCallback<T> {
    void onResult(T result);
}
