package com.fr.schedule;

/**
 * The schedule's cache file processor, registered as the server's CacheFileProcessor class. The
 * server makes and calls it; the project calls none of its members.
 */
public class ScheduleCacheFileProcessor {
}
