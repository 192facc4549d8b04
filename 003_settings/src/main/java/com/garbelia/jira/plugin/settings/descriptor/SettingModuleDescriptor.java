package com.garbelia.jira.plugin.settings.descriptor;

import static com.atlassian.plugin.util.validation.ValidationPattern.test;

import com.garbelia.jira.plugin.settings.Setting;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.garbelia.jira.plugin.settings.providers.ASettingsProvider;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.util.validation.ValidationPattern;

import java.util.List;

import org.dom4j.Element;

/**
 * JIRA plugin descriptor for Setting Element(s)
 * {@link AbstractModuleDescriptor}.
 * Parser from the plugin XML to java. Helps to manage all settings.
 * 
 *
 */
public class SettingModuleDescriptor extends AbstractModuleDescriptor<ASettingsProvider>
{
    // ----------------------------------------------------------------------------------------
    // Members
    public static String SETTING = "setting";
    private final SettingsProviderDirectory directory;
    private ASettingsProvider settingsProvider;
    // ----------------------------------------------------------------------------------------
    
    // ----------------------------------------------------------------------------------------
    // Constructor
    public SettingModuleDescriptor(ModuleFactory _moduleFactory, SettingsProviderDirectory _directory)
    {
        super(_moduleFactory);
        directory=_directory;
    }
    // ----------------------------------------------------------------------------------------
    
    // ----------------------------------------------------------------------------------------
    // Init
    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        // The base init must run first so the plugin and key are set before the provider is built.
        super.init(plugin, element);
        
        //The section is the string used to access the settingsProvider (in particular from the JSP and JavaScript)
        String section = element.attributeValue("section");
        // Optional; when it is null the provider is not indexed by less key and none of its
        // settings feed the LESS hash.
        String lessKey = element.attributeValue("lessKey");
        // Create the settings Provider
        settingsProvider = ASettingsProvider.newSettingsProvider(section);
        // Optional less key
        settingsProvider.setLessKey(lessKey);
        // Load each setting into the settingsProvider
        loadSetting(settingsProvider, element.elements(SETTING));
        
        // Add the custom settings provider into the directory.
        directory.addSettingsProvider(settingsProvider);
    }
    
    /**
     * Load all settings from XML into the settings provider.
     * @param _settingsProvider - provider receiving the settings
     * @param _settings - list of settings
     * @throws PluginParseException in case of parsing error.
     */
    private void loadSetting(ASettingsProvider _settingsProvider, List<Element> _settings)
        throws PluginParseException
    {
        try
        {
            // The validation rules have already required a non-empty key and managerKey on every
            // setting element, so the lessKey is the only attribute that may be null here.
            for (Element element : _settings)
            {
                String parameterKey = element.attributeValue("key");
                String managerKey = element.attributeValue("managerKey");
                String lessKey = element.attributeValue("lessKey");
                // Create the setting
                Setting setting = new Setting(parameterKey, lessKey, managerKey);
                // Add the setting into the settings provider
                _settingsProvider.addSetting(setting);
            }
        }
        catch (Exception e)
        {
            // Any failure while building settings is wrapped so the plugin system treats it as a
            // parse error for this module.
            throw new PluginParseException(e);
        }
    }
    // ----------------------------------------------------------------------------------------
    
    // ----------------------------------------------------------------------------------------
    // Validation Rules
    @Override
    protected void provideValidationRules(ValidationPattern pattern)
    {
        super.provideValidationRules(pattern);
        
        // Validations Requirements.
        pattern.rule(
        test("(" + SETTING + ")").withError("At least a <setting> has to be defined"))
            .rule(SETTING,
                test("(@key and string-length(@key) > 0) " +
                    "and (@managerKey and string-length(@managerKey) > 0) ").withError(
                    "A <setting> requires 'key' and 'managerKey'"));
    }
    // ----------------------------------------------------------------------------------------        

    // ----------------------------------------------------------------------------------------        
    // Getters and Setters
    /* (non-Javadoc)
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#getModule()
     */
    @Override
    public ASettingsProvider getModule()
    {
        // Null until init has run.
        return settingsProvider;
    }
    // ----------------------------------------------------------------------------------------

}
