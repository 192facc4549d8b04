/*
 * Workflow post-function that passes the transitioning issue and a caller-supplied list of worklog
 * ids to the timesheet service's setReviewedValidated. OSWorkflow creates it from the class name
 * that makeDescriptor stores, the no-argument constructor fetches the service, and execute reads
 * both inputs from the transient variables. Only a TimesheetException is caught; it is logged and
 * wrapped in a WorkflowException for the engine.
 */
package fr.garbelia.myaatm.timesheet.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueImpl;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.FunctionDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.List;
import java.util.Map;

public class ValidateWorklogsFunction implements FunctionProvider {
    private static final String FQCN = ValidateWorklogsFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final TimesheetService timesheetService;

    public ValidateWorklogsFunction() {
        // Fetched from the OSGi component registry because this no-argument constructor has no way
        // to receive the service by injection.
        this.timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        try {
            // The value must be an IssueImpl; any other type throws a ClassCastException here,
            // outside what the catch handles.
            final Issue issue = (Issue) (IssueImpl) transientVars.get("issue");
            // The worklogIds entry has to be put in the transient variables by the code that
            // triggers the transition; if it is absent, null is passed on.
            final List worklogIds = (List) transientVars.get("worklogIds");
            timesheetService.setReviewedValidated(issue, worklogIds);
        } catch (TimesheetException e) {
            log.error("SubmitTimesheetFunction failed ...", e);
            throw new WorkflowException(e);
        }
    }

    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType) {

        final DescriptorFactory factory = DescriptorFactory.getFactory();
        final FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        // Naming this class under class.name makes the class-type descriptor resolve to this
        // provider when the transition runs.
        descriptor.getArgs().put("class.name", ValidateWorklogsFunction.class.getName());

        return descriptor;
    }
}
