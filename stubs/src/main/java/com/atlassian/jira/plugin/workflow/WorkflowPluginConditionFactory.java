// Stand-in for the host (Jira): the factory of a <workflow-condition> module.
package com.atlassian.jira.plugin.workflow;

public interface WorkflowPluginConditionFactory extends WorkflowPluginFactory
{
}
