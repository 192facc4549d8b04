/*
 * Workflow post-function that reads only the issue from the transient variables and passes it to
 * the timesheet service's setAllToReviewToValidate; unlike the id-based functions, it takes no
 * worklog list. OSWorkflow creates it from the class name that makeDescriptor stores, and the
 * no-argument constructor fetches the service. A TimesheetException is logged and rethrown as a
 * WorkflowException, while other exceptions escape unchanged.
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

import java.util.Map;

public class SubmitReviewedWorklogsFunction implements FunctionProvider {
    private static final String FQCN = SubmitReviewedWorklogsFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final TimesheetService timesheetService;

    public SubmitReviewedWorklogsFunction() {
        // Fetched from the OSGi component registry because nothing is passed to this no-argument
        // constructor.
        this.timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        try {
            // The transient issue must be an IssueImpl; otherwise the cast throws a
            // ClassCastException, which the catch below does not handle.
            final Issue issue = (Issue) (IssueImpl) transientVars.get("issue");
            // The call is scoped by the issue alone, so worklogIds in the transient variables is
            // ignored even when it is present.
            timesheetService.setAllToReviewToValidate(issue);
        } catch (TimesheetException e) {
            log.error("SubmitTimesheetFunction failed ...", e);
            throw new WorkflowException(e);
        }
    }

    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType) {

        final DescriptorFactory factory = DescriptorFactory.getFactory();
        final FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        // Storing the class name under class.name with type class is what lets OSWorkflow
        // instantiate this provider when the transition fires.
        descriptor.getArgs().put("class.name", SubmitReviewedWorklogsFunction.class.getName());

        return descriptor;
    }
}
