/*
 * Workflow post-function that passes the transitioning issue and a caller-supplied list of worklog
 * ids to the timesheet service's setToValidateToReview. OSWorkflow creates it from the class name
 * that makeDescriptor stores, the no-argument constructor fetches the service, and execute reads
 * both inputs from the transient variables. A TimesheetException is logged and rethrown as a
 * WorkflowException; other exceptions pass through unwrapped.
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

public class RequestWorklogsReviewFunction implements FunctionProvider {
    private static final String FQCN = RequestWorklogsReviewFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final TimesheetService timesheetService;

    public RequestWorklogsReviewFunction() {
        // Taken from the OSGi component registry because the constructor has no parameters to
        // inject it; it is kept for the object's life.
        this.timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        try {
            // The value must be an IssueImpl, or the cast throws a ClassCastException that the
            // catch below does not handle.
            final Issue issue = (Issue) (IssueImpl) transientVars.get("issue");
            // Whatever starts the transition must set worklogIds; the value is passed on
            // unchecked, so a missing entry reaches the service as null.
            final List worklogIds = (List) transientVars.get("worklogIds");
            timesheetService.setToValidateToReview(issue, worklogIds);
        } catch (TimesheetException e) {
            log.error("SubmitTimesheetFunction failed ...", e);
            throw new WorkflowException(e);
        }
    }

    /**
     * Creates a class-type descriptor whose class.name arg names this class, which tells
     * OSWorkflow which provider to instantiate for the transition.
     */
    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType) {

        final DescriptorFactory factory = DescriptorFactory.getFactory();
        final FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        descriptor.getArgs().put("class.name", RequestWorklogsReviewFunction.class.getName());

        return descriptor;
    }
}
