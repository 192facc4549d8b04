/*
 * Registers itself with the given notification type provider directory as soon as it is built. It
 * then supplies the classpath location of the XML file that defines the timesheet notification
 * event types, and reports its own class as the type class.
 */
package fr.garbelia.myaatm.timesheet.notification.provider;

import fr.garbelia.jira.alkpf.notification.type.provider.NotificationTypeProvider;
import fr.garbelia.jira.alkpf.notification.type.provider.NotificationTypeProviderDirectory;

public class TimesheetNotificationTypeProvider implements
		NotificationTypeProvider {

	/**
	 * Public and static, so any caller can reassign it; getConfigFile reads the current value on
	 * each call.
	 */
	public static String configFile = "fr/garbelia/myaatm/timesheet/notification-event-types.xml";
	
	public TimesheetNotificationTypeProvider(NotificationTypeProviderDirectory _directory){
		_directory.addNotificationTypeProvider(this);
	}
	
	@Override
	public String getConfigFile() {
		return configFile;
	}

	@Override
	public Class getTypeClass() {
		return TimesheetNotificationTypeProvider.class;
	}

}
