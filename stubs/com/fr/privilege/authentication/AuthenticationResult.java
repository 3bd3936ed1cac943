/* Stand-in for the report server's login result: what a PlatformProvider answers to a login. */
package com.fr.privilege.authentication;

public interface AuthenticationResult {

    boolean isSuccess();
}
