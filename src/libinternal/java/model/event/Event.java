/*
 * Immutable pair of a payload object and a c_2 priority, with value equality that requires both
 * fields to be equal.
 */
package model.event;

import model.event.c_2;

public final class Event {
    public final Object payload;
    public final c_2 priority;

    public Event(Object payload, c_2 priority) {
        this.payload = payload;
        this.priority = priority;
    }

    @Override
    public final boolean equals(Object o) {
        if (o != this) {
            if (o instanceof Event) {
                Event other = (Event) o;
                if (payload.equals(other.payload) && priority.equals(other.priority)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the payload hash and the priority hash with int multiplication that wraps on
        // overflow; equal payload and priority always give the same result, which keeps hashCode
        // consistent with equals.
        int h = (1000003 * 1000003 ^ payload.hashCode()) * 1000003;
        return (priority.hashCode() ^ h) * -721379959;
    }

    @Override
    public final String toString() {
        return "Event{code=null, payload=" + payload + ", priority=" + priority + ", productData=null, eventContext=null}";
    }
}
