// Stand-in for the host's event framework: the event publisher.
package com.atlassian.event.api;

public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
