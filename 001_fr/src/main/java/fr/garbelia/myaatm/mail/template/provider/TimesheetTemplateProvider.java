/*
 * Registers itself with the template directory on construction and points it at the timesheet
 * email template mapping file and template folder.
 */
package fr.garbelia.myaatm.mail.template.provider;

import fr.garbelia.jira.alkpf.template.provider.TemplateProvider;
import fr.garbelia.jira.alkpf.template.provider.TemplateProviderDirectory;

public class TimesheetTemplateProvider implements TemplateProvider {

	/**
	 * Public and non-final, so other code can point this provider at another mapping file.
	 */
	public static String configFile = "fr/garbelia/myaatm/timesheet/email-template-id-mappings.xml";
	
	public TimesheetTemplateProvider(TemplateProviderDirectory _directory){
		_directory.addTemplateProvider(this);
	}

	@Override
	public String getConfigFile() {
		return configFile;
	}

	@Override
	public Class getTypeClass() {
		// Returns this class rather than a template type, and the directory receives it as the
		// type key.
		return TimesheetTemplateProvider.class;
	}

	@Override
	public String getTemplateRootFolder() {
		return "fr/garbelia/myaatm/timesheet/templates/";
	}
}
