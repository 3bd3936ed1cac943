/* Stand-in for the report server's data access error raised when a row would repeat a unique column group. */
package com.fr.data.dao;

public class UniqueViolationException extends DAOException {

    public UniqueViolationException(String message) {
        super(message);
    }
}
