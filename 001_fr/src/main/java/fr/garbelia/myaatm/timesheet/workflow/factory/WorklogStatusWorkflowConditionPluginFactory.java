/*
 * Workflow condition factory that fills the condition's configuration screens and stores the
 * chosen worklog status. The input screen gets a map of every known worklog status, the view
 * screen gets the status saved in the condition descriptor's args, and the edit screen gets both.
 * When the form is saved, only the worklogStatus entry becomes a descriptor parameter, and view
 * and edit read that same key back.
 */
package fr.garbelia.myaatm.timesheet.workflow.factory;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.google.common.collect.Lists;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.myaatm.timesheet.TimesheetConstants;

import java.util.HashMap;
import java.util.Map;

public class WorklogStatusWorkflowConditionPluginFactory extends AbstractWorkflowPluginFactory
        implements WorkflowPluginConditionFactory {

    /**
     * Velocity key for the map of choices; it differs from the worklogStatus key, which holds the
     * single selected value.
     */
    public static final String WORKLOG_STATUSES = "worklogStatuses";

    public Map<String, ?> getDescriptorParams(Map<String, Object> _conditionParams) {
        // Only the worklogStatus form field is copied into the descriptor args; any other
        // submitted field is dropped.
        return extractMultipleParams(_conditionParams, Lists.newArrayList("worklogStatus"));
    }

    protected void getVelocityParamsForInput(Map<String, Object> _velocityParams) {
        _velocityParams.put(WORKLOG_STATUSES, getWorklogStatuses());
    }

    protected void getVelocityParamsForEdit(Map<String, Object> _velocityParams, AbstractDescriptor _descriptor) {
        assertConditionDescriptor(_descriptor);

        // Input runs before view so the edit form gets both the full list of choices and the saved
        // status to preselect.
        getVelocityParamsForInput(_velocityParams);
        getVelocityParamsForView(_velocityParams, _descriptor);
    }

    protected void getVelocityParamsForView(Map<String, Object> _velocityParams, AbstractDescriptor _descriptor) {
        assertConditionDescriptor(_descriptor);
        ConditionDescriptor conditionDescriptor = (ConditionDescriptor)_descriptor;

        // Read under the same key that getDescriptorParams stored; it is null when the descriptor
        // has no such arg.
        String worklogStatus = (String)conditionDescriptor.getArgs().get("worklogStatus");
        _velocityParams.put("worklogStatus", worklogStatus);
    }

    protected static void assertConditionDescriptor(AbstractDescriptor _descriptor) {
        // Gives a wrong descriptor type a clear IllegalArgumentException instead of a
        // ClassCastException at the cast that follows.
        if (!(_descriptor instanceof ConditionDescriptor)) {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
    }

    public static Map<String, String> getWorklogStatuses() {
        // Each status maps to itself, so the template can use one string as both option value and
        // label. A new HashMap is built on every call, so iteration order is not kept, and a
        // repeated constant yields only one entry.
        Map<String, String> worklogStatuses = new HashMap<>();
        for (String worklogStatus : TimesheetConstants.worklogStatuses) {
            worklogStatuses.put(worklogStatus, worklogStatus);
        }

        return worklogStatuses;
    }
}
