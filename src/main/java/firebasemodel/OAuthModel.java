package firebasemodel;

import com.lt.plugin.IPluginModel;

import java.util.List;
import java.util.Map;

public class OAuthModel implements IPluginModel {
    public String provider;
    /**
     * Extra parameters that go to the provider with the sign-in request.
     */
    public Map<String, String> customParameters;
    public List<String> scopes;
    /**
     * "link" links the provider to the signed-in user; anything else signs in.
     */
    public String want;
}
