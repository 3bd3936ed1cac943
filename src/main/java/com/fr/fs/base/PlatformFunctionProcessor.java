/*
 * Holds the name of the authority-control usage function.
 */
package com.fr.fs.base;

/**
 * 平台中记录使用情况的功能
 */
public interface PlatformFunctionProcessor {
    String AUTHORITY_CONTROL = "AuthorityControl";
}
