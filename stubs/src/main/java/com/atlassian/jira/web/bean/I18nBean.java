// Stand-in for the host (Jira): texts from the plug-in's i18n bundles and the host's own; like the host, an unknown
// key comes back as itself.
package com.atlassian.jira.web.bean;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class I18nBean implements I18nHelper
{
    private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<ResourceBundle>();

    public I18nBean()
    {
    }

    /**
     * The user is ignored and the locale stays English, unlike Jira's bean, which takes the user's
     * locale.
     */
    public I18nBean(ApplicationUser user)
    {
    }

    public static void addBundle(ResourceBundle bundle)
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

    public String getText(String key, Object parameter1, Object parameter2)
    {
        return getText(key, new Object[] { parameter1, parameter2 });
    }

    public String getText(String key, Object parameter1, Object parameter2, Object parameter3)
    {
        return getText(key, new Object[] { parameter1, parameter2, parameter3 });
    }
}
