package fr.garbelia.jira.alkpf.factory.notifications;

import java.util.List;

/**
 * Entries of a model's notification scheme: the events (by name) sent to each parameter of a
 * notification type ("Project_Role" and role names...).
 */
public class NotificationSchemeEntitiesDescriptor {

    private final String type;
    /**
     * Role parameters are names, turned into role ids when the scheme is created. Null gives one
     * entry with no parameter for each event.
     */
    private final List<String> parameters;
    private final List<String> eventNames;

    public NotificationSchemeEntitiesDescriptor(String _type, List<String> _parameters, List<String> _eventNames) {
        this.type = _type;
        this.parameters = _parameters;
        this.eventNames = _eventNames;
    }

    public String getType() {
        return type;
    }

    public List<String> getParameters() {
        return parameters;
    }

    public List<String> getEventNames() {
        return eventNames;
    }
}
