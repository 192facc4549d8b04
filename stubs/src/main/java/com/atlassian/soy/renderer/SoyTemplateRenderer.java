// Stand-in for the host: renders Soy (Closure) templates. Soy templates are not rebuilt here: the
// host's renderer gives plain fragments (see SoyTemplateRendererProvider).
package com.atlassian.soy.renderer;

import java.util.Map;

public interface SoyTemplateRenderer
{
    String render(String completeModuleKey, String templateName, Map<String, Object> data) throws SoyException;
}
