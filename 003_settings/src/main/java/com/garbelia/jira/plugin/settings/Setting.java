/*
 * Describes one plugin setting read from descriptor XML: a parameter key that also serves as its
 * id, an optional LESS key, a description message key and the key of its settings manager. The
 * value and edit sequence are mutable and start as null and 0.
 */
package com.garbelia.jira.plugin.settings;

/**
 * Object that defines a setting for custom JIRA plugin.
 * 
 *
 */
public class Setting
{
    public final static String EDIT_PREFIX = "paramSetting_";
    private String parameterKey;
    private String lessKey;
    private String descriptionKey;
    private String settingManagerKey;
    private Object settingValue;
    private int editSequence;
    // ---------------------------------------------------------------------------------------
    // Constructor
    public Setting(String parameterKey, String _lessKey, String descriptionKey, String settingManagerKey)
    {
        super();
        this.parameterKey = parameterKey;
        this.lessKey=_lessKey;
        this.descriptionKey = descriptionKey;
        this.settingManagerKey = settingManagerKey;
    }
    public Setting(String parameterKey, String lessKey, String settingManagerKey)
    {
        // For parameter key "theme.color" the description key becomes "theme.color.description".
        this(parameterKey, lessKey, parameterKey + ".description", settingManagerKey);
    }
    public Setting(String parameterKey, String settingManagerKey)
    {
        // With no LESS key, the directory neither records this setting as a LESS setting nor
        // includes it in the settings hash.
        this(parameterKey, null, parameterKey + ".description", settingManagerKey);
    }
    // ---------------------------------------------------------------------------------------
    // Getters and Setters.
    public String getParameterKey()
    {
        return parameterKey;
    }
    public String getDescriptionKey()
    {
        return descriptionKey;
    }
    public String getSettingManagerKey()
    {
        return settingManagerKey;
    }
    /**
     * Only dots are replaced, so "theme.color" yields "theme_color".
     */
    public String getVariantId()
    {
        // The variant id is the id where . are replaced with _
        String variantId = getId().replace(".", "_");
        return variantId;
    }
    public String getId()
    {
        return getParameterKey();
    }
    public int getEditSequence()
    {
        return editSequence;
    }
    public void setEditSequence(int pEditSequence)
    {
        editSequence = pEditSequence;
    }
    public Object getSettingValue()
    {
        return settingValue;
    }
    public void setSettingValue(Object pSettingValue)
    {
        settingValue = pSettingValue;
    }
    public String getLessKey()
    {
        return lessKey;
    }
    /**
     * The directory records LESS settings only when their provider is added, so a later change
     * here does not affect isLessSetting, though the hash reads the current key.
     */
    public void setLessKey(String less)
    {
        lessKey=less;
    }
}
