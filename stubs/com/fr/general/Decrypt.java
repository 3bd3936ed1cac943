/*
 * Stand-in for the report server's decryption of what its web client encrypts. The client that
 * encrypts is not in the project, so nothing is decoded: the text comes back as it is.
 */
package com.fr.general;

public class Decrypt {

    public static String decrypt(String text) {
        return text;
    }
}
