/* Stand-in for the report server's product constants: only the members this module reads. */
package com.fr.stable;

public class ProductConstants {
    public static final String RELEASE_VERSION = "8.0";
    public static final String BUSINESS_EMAIL = "";
    public static final String REGISTER_URL = "";
}
