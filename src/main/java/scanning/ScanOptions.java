/*
 * Declares an empty class with no fields or methods.
 */
package scanning;

public class ScanOptions {
}
