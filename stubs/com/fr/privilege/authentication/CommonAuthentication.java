/* Stand-in for the report server's login credentials: a user name and a password. */
package com.fr.privilege.authentication;

public class CommonAuthentication {

    private final String userName;
    private final String password;

    public CommonAuthentication(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
