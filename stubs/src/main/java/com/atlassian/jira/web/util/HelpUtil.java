// Stand-in for the host (Jira): the links to the host's help pages (the stand-in has none).
package com.atlassian.jira.web.util;

public class HelpUtil
{
    private static final HelpUtil INSTANCE = new HelpUtil();

    public static HelpUtil getInstance()
    {
        return INSTANCE;
    }
}
