// Stand-in for the host's web fragments: a web item or panel, with its condition.
package com.atlassian.plugin.web.api.descriptors;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.web.Condition;

public interface WebFragmentModuleDescriptor<T> extends ModuleDescriptor<T>, WeightedDescriptor
{
    Condition getCondition();
}
