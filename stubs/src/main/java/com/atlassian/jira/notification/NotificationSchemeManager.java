// Stand-in for the host (Jira): the notification schemes: their entries send an event type (entity type id) to a notification type (type, parameter); no mail is sent in the stand-in.
package com.atlassian.jira.notification;

import com.atlassian.jira.scheme.MemorySchemeManager;

public class NotificationSchemeManager extends MemorySchemeManager
{
}
