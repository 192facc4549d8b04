/*
 * Display condition whose answer comes from hasWorkTypeSchemeEnabled, which returns true, so
 * anything guarded by it is always shown. init reads no parameters and addToUrl adds nothing, so
 * URL-reading and classic checks agree.
 */
package fr.garbelia.common.web.condition;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import java.util.HashMap;
import java.util.Map;

public class IsWorklogTypeSchemeEnabledCondition implements UrlReadingCondition, Condition {

	@Override
	public void init(Map<String, String> params) throws PluginParseException {
	}
	
	/**
	 * Test if the worklog type scheme is enabled
	 * @return
	 * 		always true
	 */
	public static boolean hasWorkTypeSchemeEnabled() {
		
		boolean hasWorkTypeSchemeEnabled = true;
		
		return hasWorkTypeSchemeEnabled;
		
	}
	
	@Override
	public void addToUrl(UrlBuilder urlBuilder) {
	}

	@Override
	public boolean shouldDisplay(QueryParams params) {
		// The query params are not read; an empty context is passed because the map overload
		// ignores it.
		Map<String, Object> context = new HashMap<>();
		return this.shouldDisplay(context);
	}

	@Override
	public boolean shouldDisplay(Map<String, Object> _context) {
		
		// Delegates to the static check so callers outside a condition get the same answer.
		boolean shouldDisplay = hasWorkTypeSchemeEnabled();
		return shouldDisplay;
	}
	
}
