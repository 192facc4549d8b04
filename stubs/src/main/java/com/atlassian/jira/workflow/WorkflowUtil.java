// Stand-in for the host (Jira): the name and description of a transition, from its meta
// attributes (translated by "jira.i18n.title" / "jira.i18n.description", else its name and
// "jira.description").
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;

import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Map;

public class WorkflowUtil
{
    public static String getWorkflowTransitionDisplayName(ActionDescriptor descriptor)
    {
        return descriptor == null ? null : translated(descriptor.getMetaAttributes(), "jira.i18n.title", descriptor.getName());
    }

    public static String getWorkflowTransitionDescription(ActionDescriptor descriptor)
    {
        return descriptor == null ? null
                : translated(descriptor.getMetaAttributes(), "jira.i18n.description", (String) descriptor.getMetaAttributes().get("jira.description"));
    }

    private static String translated(Map<?, ?> metaAttributes, String keyAttribute, String otherwise)
    {
        String key = (String) metaAttributes.get(keyAttribute);
        String text = key == null ? null : ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(key);
        return text == null || text.trim().isEmpty() || text.equals(key) ? otherwise : text;
    }
}
