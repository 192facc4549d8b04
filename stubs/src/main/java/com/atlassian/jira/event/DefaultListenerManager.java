// Stand-in for the host (Jira): the listener manager: on refresh it creates one listener of each ListenerConfig row
// (class loaded from the host or the plug-in; one that can't be is left out, as the host logs it)
// and hands it the issue events published from then on.
package com.atlassian.jira.event;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.AbstractIssueEventListener;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.plugin.ComponentClassManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ofbiz.core.entity.GenericValue;

public class DefaultListenerManager implements ListenerManager
{
    private final OfBizDelegator ofBizDelegator;
    private final ComponentClassManager componentClassManager;
    private final Map<String, JiraListener> listeners = new ConcurrentHashMap<String, JiraListener>();

    public DefaultListenerManager(OfBizDelegator ofBizDelegator, EventPublisher eventPublisher, ComponentClassManager componentClassManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.componentClassManager = componentClassManager;
        eventPublisher.register(this);
    }

    public synchronized void refresh()
    {
        List<GenericValue> configs = ofBizDelegator.findAll("ListenerConfig", null);
        listeners.keySet().retainAll(configs.stream().map(config -> config.getString("clazz")).collect(java.util.stream.Collectors.toSet()));
        for (GenericValue config : configs)
        {
            String clazz = config.getString("clazz");
            try
            {
                if (!listeners.containsKey(clazz))
                {
                    // The row's params are not passed in this stub; Jira calls init with them.
                    listeners.put(clazz, (JiraListener) componentClassManager.loadClass(clazz).getDeclaredConstructor().newInstance());
                }
            }
            catch (ReflectiveOperationException | ClassCastException e)
            {
                System.err.println("The listener " + clazz + " can't be created: " + e);
            }
        }
    }

    @EventListener
    public void onIssueEvent(IssueEvent event)
    {
        for (JiraListener listener : listeners.values())
        {
            if (listener instanceof AbstractIssueEventListener)
            {
                ((AbstractIssueEventListener) listener).workflowEvent(event);
            }
        }
    }
}
