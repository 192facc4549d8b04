// Stand-in for the host (Jira): hands out the Soy renderer, which here refuses every template
// (Soy templates are not rebuilt).
package com.atlassian.jira.template.soy;

import com.atlassian.soy.renderer.SoyException;
import com.atlassian.soy.renderer.SoyTemplateRenderer;

public class SoyTemplateRendererProvider
{
    public SoyTemplateRenderer getRenderer()
    {
        return (completeModuleKey, templateName, data) -> {
            throw new SoyException("Soy templates are not rendered by the host stand-in: " + completeModuleKey + "/" + templateName);
        };
    }
}
