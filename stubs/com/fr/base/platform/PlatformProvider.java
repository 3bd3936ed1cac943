/* Stand-in for the report server's platform provider: the module that the server asks to log users in. */
package com.fr.base.platform;

import com.fr.privilege.authentication.AuthenticationResult;
import com.fr.privilege.authentication.CommonAuthentication;

public interface PlatformProvider {

    /** The name the provider is marked with in StableFactory. */
    String MARK_STRING = "PlatformProvider";

    AuthenticationResult doAuthenticate(CommonAuthentication commonAuth) throws Exception;
}
