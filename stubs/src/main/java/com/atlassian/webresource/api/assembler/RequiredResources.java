// Stand-in for the host's web resources: the resources a page requires.
package com.atlassian.webresource.api.assembler;

public interface RequiredResources
{
    RequiredResources requireWebResource(String moduleCompleteKey);
}
