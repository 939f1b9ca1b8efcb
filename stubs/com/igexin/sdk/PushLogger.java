// Replacement of the Getui push SDK (not served by any package registry): the debug logger type.
package com.igexin.sdk;

public interface PushLogger {
    void log(String message);
}
