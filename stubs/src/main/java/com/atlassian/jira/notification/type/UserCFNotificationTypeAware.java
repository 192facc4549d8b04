// Stand-in for the host (Jira): marks the custom field types whose users can be notified ("User
// custom field value" in a notification scheme).
package com.atlassian.jira.notification.type;

public interface UserCFNotificationTypeAware
{
}
