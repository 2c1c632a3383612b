package com.intuit.mobile.analytics.datacapture;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the analytics SDK's event: a name, its properties and a sequence number given in
 * the order the events were made.
 */
public class Event {
    private static final AtomicLong sequence = new AtomicLong();

    private final String name;
    private final Map<String, String> properties;
    private final long sequenceId = sequence.incrementAndGet();

    public Event(String name, Map<String, String> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public long getSequenceId() {
        return sequenceId;
    }
}
