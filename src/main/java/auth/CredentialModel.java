/*
 * Public-field settings models: an auto-select flag plus per-provider configs, each with its own
 * enabled switch.
 */
package auth;

import com.lt.plugin.IPluginModel;

public class CredentialModel implements IPluginModel {

    public boolean autoSelect;
    public ProviderConfig password;
    public GoogleProviderConfig googleId;

    public static class ProviderConfig implements IPluginModel {
        public boolean enabled;
    }

    /**
     * Inherits enabled, so Google sign-in is toggled like password.
     */
    public static class GoogleProviderConfig extends ProviderConfig {
        public String serverClientId; 
        public String nonce;
        public boolean filterByAuthorizedAccounts;
    }
}
