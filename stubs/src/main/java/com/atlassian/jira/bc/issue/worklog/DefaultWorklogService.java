// Stand-in for the host (Jira): the worklog service. It checks the project permissions of the
// user (WORK_ON_ISSUES to log, EDIT_OWN/ALL_WORKLOGS, DELETE_OWN/ALL_WORKLOGS, BROWSE_PROJECTS and
// the worklog's group or role to see one), the values (a time spent above zero, a start date, a
// group or role the user is in), and works out the issue's new remaining estimate. Issues are
// always editable here (the stand-in has no workflow step properties).
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.visibility.GroupVisibility;
import com.atlassian.jira.bc.issue.visibility.RoleVisibility;
import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.InvalidDurationException;
import com.atlassian.jira.util.JiraDurationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DefaultWorklogService implements WorklogService
{
    protected final WorklogManager worklogManager;
    protected final PermissionManager permissionManager;
    protected final ProjectRoleManager projectRoleManager;
    protected final GroupManager groupManager;
    protected final TimeTrackingConfiguration timeTrackingConfiguration;
    protected final JiraDurationUtils jiraDurationUtils;

    public DefaultWorklogService(WorklogManager worklogManager, PermissionManager permissionManager, ProjectRoleManager projectRoleManager,
            GroupManager groupManager, TimeTrackingConfiguration timeTrackingConfiguration, JiraDurationUtils jiraDurationUtils)
    {
        this.worklogManager = worklogManager;
        this.permissionManager = permissionManager;
        this.projectRoleManager = projectRoleManager;
        this.groupManager = groupManager;
        this.timeTrackingConfiguration = timeTrackingConfiguration;
        this.jiraDurationUtils = jiraDurationUtils;
    }

    public WorklogResult validateCreate(JiraServiceContext context, WorklogInputParameters params)
    {
        Worklog worklog = validateCreateParams(context, params);
        return worklog == null ? null : WorklogResultFactory.create(worklog, params.isEditableCheckRequired());
    }

    public WorklogNewEstimateResult validateCreateWithNewEstimate(JiraServiceContext context, WorklogNewEstimateInputParameters params)
    {
        Long newEstimate = parseEstimate(context, params.getNewEstimate(), prefix(params) + "newEstimate");
        Worklog worklog = validateCreateParams(context, params);
        return worklog == null || newEstimate == null ? null
                : WorklogResultFactory.createNewEstimate(worklog, newEstimate, params.isEditableCheckRequired());
    }

    public WorklogAdjustmentAmountResult validateCreateWithManuallyAdjustedEstimate(JiraServiceContext context,
            WorklogAdjustmentAmountInputParameters params)
    {
        Long adjustmentAmount = parseEstimate(context, params.getAdjustmentAmount(), prefix(params) + "adjustmentAmount");
        Worklog worklog = validateCreateParams(context, params);
        return worklog == null || adjustmentAmount == null ? null
                : WorklogResultFactory.createAdjustmentAmount(worklog, adjustmentAmount, params.isEditableCheckRequired());
    }

    public Worklog createAndAutoAdjustRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        Long estimate = result == null ? null : result.getWorklog().getIssue().getEstimate();
        return create(context, result, estimate == null ? null : Math.max(0, estimate - result.getWorklog().getTimeSpent()), dispatchEvent);
    }

    public Worklog createAndRetainRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        return create(context, result, null, dispatchEvent);
    }

    public Worklog createWithNewRemainingEstimate(JiraServiceContext context, WorklogNewEstimateResult result, boolean dispatchEvent)
    {
        return create(context, result, result == null ? null : result.getNewEstimate(), dispatchEvent);
    }

    public Worklog createWithManuallyAdjustedEstimate(JiraServiceContext context, WorklogAdjustmentAmountResult result, boolean dispatchEvent)
    {
        Long estimate = result == null ? null : result.getWorklog().getIssue().getEstimate();
        return create(context, result, result == null ? null : Math.max(0, (estimate == null ? 0 : estimate) - result.getAdjustmentAmount()),
                dispatchEvent);
    }

    public WorklogResult validateUpdate(JiraServiceContext context, WorklogInputParameters params)
    {
        Worklog worklog = validateUpdateParams(context, params);
        return worklog == null ? null : WorklogResultFactory.create(worklog, params.isEditableCheckRequired());
    }

    public WorklogNewEstimateResult validateUpdateWithNewEstimate(JiraServiceContext context, WorklogNewEstimateInputParameters params)
    {
        Long newEstimate = parseEstimate(context, params.getNewEstimate(), prefix(params) + "newEstimate");
        Worklog worklog = validateUpdateParams(context, params);
        return worklog == null || newEstimate == null ? null
                : WorklogResultFactory.createNewEstimate(worklog, newEstimate, params.isEditableCheckRequired());
    }

    public Worklog updateAndAutoAdjustRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        Long newEstimate = null;
        if (result != null && result.getWorklog().getIssue().getEstimate() != null)
        {
            Worklog original = worklogManager.getById(result.getWorklog().getId());
            long change = result.getWorklog().getTimeSpent() - (original == null ? 0 : original.getTimeSpent());
            newEstimate = Math.max(0, result.getWorklog().getIssue().getEstimate() - change);
        }
        return update(context, result, newEstimate, dispatchEvent);
    }

    public Worklog updateAndRetainRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        return update(context, result, null, dispatchEvent);
    }

    public Worklog updateWithNewRemainingEstimate(JiraServiceContext context, WorklogNewEstimateResult result, boolean dispatchEvent)
    {
        return update(context, result, result == null ? null : result.getNewEstimate(), dispatchEvent);
    }

    public WorklogResult validateDelete(JiraServiceContext context, Long worklogId)
    {
        Worklog worklog = validateDeleteParams(context, worklogId);
        return worklog == null ? null : WorklogResultFactory.create(worklog, true);
    }

    public WorklogNewEstimateResult validateDeleteWithNewEstimate(JiraServiceContext context, Long worklogId, String newEstimate)
    {
        Long estimate = parseEstimate(context, newEstimate, "newEstimate");
        Worklog worklog = validateDeleteParams(context, worklogId);
        return worklog == null || estimate == null ? null : WorklogResultFactory.createNewEstimate(worklog, estimate, true);
    }

    public WorklogAdjustmentAmountResult validateDeleteWithManuallyAdjustedEstimate(JiraServiceContext context, Long worklogId,
            String adjustmentAmount)
    {
        Long amount = parseEstimate(context, adjustmentAmount, "adjustmentAmount");
        Worklog worklog = validateDeleteParams(context, worklogId);
        return worklog == null || amount == null ? null : WorklogResultFactory.createAdjustmentAmount(worklog, amount, true);
    }

    public boolean deleteAndAutoAdjustRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        Long estimate = result == null ? null : result.getWorklog().getIssue().getEstimate();
        return delete(context, result, result == null ? null : (estimate == null ? 0 : estimate) + result.getWorklog().getTimeSpent(), dispatchEvent);
    }

    public boolean deleteAndRetainRemainingEstimate(JiraServiceContext context, WorklogResult result, boolean dispatchEvent)
    {
        return delete(context, result, null, dispatchEvent);
    }

    public boolean deleteWithNewRemainingEstimate(JiraServiceContext context, WorklogNewEstimateResult result, boolean dispatchEvent)
    {
        return delete(context, result, result == null ? null : result.getNewEstimate(), dispatchEvent);
    }

    public boolean deleteWithManuallyAdjustedEstimate(JiraServiceContext context, WorklogAdjustmentAmountResult result, boolean dispatchEvent)
    {
        Long estimate = result == null ? null : result.getWorklog().getIssue().getEstimate();
        return delete(context, result, result == null ? null : (estimate == null ? 0 : estimate) + result.getAdjustmentAmount(), dispatchEvent);
    }

    public Worklog getById(JiraServiceContext context, Long id)
    {
        Worklog worklog = find(context, id);
        if (worklog == null)
        {
            return null;
        }
        if (!isVisible(context.getLoggedInApplicationUser(), worklog))
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.no.permission", "You may not see this worklog."));
            return null;
        }
        return worklog;
    }

    public List<Worklog> getByIssueVisibleToUser(JiraServiceContext context, Issue issue)
    {
        List<Worklog> visible = new ArrayList<Worklog>();
        for (Worklog worklog : worklogManager.getByIssue(issue))
        {
            if (isVisible(context.getLoggedInApplicationUser(), worklog))
            {
                visible.add(worklog);
            }
        }
        return visible;
    }

    public boolean isTimeTrackingEnabled()
    {
        return timeTrackingConfiguration.enabled();
    }

    /**
     * The isEditableCheckRequired argument is ignored in this stub. When it is true, Jira also
     * refuses to log work on an issue whose workflow step is not editable, and adds an error
     * saying so.
     */
    public boolean hasPermissionToCreate(JiraServiceContext context, Issue issue, boolean isEditableCheckRequired)
    {
        if (!isTimeTrackingEnabled())
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.timetracking.disabled", "Time tracking is disabled."));
            return false;
        }
        if (issue == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.issue.null", "No issue to log work on."));
            return false;
        }
        if (!has(ProjectPermissions.WORK_ON_ISSUES, issue, context.getLoggedInApplicationUser()))
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.no.permission",
                    "You do not have the permission to log work on this issue."));
            return false;
        }
        return true;
    }

    public boolean hasPermissionToUpdate(JiraServiceContext context, Worklog worklog)
    {
        return hasOwnOrAllPermission(context, worklog, ProjectPermissions.EDIT_OWN_WORKLOGS, ProjectPermissions.EDIT_ALL_WORKLOGS,
                text(context, "worklog.service.error.no.edit.permission", "You do not have the permission to edit this worklog."));
    }

    public boolean hasPermissionToDelete(JiraServiceContext context, Worklog worklog)
    {
        return hasOwnOrAllPermission(context, worklog, ProjectPermissions.DELETE_OWN_WORKLOGS, ProjectPermissions.DELETE_ALL_WORKLOGS,
                text(context, "worklog.service.error.no.delete.permission", "You do not have the permission to delete this worklog."));
    }

    /**
     * Checks the values of a worklog; puts an error in the context for each bad one and gives null,
     * or gives the worklog (not stored).
     */
    protected Worklog validateParamsAndCreateWorklog(JiraServiceContext context, Issue issue, ApplicationUser author, Visibility visibility,
            String timeSpent, Date startDate, Long worklogId, String comment, Date created, Date updated, ApplicationUser updateAuthor,
            String errorFieldPrefix)
    {
        String prefix = errorFieldPrefix == null ? "" : errorFieldPrefix;
        boolean valid = true;
        if (issue == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.issue.null", "No issue to log work on."));
            valid = false;
        }
        Long seconds = null;
        if (timeSpent == null || timeSpent.trim().isEmpty())
        {
            context.getErrorCollection().addError(prefix + "timeLogged", text(context, "worklog.service.error.timespent.required", "You must give the time spent."));
            valid = false;
        }
        else
        {
            try
            {
                seconds = jiraDurationUtils.parseDuration(timeSpent, context.getI18nBean().getLocale());
                if (seconds <= 0)
                {
                    context.getErrorCollection().addError(prefix + "timeLogged", text(context, "worklog.service.error.timespent.zero",
                            "The time spent must be more than zero."));
                    valid = false;
                }
            }
            catch (InvalidDurationException e)
            {
                context.getErrorCollection().addError(prefix + "timeLogged", text(context, "worklog.service.error.invalid.time.duration",
                        "Invalid time duration: " + timeSpent));
                valid = false;
            }
        }
        if (startDate == null)
        {
            context.getErrorCollection().addError(prefix + "startDate", text(context, "worklog.service.error.invalid.worklog.date",
                    "You must give a valid start date."));
            valid = false;
        }
        if (issue != null && !isVisibilityValid(context, issue, visibility, prefix))
        {
            valid = false;
        }
        if (!valid)
        {
            return null;
        }
        String groupLevel = visibility instanceof GroupVisibility ? ((GroupVisibility) visibility).getGroupLevel() : null;
        Long roleLevelId = visibility instanceof RoleVisibility ? ((RoleVisibility) visibility).getRoleLevelId() : null;
        return new WorklogImpl(worklogManager, issue, worklogId, author == null ? null : author.getKey(), comment, startDate, groupLevel,
                roleLevelId, seconds, updateAuthor == null ? null : updateAuthor.getKey(), created, updated);
    }

    private Worklog validateCreateParams(JiraServiceContext context, WorklogInputParameters params)
    {
        if (!hasPermissionToCreate(context, params.getIssue(), params.isEditableCheckRequired()))
        {
            return null;
        }
        return validateParamsAndCreateWorklog(context, params.getIssue(), context.getLoggedInApplicationUser(), params.getVisibility(),
                params.getTimeSpent(), params.getStartDate(), null, params.getComment(), null, null, null, params.getErrorFieldPrefix());
    }

    private Worklog validateUpdateParams(JiraServiceContext context, WorklogInputParameters params)
    {
        Worklog original = find(context, params.getWorklogId());
        if (original == null || !hasPermissionToUpdate(context, original))
        {
            return null;
        }
        return validateParamsAndCreateWorklog(context, original.getIssue(), original.getAuthorObject(), params.getVisibility(),
                params.getTimeSpent(), params.getStartDate(), original.getId(), params.getComment(), original.getCreated(), new Date(),
                context.getLoggedInApplicationUser(), params.getErrorFieldPrefix());
    }

    private Worklog validateDeleteParams(JiraServiceContext context, Long worklogId)
    {
        Worklog worklog = find(context, worklogId);
        return worklog != null && hasPermissionToDelete(context, worklog) ? worklog : null;
    }

    /** The stored worklog of the id; null, with an error in the context, if there is none. */
    private Worklog find(JiraServiceContext context, Long worklogId)
    {
        Worklog worklog = worklogManager.getById(worklogId);
        if (worklog == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.no.worklog.for.id", "No worklog of id " + worklogId + ".", String.valueOf(worklogId)));
        }
        return worklog;
    }

    private Worklog create(JiraServiceContext context, WorklogResult result, Long newEstimate, boolean dispatchEvent)
    {
        if (result == null || result.getWorklog() == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.worklog.null", "No checked worklog to create."));
            return null;
        }
        if (!hasPermissionToCreate(context, result.getWorklog().getIssue(), result.isEditableCheckRequired()))
        {
            return null;
        }
        return worklogManager.create(context.getLoggedInApplicationUser(), result.getWorklog(), newEstimate, dispatchEvent);
    }

    private Worklog update(JiraServiceContext context, WorklogResult result, Long newEstimate, boolean dispatchEvent)
    {
        if (result == null || result.getWorklog() == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.worklog.null", "No checked worklog to update."));
            return null;
        }
        Worklog original = worklogManager.getById(result.getWorklog().getId());
        if (original == null || !hasPermissionToUpdate(context, original))
        {
            return null;
        }
        return worklogManager.update(context.getLoggedInApplicationUser(), result.getWorklog(), newEstimate, dispatchEvent);
    }

    private boolean delete(JiraServiceContext context, WorklogResult result, Long newEstimate, boolean dispatchEvent)
    {
        if (result == null || result.getWorklog() == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.worklog.null", "No checked worklog to delete."));
            return false;
        }
        if (!hasPermissionToDelete(context, result.getWorklog()))
        {
            return false;
        }
        return worklogManager.delete(context.getLoggedInApplicationUser(), result.getWorklog(), newEstimate, dispatchEvent);
    }

    private boolean hasOwnOrAllPermission(JiraServiceContext context, Worklog worklog, ProjectPermissionKey own, ProjectPermissionKey all,
            String refusal)
    {
        if (!isTimeTrackingEnabled())
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.timetracking.disabled", "Time tracking is disabled."));
            return false;
        }
        if (worklog == null || worklog.getId() == null)
        {
            context.getErrorCollection().addErrorMessage(text(context, "worklog.service.error.worklog.null", "No stored worklog."));
            return false;
        }
        ApplicationUser user = context.getLoggedInApplicationUser();
        boolean isAuthor = user != null && Objects.equals(user.getKey(), worklog.getAuthorKey());
        boolean permitted = isVisible(user, worklog)
                && (has(all, worklog.getIssue(), user) || (isAuthor && has(own, worklog.getIssue(), user)));
        if (!permitted)
        {
            context.getErrorCollection().addErrorMessage(refusal);
        }
        return permitted;
    }

    /** Whether the user may browse the issue and is in the worklog's group or role. */
    protected boolean isVisible(ApplicationUser user, Worklog worklog)
    {
        if (!has(ProjectPermissions.BROWSE_PROJECTS, worklog.getIssue(), user))
        {
            return false;
        }
        if (worklog.getGroupLevel() != null && !groupManager.getGroupNamesForUser(user).contains(worklog.getGroupLevel()))
        {
            return false;
        }
        if (worklog.getRoleLevelId() != null)
        {
            ProjectRole role = projectRoleManager.getProjectRole(worklog.getRoleLevelId());
            return role != null && projectRoleManager.isUserInProjectRole(user, role, worklog.getIssue().getProjectObject());
        }
        return true;
    }

    private boolean isVisibilityValid(JiraServiceContext context, Issue issue, Visibility visibility, String prefix)
    {
        ApplicationUser user = context.getLoggedInApplicationUser();
        if (visibility instanceof GroupVisibility)
        {
            String group = ((GroupVisibility) visibility).getGroupLevel();
            if (groupManager.getGroup(group) == null || !groupManager.getGroupNamesForUser(user).contains(group))
            {
                context.getErrorCollection().addError(prefix + "commentLevel", text(context, "worklog.service.error.user.not.in.group",
                        "You are not in the group " + group + "."));
                return false;
            }
        }
        if (visibility instanceof RoleVisibility)
        {
            ProjectRole role = projectRoleManager.getProjectRole(((RoleVisibility) visibility).getRoleLevelId());
            if (role == null || !projectRoleManager.isUserInProjectRole(user, role, issue.getProjectObject()))
            {
                context.getErrorCollection().addError(prefix + "commentLevel", text(context, "worklog.service.error.user.not.in.role",
                        "You are not in the project role " + (role == null ? ((RoleVisibility) visibility).getRoleLevelId() : role.getName()) + "."));
                return false;
            }
        }
        return true;
    }

    private Long parseEstimate(JiraServiceContext context, String estimate, String field)
    {
        try
        {
            return jiraDurationUtils.parseDuration(estimate, context.getI18nBean().getLocale());
        }
        catch (InvalidDurationException e)
        {
            context.getErrorCollection().addError(field, text(context, "worklog.service.error.invalid.duration", "Invalid duration: " + estimate));
            return null;
        }
    }

    private boolean has(ProjectPermissionKey permission, Issue issue, ApplicationUser user)
    {
        return issue != null && permissionManager.hasPermission(permission, issue.getProjectObject(), user);
    }

    private static String prefix(WorklogInputParameters params)
    {
        return params.getErrorFieldPrefix() == null ? "" : params.getErrorFieldPrefix();
    }

    /** The text of the key, filled with the parameters, or this English text when no bundle holds it. */
    private static String text(JiraServiceContext context, String key, String english, Object... parameters)
    {
        String text = context.getI18nBean().getText(key);
        return text == null || text.equals(key) ? english : parameters.length == 0 ? text : context.getI18nBean().getText(key, parameters);
    }
}
