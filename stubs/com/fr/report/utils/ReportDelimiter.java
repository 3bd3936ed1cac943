/* Stand-in for the report server's delimiters: the value that names a privilege unit (a role kind and an id) to the designer. */
package com.fr.report.utils;

public class ReportDelimiter {

    /** The role kind and the id joined, e.g. kind 2 and id "5" give "2_5". */
    public static String getUserAndRoleString(int type, String id) {
        return type + "_" + id;
    }
}
