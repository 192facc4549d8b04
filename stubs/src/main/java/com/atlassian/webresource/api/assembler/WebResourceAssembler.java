// Stand-in for the host's web resources: what a page requires.
package com.atlassian.webresource.api.assembler;

public interface WebResourceAssembler
{
    RequiredResources resources();
}
