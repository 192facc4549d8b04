// Stand-in for the host's web resources: builds a resource URL.
package com.atlassian.webresource.api.url;

public interface UrlBuilder
{
}
