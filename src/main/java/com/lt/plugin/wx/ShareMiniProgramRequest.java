/*
 * An empty class with no fields, methods or supertype.
 */
package com.lt.plugin.wx;

public class ShareMiniProgramRequest {
}
