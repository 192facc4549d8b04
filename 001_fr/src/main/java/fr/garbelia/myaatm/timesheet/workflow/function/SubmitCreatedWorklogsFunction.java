/*
 * Workflow post-function that passes the transitioning issue and the worklog ids from the
 * transient variables to the timesheet service's setNotValidatedToValidate. OSWorkflow creates it
 * from the class name that makeDescriptor records, and the no-argument constructor fetches the
 * service before execute runs. Only a TimesheetException is caught; it is logged and wrapped in a
 * WorkflowException so the engine sees the failure through the exception that execute declares.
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

public class SubmitCreatedWorklogsFunction implements FunctionProvider {
    private static final String FQCN = SubmitCreatedWorklogsFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final TimesheetService timesheetService;

    public SubmitCreatedWorklogsFunction() {
        // Fetched from the OSGi component registry because the constructor takes no parameters
        // through which it could be injected.
        this.timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        try {
            // A value that is not an IssueImpl fails this cast with a ClassCastException, which is
            // not caught here.
            final Issue issue = (Issue) (IssueImpl) transientVars.get("issue");
            // No check is made on the list; when the caller omits worklogIds, null is handed to
            // the service.
            final List worklogIds = (List) transientVars.get("worklogIds");
            timesheetService.setNotValidatedToValidate(issue, worklogIds);
        } catch (TimesheetException e) {
            log.error("SubmitTimesheetFunction failed ...", e);
            throw new WorkflowException(e);
        }
    }

    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType) {

        final DescriptorFactory factory = DescriptorFactory.getFactory();
        final FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        // Records this class's name under class.name, the arg a class-type descriptor uses to
        // locate its provider.
        descriptor.getArgs().put("class.name", SubmitCreatedWorklogsFunction.class.getName());

        return descriptor;
    }
}
