/* Stand-in for the report server's kinds of web resource that may be injected again. */
package com.fr.stable.bridge.event;

public enum StableFactoryResourceType {
    TYPE_JS, TYPE_CSS
}
