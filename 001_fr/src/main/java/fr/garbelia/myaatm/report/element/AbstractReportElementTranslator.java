/*
 * Base for translators that store the module descriptor they were created from. It answers getKey
 * and getCustomFieldTypeKey from that descriptor and leaves value translation to subclasses.
 */
package fr.garbelia.myaatm.report.element;

import fr.garbelia.myaatm.report.element.descriptor.ReportElementTranslatorModuleDescriptor;

public abstract class AbstractReportElementTranslator 
	implements ReportElementTranslator {
	
	private ReportElementTranslatorModuleDescriptor descriptor;
	
	public AbstractReportElementTranslator() {
	}
	
	public ReportElementTranslatorModuleDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(final ReportElementTranslatorModuleDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	@Override
	public String getKey() {
		// Throws NullPointerException until setDescriptor has been called.
		return this.descriptor.getKey();
	}
	
	@Override
	public String getCustomFieldTypeKey() {
		return this.descriptor.getCustomfieldTypeKey();
	}
}
