/*
 * Turns stored settings into LESS variable declarations for the look and feel. It walks every
 * provider the directory returns, reads each setting's value from the application properties by
 * its parameter key, and writes "@lessKey: value;" lines. encodeState exposes the directory's
 * settings hash, which ASettingsManager.updateLessHash asks the directory to update when a LESS
 * setting is saved.
 */
package com.garbelia.jira.plugin.settings.less;

import com.garbelia.jira.plugin.settings.Setting;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.garbelia.jira.plugin.settings.managers.SettingsAccessor;
import com.garbelia.jira.plugin.settings.providers.SettingsProvider;
import com.atlassian.jira.config.properties.ApplicationProperties;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LessProvider {
	Logger log = Logger.getLogger(LessProvider.class);
	/**
	 * Values that match this are written unquoted: a bare identifier, a '#' followed by letters or
	 * digits, or a number with an optional unit, e.g. "bold", "#205081", "12px", "1.5em".
	 */
	private static final Pattern      CSS_LITERAL      = Pattern.compile("^(([A-Za-z-]+)|(#[A-Za-z0-9]+)|(\\d*\\.?\\d+? *(px|%|em|pc|ex|in|deg|s|ms|pt|cm|mm|rad|grad|turn)?)|[\"'])$");
	private ApplicationProperties applicationProperties;
	private SettingsAccessor settingsAccessor;
	private SettingsProviderDirectory settingsProviderDirectory;
	
	public LessProvider(ApplicationProperties _applicationProperties,
					SettingsProviderDirectory _settingsProviderDirectory,
					SettingsAccessor _settingsAccessor) {
		applicationProperties = _applicationProperties;
		settingsProviderDirectory = _settingsProviderDirectory;
		settingsAccessor = _settingsAccessor;
	}
	
	public String makeLookAndFeelLess() {
		StringBuilder out = new StringBuilder();
		// Settings without a LESS key or without a stored value are logged and skipped, so they
		// never produce a line. For example, less key "headerColor" with stored value "#205081"
		// gives "@headerColor: #205081;".
		for (SettingsProvider settingsProvider : settingsProviderDirectory.getSettingsProvidersByLessKey().values()) {
			for (Setting setting : settingsProvider.getSettings().values()) {
				if (setting.getLessKey() != null) {
					String  settingValue = applicationProperties.getString(setting.getParameterKey());
					if (settingValue != null) {
						out.append("@").append(setting.getLessKey()).append(": ");
						out.append(encodeValue(settingValue)).append(";\n");
					} else {
						log.warn(setting.getParameterKey()+" has no Value");
					}
				} else {
					log.warn(setting.getParameterKey()+" has no LessKey");
				}
			}
		} 
		return out.toString();
	}
	
	public Map<String, String> getSettings() {
		final Map<String, String> result = new LinkedHashMap<String, String>();
		return result;
	}
	
	/**
	 * Trims first, so null becomes "" and "  12px " is matched as "12px". A value the pattern
	 * rejects is quoted and its quotes escaped, e.g. Open Sans becomes "Open Sans" and it's
	 * becomes "it\'s".
	 */
	private String encodeValue(String value) {
    	value = StringUtils.trimToEmpty(value);
        if (CSS_LITERAL.matcher(value).matches()) {
            return value;
        }
        value = value.replaceAll("['\"]", "\\\\$0");
        return
                '"' +
                        value +
                        '"'
                ;
    }
	
	public String encodeState() {
		return settingsProviderDirectory.getSettingsHash();
	}
}
