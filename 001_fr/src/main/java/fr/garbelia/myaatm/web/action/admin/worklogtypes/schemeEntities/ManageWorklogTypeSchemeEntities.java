/*
 * Backs the admin page for the entries of one worklog type scheme, which the schemeId request
 * parameter selects. The id is bound through setSchemeId. doDefault or doValidation then loads the
 * matching scheme from WorklogTypeSchemeManager into the scheme field, and the view reads it
 * through getScheme and getSchemeName. Validation records a field error when no scheme matches,
 * and the GET entry points are gated on a logged-in user and a permission hook. Each lifecycle
 * entry point first requires the calendar assets for the user's locale and this page's web
 * resource.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes.schemeEntities;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.web.action.WebActionUtil;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import java.util.Locale;

public class ManageWorklogTypeSchemeEntities extends JiraWebActionSupport {

    private static final long                serialVersionUID = 1L;
    private static Logger                    log              = Logger.getLogger(ManageWorklogTypeSchemeEntities.class);

    protected PageBuilderService             pageBuilderService;
    protected final JiraAuthenticationContext authenticationContext;
    private final I18nHelper.BeanFactory     i18nBean;
    private final WorklogTypeSchemeManager   worklogTypeSchemeManager;

    /**
     * Set from the request parameter of the same name through setSchemeId, and used as the lookup
     * key by doDefault and doValidation.
     */
    private Long                             schemeId;
    /**
     * Stays null until doDefault or doValidation runs. It is also null after a lookup that finds
     * nothing, which is the case doValidation checks for.
     */
    private WorklogTypeScheme                scheme;

    public ManageWorklogTypeSchemeEntities(PageBuilderService _pageBuilderService,
            I18nHelper.BeanFactory _i18nBean,
            JiraAuthenticationContext _authenticationContext,
            WorklogTypeSchemeManager _worklogTypeSchemeManager) {
        this.pageBuilderService = _pageBuilderService;
        this.i18nBean = _i18nBean;
        this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
        this.authenticationContext = _authenticationContext;
    }

    @Override
    public I18nHelper getI18nHelper() {
        // A new helper is built on each call from the current user's locale, so messages such as
        // the not-found text are in that user's language.
        return this.i18nBean.getInstance(authenticationContext.getLocale());
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    public String doDefault() throws Exception {
        addResourceForProject();
        // The scheme is loaded before the login check, so the lookup runs even for anonymous
        // requests that end in a redirect.
        this.scheme = this.worklogTypeSchemeManager.getSchemeObject(schemeId);

        // Anonymous users get a forced redirect to the login page built from this action.
        if (getLoggedInUser() == null) {
            String loginUrl = WebActionUtil.getLoginUrl(this);
            return forceRedirect(loginUrl);
        }
        if (!hasManagePermission()) {
            return WebActionUtil.getLoginUrl(this);
        }

        return "success";

    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    protected String doExecute() throws Exception {
        addResourceForProject();
        return super.doExecute();
    }

    @Override
    protected void doValidation() {
        addResourceForProject();
        // The scheme is loaded again here because validation runs on the execute path, where
        // doDefault is not called.
        this.scheme = this.worklogTypeSchemeManager.getSchemeObject(schemeId);
        // A missing scheme becomes an error on the schemeId field, so the lifecycle returns the
        // input view instead of calling doExecute. For example, a schemeId of 42 with no match
        // logs a warning and reports the not-found message filled with 42.
        if (scheme == null) {
            String errorMsg = this.getI18nHelper().getText("myaatm.msg.worklogTypeScheme.bydId.notfound", schemeId);
            log.warn(errorMsg);
            this.addError("schemeId", errorMsg);
        }
        super.doValidation();
    }

    @Override
    public String execute() throws Exception {
        // The permission hook is checked before the inherited lifecycle runs validation and
        // doExecute.
        if (!hasManagePermission())
            return WebActionUtil.getLoginUrl(this);
        return super.execute();
    }

    /**
     * Permission hook shared by doDefault and execute. It is protected, so subclasses can override
     * it.
     */
    protected boolean hasManagePermission() {
        boolean hasManagePermission = true;
        return hasManagePermission;
    }

    protected void addResourceForProject() {
        Locale locale = this.authenticationContext.getLocale();
        CalendarResourceIncluder calendarResourceIncluder = new CalendarResourceIncluder();
        calendarResourceIncluder.includeForLocale((locale));
        RequiredResources resources = this.pageBuilderService.assembler().resources();
        // Refers to a web resource module by its complete key: the plugin key before the colon and
        // the module key after it.
        resources.requireWebResource("fr.garbelia.minyaa.jira-plugin-minyaa-time:manage-worklogTypeSchemeEntities");
    }

    public Long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(Long schemeId) {
        this.schemeId = schemeId;
    }

    public WorklogTypeScheme getScheme() {
        return this.scheme;
    }

    /**
     * Needs a loaded scheme: calling this while scheme is null throws a NullPointerException, so
     * the view must only use it after a successful lookup.
     */
    public String getSchemeName() {
        return this.scheme.getName();
    }

}
