/*
 * Adapts Jira's UpdateWorklog action to a shorter constructor. Subclasses supply the injected
 * services. The date-time formatter factory, attachment helper, mention service, licence service,
 * sub-task manager, field screen renderer factory and field manager are fetched from
 * ComponentAccessor while super is called. The class also gives subclasses the current request's
 * parameters as a raw map.
 */
package fr.garbelia.myaatm.web.action.issue;

import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.mention.MentionService;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.action.issue.UpdateWorklog;
import com.atlassian.jira.web.action.issue.util.AttachmentHelper;

import java.util.Map;

public abstract class AbstractUpdateWorklog extends UpdateWorklog {

    /**
     * Arguments must follow UpdateWorklog's constructor order, with the sub-task manager placed
     * before the field screen renderer factory and the field manager.
     */
    public AbstractUpdateWorklog(final WorklogService worklogService, final CommentService commentService, final ProjectRoleManager projectRoleManager, final JiraDurationUtils jiraDurationUtils, final FieldVisibilityManager fieldVisibilityManager, final FieldLayoutManager fieldLayoutManager, final RendererManager rendererManager, final UserUtil userUtil) {
        super(
                worklogService,
                commentService,
                projectRoleManager,
                jiraDurationUtils,
                getDateTimeFormatterFactory(),
                fieldVisibilityManager,
                fieldLayoutManager,
                rendererManager,
                userUtil,
                ComponentAccessor.getSubTaskManager(),
                ComponentAccessor.getFieldScreenRendererFactory(),
                ComponentAccessor.getFieldManager(),
                getAttachmentHelper(),
                getMentionService(),
                geJiraLicenseService());
    }

    /**
     * Static because it is called from the super(...) argument list, where instance methods cannot
     * be invoked before the superclass constructor finishes.
     */
    private static DateTimeFormatterFactory getDateTimeFormatterFactory() {
        return ComponentAccessor.getComponentOfType(DateTimeFormatterFactory.class);
    }

    private static AttachmentHelper getAttachmentHelper() {
        return ComponentAccessor.getComponentOfType(AttachmentHelper.class);
    }

    private static MentionService getMentionService() {
        return ComponentAccessor.getComponentOfType(MentionService.class);
    }

    private static JiraLicenseService geJiraLicenseService() {
        return ComponentAccessor.getComponentOfType(JiraLicenseService.class);
    }

    /**
     * Returns null when no request is bound, so callers must handle that case. Otherwise it
     * returns the servlet parameter map, which maps each parameter name to its String array of
     * values.
     */
    protected Map getParameterMap() {
        Map params = null ;
        if (this.request != null) {
            params = this.request.getParameterMap();
        }
        return params;
    }

}
