// Stand-in for the host's web fragments: a web item.
package com.atlassian.plugin.web.api;

import java.util.Map;

public interface WebItem
{
    String getId();

    String getSection();

    String getStyleClass();

    String getLabel();

    String getTitle();

    String getUrl();

    int getWeight();

    Map<String, String> getParams();
}
