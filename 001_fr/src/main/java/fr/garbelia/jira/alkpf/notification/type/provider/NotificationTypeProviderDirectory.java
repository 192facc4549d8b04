/*
 * Collects notification type providers as they register and hands out the live list.
 */
package fr.garbelia.jira.alkpf.notification.type.provider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notification type providers of the installed plug-ins.
 */
public class NotificationTypeProviderDirectory {

	/**
	 * Copy-on-write list: additions may run while other threads iterate, and each iterator sees
	 * the list as it stood when it began. Duplicates are kept.
	 */
	private final List<NotificationTypeProvider> providers = new CopyOnWriteArrayList<NotificationTypeProvider>();

	public void addNotificationTypeProvider(NotificationTypeProvider _provider) {
		providers.add(_provider);
	}

	public List<NotificationTypeProvider> getNotificationTypeProviders() {
		// The backing list itself is returned, so callers see providers added later.
		return providers;
	}
}
