// Stand-in of the mobile-keys SDK (not served by any registry): written from its callers in this tree.
package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/** The names of the status events that may be reported (read from JSON). */
public class EventThrottle {

    private final Set<String> events;

    public EventThrottle(Set<String> events) {
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}
