// Stand-in for the host's web resources: the page's resource assembler.
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService
{
    WebResourceAssembler assembler();
}
