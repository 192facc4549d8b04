// Stand-in for the host (Jira): texts from the plug-in's i18n bundles; like the host, an unknown
// key comes back as itself.
package com.atlassian.jira.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class I18nBean implements I18nHelper
{
    private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();

    public void addBundle(ResourceBundle bundle)
    {
        bundles.add(bundle);
    }

    public Locale getLocale()
    {
        return Locale.ENGLISH;
    }

    public String getText(String key)
    {
        for (ResourceBundle bundle : bundles)
        {
            if (bundle.containsKey(key))
            {
                return bundle.getString(key);
            }
        }
        return key;
    }

    public String getText(String key, Object parameters)
    {
        Object[] arguments = parameters instanceof Object[] ? (Object[]) parameters : new Object[] { parameters };
        return new MessageFormat(getText(key), getLocale()).format(arguments);
    }
}
