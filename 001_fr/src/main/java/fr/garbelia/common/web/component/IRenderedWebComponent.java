package fr.garbelia.common.web.component;

import java.util.Map;

/**
 * Component that renders its views from templates
 */
public interface IRenderedWebComponent 
{
    
    ////// Public methods / service

    /**
     * With this function, you can build the initial Html that is loaded by JIRA.
     * @param _startingParams
     *      starting params
     * @return
     *      the rendered view (from the "view" template)
     */
    public String getViewHtml(Map _startingParams);

    /**
     * Render a template
     * @param _templateResourceName
     *      the name of the template to render
     *      If the template is not supported, the render will then return a missing template Html
     * @param _templateParams
     *      the context params
     * @return
     *      the rendered Html or at least a valid error Html
     */
    public String renderTemplate(String _templateResourceName, Map _templateParams);
}
