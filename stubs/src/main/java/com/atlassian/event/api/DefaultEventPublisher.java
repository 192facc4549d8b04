// Stand-in for the host's event framework: hands each event, synchronously, to the registered
// listeners' @EventListener methods whose one parameter accepts it.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultEventPublisher implements EventPublisher
{
    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    public void publish(Object event)
    {
        for (Object listener : listeners)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (InvocationTargetException e)
                    {
                        // A listener's exception reaches publish's caller, wrapped; the host's
                        // publisher logs it and goes on to the other listeners.
                        throw new RuntimeException(e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public void register(Object listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void unregister(Object listener)
    {
        listeners.remove(listener);
    }
}
