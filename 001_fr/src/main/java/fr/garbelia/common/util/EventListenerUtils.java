package fr.garbelia.common.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.JiraListener;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

/**
 * Helpers on the listeners configured in the host.
 */
public class EventListenerUtils {
	/**
	 * Makes the listener class configured once (one ListenerConfig row, under the given name), then
	 * has the host's listener manager take the configuration again.
	 * @param _listenerClass
	 * @param _name
	 */
	public static void ensureSingleListener(Class<? extends JiraListener> _listenerClass, String _name) {
		OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("clazz", _listenerClass.getName());
		List<GenericValue> configs = ofBizDelegator.findByAnd("ListenerConfig", fields);
		// Exactly one row is left as it is, whatever its name, with no refresh.
		if (configs.size() == 1) {
			return;
		}
		if (!configs.isEmpty()) {
			// With several rows, all are removed and one is made again, so duplicates collapse
			// into a single listener.
			ofBizDelegator.removeAll(configs);
		}
		// The name is added only after the lookup, which matches on the class alone.
		fields.put("name", _name);
		ofBizDelegator.createValue("ListenerConfig", fields);
		// The refresh makes the manager load the new row.
		ComponentAccessor.getComponent(ListenerManager.class).refresh();
	}
}
