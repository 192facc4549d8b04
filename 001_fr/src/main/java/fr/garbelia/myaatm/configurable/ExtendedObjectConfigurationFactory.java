/*
 * Declares a distinct type extending ObjectConfigurationFactory without adding any methods.
 */
package fr.garbelia.myaatm.configurable;

import com.atlassian.configurable.ObjectConfigurationFactory;

public interface ExtendedObjectConfigurationFactory extends ObjectConfigurationFactory {

}
