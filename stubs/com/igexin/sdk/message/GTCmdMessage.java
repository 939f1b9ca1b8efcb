// Replacement of the Getui push SDK (not served by any package registry): a command receipt.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
