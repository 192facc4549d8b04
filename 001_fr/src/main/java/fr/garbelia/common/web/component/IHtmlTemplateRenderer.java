package fr.garbelia.common.web.component;

import java.util.Map;

/**
 * Implementations should return some Html for any name, falling back to an error view rather than
 * failing.
 */
public interface IHtmlTemplateRenderer
{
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
