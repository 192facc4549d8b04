// Stand-in for the host's web fragments: the web items of a section that show in a context.
package com.atlassian.plugin.web.api;

import java.util.Map;

public interface DynamicWebInterfaceManager
{
    Iterable<WebItem> getDisplayableWebItems(String section, Map<String, Object> context);
}
