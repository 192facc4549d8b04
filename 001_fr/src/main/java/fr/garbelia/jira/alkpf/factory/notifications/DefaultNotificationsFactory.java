package fr.garbelia.jira.alkpf.factory.notifications;

import com.atlassian.jira.event.type.EventTypeManager;

/**
 * Sets up the event types of a model: an event type is added when none has its name.
 */
public class DefaultNotificationsFactory {

    private final EventTypeManager eventTypeManager;

    public DefaultNotificationsFactory(EventTypeManager _eventTypeManager) {
        this.eventTypeManager = _eventTypeManager;
    }

    /**
     * Adds the event type. Its mail template is named; the mapping of template names to the host's
     * template ids is none here, so the event type gets no template of its own.
     */
    public void addEventType(String _name, String _description, String _templateName) {
        // An existing event type of that name is left as it is, description included, so adding
        // again creates no duplicate.
        if (!eventTypeManager.isEventTypeExists(_name)) {
            eventTypeManager.addEventType(_name, _description, null);
        }
    }
}
