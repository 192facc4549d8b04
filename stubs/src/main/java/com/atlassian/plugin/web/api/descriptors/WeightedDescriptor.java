// Stand-in for the host's web fragments: a module with a weight that orders it.
package com.atlassian.plugin.web.api.descriptors;

public interface WeightedDescriptor
{
    int getWeight();
}
