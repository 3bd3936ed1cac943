/* Stand-in for the report server's kind of session work: plain use, or a transfer that keeps the given ids. */
package com.fr.data.dao;

public enum DatabaseAction {
    NORMAL, TRANSFER
}
