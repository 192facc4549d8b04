package fr.garbelia.jira.alkpf.template.provider;

/**
 * Brings mail templates: the file mapping them to ids, and the folder holding them, read with the
 * class loader of its type class.
 */
public interface TemplateProvider {

	String getConfigFile();

	/**
	 * getConfigFile() and getTemplateRootFolder() are resolved with this class's loader.
	 */
	Class getTypeClass();

	String getTemplateRootFolder();
}
