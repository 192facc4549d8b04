/*
 * Filters an issue's workflow transitions by a category string. "both" keeps every action.
 * "worklogOnly" keeps the actions whose worklog-aware meta attribute reads true, and
 * "noWorklogOnly" keeps all the others. The parent is asked for actions only, never for
 * operations, and this class supplies the isAvailable filter the parent applies to each action.
 */
package fr.garbelia.myaatm.rest.issue;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.timesheet.TimesheetActionsAwareWorklog;

import java.util.Map;

public class TimesheetActionsAwareWorklogResource extends IssueActionsAndOrOperationsResource
{
    public static String WORKLOG_ONLY = "worklogOnly";
    public static String NO_WORKLOG_ONLY = "noWorklogOnly";
    public static String BOTH = "both";

    private String actionCategory;

    public TimesheetActionsAwareWorklogResource(JiraAuthenticationContext _authContext,
        final ResourcesHelper _resourcesHelper, IssueManager _issueManager,
        I18nHelper.BeanFactory _i18nBeanFactory, WorkflowManager _workflowManager,
        String _issueIdOrKey, final SimpleLinkManager _simpleLinkManager, String _actionCategory)
    {
        // The flags true, false ask the parent for workflow actions only.
        super(_authContext, _resourcesHelper, _issueManager, _i18nBeanFactory, _workflowManager, _issueIdOrKey,
            _simpleLinkManager, true, false);

        this.actionCategory = _actionCategory;
    }

    @Override
    protected boolean isAvailable(ActionDescriptor _actionDescriptor)
    {
        boolean isAvailable = true;

        // Any category outside the three constants also keeps every action, because isAvailable
        // starts as true. A null category throws NullPointerException here.
        if (actionCategory.equals(BOTH))
        {
            // Do nothing, everything available
            isAvailable = true;
        }
        else if (actionCategory.equals(WORKLOG_ONLY))
        {
            isAvailable = isWorklogAvailable(_actionDescriptor);
        }
        else if (actionCategory.equals(NO_WORKLOG_ONLY))
        {
            isAvailable = !isWorklogAvailable(_actionDescriptor);
        }

        return isAvailable;
    }

    protected boolean isWorklogAvailable(ActionDescriptor _actionDescriptor)
    {
        // A raw Map, so the attribute value is cast to String on the way out.
        Map metaAttributes = _actionDescriptor.getMetaAttributes();
        String isAvailable = null;
        if (metaAttributes != null)
        {
            isAvailable = (String) metaAttributes.get(TimesheetActionsAwareWorklog.META_ATTR_WORKLOG_AWARE);
        }

        // Boolean.valueOf ignores case and treats null or any other text as false, so a missing
        // attribute or meta map counts as not worklog-aware. For example, "TRUE" gives true and
        // "yes" gives false.
        return Boolean.valueOf(isAvailable);
    }
}
