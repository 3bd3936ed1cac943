/* Stand-in for the report server's web resource producer, told when its resources are injected again. */
package com.fr.stable.bridge.event;

public interface StableFactoryProducer {
    void reInject(StableFactoryResourceType resourceType);
}
