package fr.garbelia.common.web.component;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.template.VelocityTemplatingEngine;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.jira.web.component.AbstractWebComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base web component that renders Velocity templates looked up by key
 * in the map returned by {@link #getTemplates()}.
 */
public abstract class AbstractRenderedWebComponent extends AbstractWebComponent implements IHtmlTemplateRenderer, IRenderedWebComponent
{
    ////// Protected static members

    /// Some useful template keys

    /**
     * Constant for the key used to get the "view" template
     */
    protected static final String DEFAULT_VIEW_KEY = "view";

    /**
     * Velocity template that is rendered when the requested template key is unknown
     */
    private static final String MISSING_VIEW = "fr/garbelia/common/view/missingTemplate.vm";

    /**
     * Dependency
     */
    private JiraAuthenticationContext authenticationContext;

    /**
     * Cross components templates (map entry : key / templateName)
     */
    protected Map templates;

    ////// Constructors

    public AbstractRenderedWebComponent(VelocityTemplatingEngine _velocityTemplatingEngine, ApplicationProperties _applicationProperties)
    {
        // Template lookup depends on getTemplates(), which each subclass supplies; the templates
        // field is not read here.
        super(_velocityTemplatingEngine, _applicationProperties);
    }


    ////// Public methods / service

    /**
     * (see {@link IRenderedWebComponent#getViewHtml(Map)})
     */
    @Override
    public String getViewHtml(Map _startingParams)
    {
        // The default view is just the template registered under "view"; without that entry the
        // missing-template page is rendered.
        return renderTemplate(DEFAULT_VIEW_KEY, _startingParams);
    }

    /**
     * (see {@link IRenderedWebComponent#renderTemplate(String, Map)})
     */
    @Override
    public String renderTemplate(String _templateResourceName, Map _templateParams)
    {
        // An unknown key yields null here, which selects the missing-template view instead of
        // throwing.
        String templateResource = (String)getTemplates().get(_templateResourceName);
        Map<String, Object> param = new HashMap<String, Object>();
        // Only the missing-template view receives this map, so it can show which key was asked
        // for; the caller's params are not passed to it.
        param.put("templateRessource", _templateResourceName);
        return (templateResource == null) ?
            getHtml(MISSING_VIEW, param) :
            getHtml(templateResource, _templateParams);
    }

    /**
     * Merges the caller's params with the default Velocity params for the current user from the
     * authentication context.
     */
    protected Map getDefaultParams(Map startingParams)
    {
        return JiraVelocityUtils.getDefaultVelocityParams (
            startingParams,
            ComponentAccessor.getJiraAuthenticationContext()
        );
    }

    // protected abstract methods
    protected abstract Map getTemplates();

}
