/*
 * Share parameters that add a quote text to the common fields.
 */
package fbsharemodel;

public class LinkShareParams extends ShareParams {
    public String quote;
}
