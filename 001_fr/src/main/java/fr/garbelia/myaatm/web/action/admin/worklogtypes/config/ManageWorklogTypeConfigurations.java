/*
 * Backs the admin page for worklog type configurations. GET requests are gated on a logged-in user
 * and on a permission hook, and then return the success view. Each lifecycle entry point
 * (doDefault, doValidation and doExecute) first calls addResourceForProject, so the calendar
 * assets for the user's locale and the page's web resource are required before a view renders.
 * Text is localised through a helper built from the current user's locale, and templates can reach
 * the Soy renderer through getSoyRenderer.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes.config;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.web.action.util.CalendarResourceIncluder;
import com.atlassian.seraph.util.RedirectUtils;
import com.atlassian.soy.renderer.SoyTemplateRenderer;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import fr.garbelia.myaatm.web.action.WebActionUtil;

import java.util.Locale;

public class ManageWorklogTypeConfigurations extends JiraWebActionSupport {

    private static final long serialVersionUID = 1L;

    protected PageBuilderService pageBuilderService;

    protected final JiraAuthenticationContext authenticationContext;

    private final I18nHelper.BeanFactory i18nBean;

    private final SoyTemplateRendererProvider soyTemplateRendererProvider;

    public ManageWorklogTypeConfigurations(PageBuilderService _pageBuilderService,
            I18nHelper.BeanFactory _i18nBean,
            JiraAuthenticationContext _authenticationContext,
            SoyTemplateRendererProvider _soyTemplateRendererProvider) {
        this.pageBuilderService = _pageBuilderService;
        this.i18nBean = _i18nBean;
        this.authenticationContext = _authenticationContext;
        this.soyTemplateRendererProvider = _soyTemplateRendererProvider;
    }

    /**
     * Asks the provider for its renderer on each call instead of holding one in a field.
     */
    public SoyTemplateRenderer getSoyRenderer() {
        return this.soyTemplateRendererProvider.getRenderer();
    }

    @Override
    public I18nHelper getI18nHelper() {
        // Builds a helper on each call from the locale of the user in the authentication context,
        // so page text follows the current user's language.
        return this.i18nBean.getInstance(authenticationContext.getLocale());
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    public String doDefault() throws Exception {
        // Resources are required before the login check, so they are included even when the
        // request ends in a redirect to login.
        addResourceForProject();
        // Anonymous users are sent to the login page through a forced redirect built from this
        // action.
        if (getLoggedInUser() == null) {
            return forceRedirect(WebActionUtil.getLoginUrl(this));
        }

        if (!hasManagePermission())
            return RedirectUtils.getLoginUrl(getHttpRequest());

        return "success";
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    protected String doExecute() throws Exception {
        addResourceForProject();
        // Delegates to the inherited lifecycle after requiring the page resources.
        return super.doExecute();
    }

    @Override
    protected void doValidation() {
        // Resources are required here as well, because validation errors make the lifecycle return
        // the input view without ever reaching doExecute.
        addResourceForProject();
        super.doValidation();
    }

    @Override
    public String execute() throws Exception {
        // The permission hook is checked before the inherited lifecycle runs validation and
        // doExecute.
        if (!hasManagePermission())
            return RedirectUtils.getLoginUrl(getHttpRequest());
        return super.execute();
    }

    /**
     * Permission hook shared by doDefault and execute. It is protected, so a subclass can override
     * it to decide who may open the page.
     */
    protected boolean hasManagePermission() {
        boolean hasManagePermission = true ;
        return hasManagePermission;
    }

    protected void addResourceForProject() {
        // The calendar assets are chosen for the current user's locale, so the calendar scripts
        // match that user's language.
        Locale locale = this.authenticationContext.getLocale();
        CalendarResourceIncluder calendarResourceIncluder = new CalendarResourceIncluder();
        calendarResourceIncluder.includeForLocale((locale));
        RequiredResources resources = this.pageBuilderService.assembler().resources();
        // Refers to a web resource module by its complete key: the plugin key before the colon and
        // the module key after it.
        resources.requireWebResource("fr.garbelia.minyaa.jira-plugin-minyaa-time:manage-worklogTypeConfigurations");
    }

}
