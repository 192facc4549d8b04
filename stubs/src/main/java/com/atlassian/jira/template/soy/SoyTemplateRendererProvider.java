// Stand-in for the host (Jira): hands out the Soy renderer. Soy templates are not rebuilt: the
// renderer gives a plain fragment, the template's name as its class and the name of the status it
// is given (the issue status template), so that the plug-in's pages and reports run.
package com.atlassian.jira.template.soy;

import com.atlassian.jira.issue.status.SimpleStatus;
import com.atlassian.soy.renderer.SoyTemplateRenderer;

public class SoyTemplateRendererProvider
{
    public SoyTemplateRenderer getRenderer()
    {
        return (completeModuleKey, templateName, data) -> {
            Object status = data.get("issueStatus");
            return "<span class=\"" + templateName + "\">" + (status instanceof SimpleStatus ? ((SimpleStatus) status).getName() : "")
                    + "</span>";
        };
    }
}
