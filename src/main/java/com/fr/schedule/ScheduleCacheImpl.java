package com.fr.schedule;

/**
 * The schedule's cache processor, registered as the server's CacheProcessor class. The server
 * makes and calls it; the project calls none of its members.
 */
public class ScheduleCacheImpl {
}
