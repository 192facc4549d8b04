/*
 * Equal weights compare as 0, so a stable sort keeps such descriptors in their given order.
 */
package fr.garbelia.myaatm.worklog;

import com.atlassian.plugin.web.api.descriptors.WeightedDescriptor;

import java.util.Comparator;

/**
 * Orders module descriptors by increasing weight.
 */
public class WeightedDescriptorComparator implements Comparator<WeightedDescriptor>
{
    @Override
    public int compare(WeightedDescriptor _first, WeightedDescriptor _second)
    {
        // Integer.compare gives the sign without overflowing on weights that are far apart.
        return Integer.compare(_first.getWeight(), _second.getWeight());
    }
}
