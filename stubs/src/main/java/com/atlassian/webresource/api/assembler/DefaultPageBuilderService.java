// Stand-in for the host's web resources: records, per request thread, the web resources a page
// requires (the launcher renders no resources of its own).
package com.atlassian.webresource.api.assembler;

import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultPageBuilderService implements PageBuilderService
{
    private final ThreadLocal<Set<String>> required = ThreadLocal.withInitial(LinkedHashSet::new);

    public WebResourceAssembler assembler()
    {
        return () -> new RequiredResources()
        {
            public RequiredResources requireWebResource(String moduleCompleteKey)
            {
                required.get().add(moduleCompleteKey);
                return this;
            }
        };
    }

    public void clear()
    {
        required.remove();
    }
}
