/* Stand-in for the report server's lazy job error. */
package com.fr.data.load;

public class LazyExecutionException extends Exception {
}
