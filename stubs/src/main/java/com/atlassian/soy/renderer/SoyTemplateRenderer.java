// Stand-in for the host: renders Soy (Closure) templates. Soy templates are not rebuilt here: the
// stand-in renderer refuses to render.
package com.atlassian.soy.renderer;

import java.util.Map;

public interface SoyTemplateRenderer
{
    String render(String completeModuleKey, String templateName, Map<String, Object> data) throws SoyException;
}
