package com.garbelia.jira.plugin.settings.directory;

import com.garbelia.jira.plugin.settings.Setting;
import com.garbelia.jira.plugin.settings.managers.SettingsManager;
import com.garbelia.jira.plugin.settings.providers.SettingsProvider;
import com.garbelia.jira.plugin.settings.validators.SettingsValidator;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.APKeys;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.properties.LookAndFeelBean;
import com.atlassian.plugin.webresource.util.HashBuilder;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of the {@link SettingsProviderDirectory} interface
 * Handles all getter/setter 
 */
public class DefaultSettingsProviderDirectory implements SettingsProviderDirectory
{
    // ---------------------------------------------------------------------------
    // Members
    // Set in the constructor
    private ApplicationProperties applicationProperties;

    /**
     * These maps are static, so every directory instance shares one registry, and plain HashMaps
     * give no protection against concurrent access.
     */
    private static Map<String, SettingsProvider> settingsProviders = new HashMap<String, SettingsProvider>();
    private static Map<String, SettingsProvider> settingsProvidersByLessKey = new HashMap<String, SettingsProvider>();
    private static Map<String, SettingsManager<? extends Object>> settingsManagers = new HashMap<String, SettingsManager<? extends Object>>();
    private static Map<String, SettingsValidator> settingsValidators = new HashMap<String, SettingsValidator>();
    private static Map<String, Setting> lessSettings = new HashMap<String, Setting>();
    // ---------------------------------------------------------------------------
    
    
    // ---------------------------------------------------------------------------
    // Constructor
    public DefaultSettingsProviderDirectory(ApplicationProperties _applicationProperties)
    {
        applicationProperties = _applicationProperties;
    }

    // ---------------------------------------------------------------------------
    
    // ---------------------------------------------------------------------------
    // Getters and Setters
    /**
     * @return the settings providers
     */
    @Override
    public <T extends SettingsProvider> Map<String, T> getSettingsProviders()
    {
        // The unchecked cast relies on callers asking only for a provider type that was actually
        // stored.
        return (Map<String, T>) settingsProviders;
    }
    
    @Override
    public Map<String, SettingsProvider> getSettingsProvidersByLessKey()
    {
        return settingsProvidersByLessKey;
    }
    /**
     * @param _lessKey less key of a settings provider 
     * @return the settings provider instance or null if there are none for this key.
     */
    @Override
    public SettingsProvider getSettingsProvider(String _lessKey)
    {
    	SettingsProvider settingsProvider = getSettingsProvidersByLessKey().get(_lessKey);
        return settingsProvider;
    }

    public void refresh()
    {
        // Only the map by id is replaced; the less key index, managers, validators and less
        // settings keep their entries.
        settingsProviders = new HashMap<String, SettingsProvider>();
    }

    /**
     * Add a settings Provider
     * @param _settingsProvider to add to the existing map.
     * @return new map of settings provider.
     */
    @Override
    public <T extends SettingsProvider> Map<String, T> addSettingsProvider(T _settingsProvider)
    {
    	// Providers are keyed by their capitalized id, so a second provider with the same id
    	// replaces the first.
    	getSettingsProviders().put(_settingsProvider.getCapitalizeId(), _settingsProvider);
    	if (_settingsProvider.getLessKey()!=null){
    		// Less settings are recorded only for providers that have a less key, even when a
    		// setting has its own less key.
    		getSettingsProvidersByLessKey().put(_settingsProvider.getLessKey(), _settingsProvider);
    		for (Setting s:_settingsProvider.getSettings().values()){
    			if (s.getLessKey()!=null){
    				// Keyed by parameter key, so a later setting with the same key replaces the
    				// earlier entry.
    				lessSettings.put(s.getParameterKey(), s);
    			}
    		}
    	}
        return getSettingsProviders();
    }
    
    @Override
    public boolean isLessSetting(String _parameterKey){
    	if (lessSettings.containsKey(_parameterKey)){
    		return true;
    	}
    	return false;
    }

    @Override
    public Map<String, SettingsManager<? extends Object>> getSettingsManagers()
    {
        return settingsManagers;
    }

    @Override
    public Map<String, SettingsManager<? extends Object>> addSettingsManager(SettingsManager<? extends Object> _settingsManager)
    {
        getSettingsManagers().put(_settingsManager.getId(), _settingsManager);
        return getSettingsManagers();
    }

    public Map<String, SettingsValidator> getSettingsValidators()
    {
        return settingsValidators;
    }

    public Map<String, SettingsValidator> addSettingsValidator(SettingsValidator _settingsValidator)
    {
        getSettingsValidators().put(_settingsValidator.getId(), _settingsValidator);
        return getSettingsValidators();
    }

    /**
     * Get Settings Manager for an ID
     * @param _key of the settings manager
     * @return The settings manager or null not found.
     */
    @SuppressWarnings("unchecked")
    public SettingsManager<Object> getSettingsManager(String _key)
    {
        return (SettingsManager<Object>) getSettingsManagers().get(_key);
    }
    // ---------------------------------------------------------------------------
    // Misc Methods
    /** 
     * Update the hash key of the settings
     * @return the new Hash key for the configs
     * This will rebuild the CSS3
     */
    @Override
    public String updateSettingsHash()
    {
        // Calculate the hash value.
    	String settingsHash = calculateHash();
        // Storing the hash in the web resource flush counter changes resource URLs, which makes
        // clients fetch regenerated resources.
        applicationProperties.setString(APKeys.JIRA_WEBRESOURCE_FLUSHCOUNTER, settingsHash);
        // Now Reload the CSS3
        EventPublisher publisher = ComponentAccessor.getComponent(EventPublisher.class);
        // The event is skipped when no publisher is available, for example when the component is
        // not yet registered.
        if (null != publisher)
        {
            publisher.publish(new LookAndFeelBean.LookAndFeelChangedEvent());
        }
        return settingsHash;
    }

    @Nonnull
    @Override
    public String getSettingsHash()
    {
    	String editVersion = applicationProperties.getDefaultBackedString(APKeys.JIRA_WEBRESOURCE_FLUSHCOUNTER);
        // An empty or missing counter makes this compute and store a hash, so the first read has a
        // side effect.
        if (StringUtils.isEmpty(editVersion))
        {
            return updateSettingsHash();
        }
        else
        {
            return editVersion;
        }
    }

    /**
     * Calculate the Hash based on the settings annotated to be used for LESS compilation.
     */
    @Nonnull
    private String calculateHash()
    {
        final HashBuilder md5hash = new HashBuilder();
        // HashMap iteration order is not fixed, so the same values can give a different hash if
        // the order changes.
        for (SettingsProvider sp:settingsProvidersByLessKey.values()){
        	for (Setting s:sp.getSettings().values()){
        		if (s.getLessKey()!=null){
        			String val=applicationProperties.getString(s.getParameterKey());
        			// Settings without a stored value are left out, so setting a value for the
        			// first time changes the hash.
        			if (val!=null){
                        // Each pair is written as lessKey=value| so that adjacent values cannot
                        // merge, for example "color=red|".
                        md5hash.add(s.getLessKey());
                        md5hash.add("=");
                        md5hash.add(val);
                        md5hash.add("|");
        			}
        		}
        	}
        }
        return md5hash.build();
    }

}
