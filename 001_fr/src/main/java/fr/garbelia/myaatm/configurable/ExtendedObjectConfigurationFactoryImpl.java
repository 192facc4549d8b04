/*
 * Binds the XML object configuration factory to the extended interface and adds no behaviour.
 */
package fr.garbelia.myaatm.configurable;

import com.atlassian.configurable.XMLObjectConfigurationFactory;

public class ExtendedObjectConfigurationFactoryImpl extends XMLObjectConfigurationFactory implements ExtendedObjectConfigurationFactory {

}
