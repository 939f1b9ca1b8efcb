/*
 * Declares a callback that takes two values, one of each type.
 */
package pluginapi;

public interface BiCallback<A, B> {
    void call(A first, B second);
}
