/* Stand-in for the report server's re-injection events: producers subscribed by resource type. */
package com.fr.stable.bridge.event;

import java.util.HashMap;
import java.util.Map;

public class StableFactoryMessageTransponder {
    private static final StableFactoryMessageTransponder INSTANCE = new StableFactoryMessageTransponder();
    private final Map<StableFactoryProducer, StableFactoryResourceType[]> producers = new HashMap<StableFactoryProducer, StableFactoryResourceType[]>();

    public static StableFactoryMessageTransponder getInstance() {
        return INSTANCE;
    }

    public synchronized void addProducer(StableFactoryProducer producer, StableFactoryResourceType[] types) {
        producers.put(producer, types);
    }

    public synchronized void removeProducer(StableFactoryProducer producer) {
        if (producer != null) {
            producers.remove(producer);
        }
    }
}
