// Replacement of the Getui push SDK (not served by any package registry): a push tag.
package com.igexin.sdk;

public class Tag {
    String name;

    public void setName(String name) {
        this.name = name;
    }
}
