/*
 * Workflow condition factory whose only shown code forwards Jira's field manager and custom field
 * manager to the shared reached-date condition factory base.
 */
package fr.garbelia.myaatm.timesheet.workflow.factory;

import com.garbelia.jira.workflow.factory.AbstractWorkflowReachedDateConditionPluginFactory;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;

public class WorkflowReachedDateConditionPluginFactory extends AbstractWorkflowReachedDateConditionPluginFactory implements WorkflowPluginConditionFactory {

    public WorkflowReachedDateConditionPluginFactory(FieldManager _fieldManager, CustomFieldManager _customFieldManager) {
        super(_fieldManager, _customFieldManager);
    }
}
