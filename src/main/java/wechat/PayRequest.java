/*
 * Declares an empty class with no fields or methods.
 */
package wechat;

public class PayRequest {
}
