// Stand-in for the host (Atlassian plug-ins): the web resources that a page requires. The plug-in
// hands it to its views, which call none of its members.
package com.atlassian.plugin.webresource;

public interface WebResourceManager
{
}
