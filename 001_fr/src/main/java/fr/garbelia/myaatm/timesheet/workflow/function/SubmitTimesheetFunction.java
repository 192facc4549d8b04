/*
 * Workflow post-function that passes only the transitioning issue to the timesheet service's
 * setAllNotValidatedToValidate; it reads no worklog ids. OSWorkflow creates it from the class name
 * that makeDescriptor records, and the no-argument constructor fetches the service. A
 * TimesheetException is logged and wrapped in a WorkflowException; other exceptions propagate as
 * they are.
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

public class SubmitTimesheetFunction implements FunctionProvider {
    private static final String FQCN = SubmitTimesheetFunction.class.getName();
    private static final Logger log = Logger.getLogger(FQCN);

    protected final TimesheetService timesheetService;

    public SubmitTimesheetFunction() {
        // Taken from the OSGi component registry, since a constructor without parameters cannot
        // receive the service by injection.
        this.timesheetService = ComponentAccessor.getOSGiComponentInstanceOfType(TimesheetService.class);
    }

    @Override
    public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
        try {
            // This cast requires an IssueImpl; any other value throws a ClassCastException, which
            // the catch below does not handle.
            final Issue issue = (Issue) (IssueImpl) transientVars.get("issue");
            // Only the issue bounds the update, so every matching worklog on that issue is covered
            // rather than a chosen subset.
            timesheetService.setAllNotValidatedToValidate(issue);
        } catch (TimesheetException e) {
            log.error("SubmitTimesheetFunction failed ...", e);
            throw new WorkflowException(e);
        }
    }

    public static FunctionDescriptor makeDescriptor(String fieldName, String fieldValue, String fieldType) {

        final DescriptorFactory factory = DescriptorFactory.getFactory();
        final FunctionDescriptor descriptor = factory.createFunctionDescriptor();

        descriptor.setType("class");
        // The class.name arg names this provider so that a class-type descriptor resolves to it at
        // run time.
        descriptor.getArgs().put("class.name", SubmitTimesheetFunction.class.getName());

        return descriptor;
    }
}
