/*
 * Plugin module descriptor that reads a customfield-type-key attribute from the module's XML
 * element and creates ReportElementTranslator instances. init must run first: it records the
 * attribute and the module class name. getModule then loads that class through the plugin's class
 * loader, caching it after the first success. It builds a new instance through Jira's component
 * class manager and hands this descriptor to it, so the translator can report its key and field
 * type.
 */
package fr.garbelia.myaatm.report.element.descriptor;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.element.ReportElementTranslator;

public class ReportElementTranslatorModuleDescriptor 
	extends AbstractModuleDescriptor<ReportElementTranslator> {
	
	  private static final Logger log = Logger.getLogger(ReportElementTranslatorModuleDescriptor.class);

    protected ComponentClassManager componentClassManager;
    private Class<ReportElementTranslator> implementationClass;
	private String implementationClassName;

    private String 
    	customfieldTypeKey = null;
    
	public ReportElementTranslatorModuleDescriptor(final ModuleFactory _moduleFactory) {
		super(_moduleFactory);
		componentClassManager = ComponentAccessor.getComponentClassManager();
	}
	
	@Override
    public void init(final Plugin _plugin, final Element _element) throws PluginParseException {
		super.init(_plugin, _element);

		try {
			// If reading fails, the exception is only logged and the key keeps its null default.
			customfieldTypeKey = _element.attributeValue("customfield-type-key");
			implementationClassName = moduleClassName;
		} catch(Exception e) {
			log.error("Parse Error for ReportElementTranslatorModuleDescriptor", e);
		}
	}

	@SuppressWarnings("unchecked")
	public Class<ReportElementTranslator> getImplementationClass() {
        // A failed load is only printed and leaves the field null, so the next call tries again
        // and getModule receives null meanwhile.
        if (implementationClass == null) {
            try {
            	implementationClass = (Class<ReportElementTranslator>) getPlugin().getClassLoader().loadClass(implementationClassName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return implementationClass;
	}

	
	@Override
	public ReportElementTranslator getModule() {
		Class<ReportElementTranslator> reportElementTranslatorClass = getImplementationClass();
		
		// A new translator is created on every call, not shared between callers.
		ReportElementTranslator reportElementTranslator = componentClassManager.newInstanceFromPlugin(
				reportElementTranslatorClass, 
				plugin);
		// Must follow creation, because AbstractReportElementTranslator reads its key and type key
		// from this descriptor.
		reportElementTranslator.setDescriptor(this);
		return reportElementTranslator;
	}
	
	@Override
    public void enabled() {
        super.enabled();
    }

    @Override
    public void disabled() {
        super.disabled();
    }

	public String getCustomfieldTypeKey() {
		return customfieldTypeKey;
	}
}
