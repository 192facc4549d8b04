// Stand-in for the host's web resources: the query parameters of a resource URL.
package com.atlassian.webresource.api;

public interface QueryParams
{
    String get(String key);
}
