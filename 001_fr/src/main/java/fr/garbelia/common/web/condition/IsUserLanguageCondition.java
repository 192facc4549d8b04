/*
 * Shows a web fragment or web resource only when the current user's locale language equals the
 * "language" parameter given at init. Both the URL-reading overload and the map overload end in
 * the same locale check, and nothing is added to the URL, so the result depends only on the user
 * at request time.
 */
package fr.garbelia.common.web.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class IsUserLanguageCondition implements UrlReadingCondition, Condition {
	/**
	 * Code of the language
	 */
	private String language;
	
	@Override
	public void init(Map<String, String> params) throws PluginParseException
	{
	    // If the parameter is absent, language stays null and shouldDisplay returns false for
	    // every user.
	    this.language = params.get("language");
	}

	@Override
	public void addToUrl(UrlBuilder urlBuilder)
	{
	    // No URL parameters are added
	}

	@Override
	public boolean shouldDisplay(QueryParams params)
	{
		// The query params are not read; the map overload ignores its context, so an empty map is
		// enough.
		Map<String, Object> context = new HashMap<>();
		return this.shouldDisplay(context);
	}
	
	@Override
	public boolean shouldDisplay(Map<String, Object> _context) {
		boolean shouldDisplay = false;
		
		Locale localeFromUser = ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getLocale();
		
		// Exact match against Locale.getLanguage(), which holds only the language part: a
		// French-France locale gives "fr", matching "fr" but not "fr_FR".
		if (localeFromUser != null && this.language != null) {
			shouldDisplay = localeFromUser.getLanguage().equals(this.language);
		}
		
		return shouldDisplay;
	}

}
