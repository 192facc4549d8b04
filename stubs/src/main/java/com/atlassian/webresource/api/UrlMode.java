// Stand-in for the host's web resources: how resource URLs are written.
package com.atlassian.webresource.api;

public enum UrlMode
{
    ABSOLUTE, RELATIVE, AUTO
}
