package fr.garbelia.jira.alkpf.notification.type.provider;

/**
 * Brings notification types: the configuration file that lists them, read with the class loader
 * of its type class.
 */
public interface NotificationTypeProvider {

	String getConfigFile();

	/**
	 * Its class loader reads getConfigFile(), so the file must be reachable from this class.
	 */
	Class getTypeClass();
}
