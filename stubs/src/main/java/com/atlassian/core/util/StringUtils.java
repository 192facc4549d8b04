// Stand-in for the host (atlassian-core): string helpers.
package com.atlassian.core.util;

public class StringUtils
{
    /** The text with each occurrence of the literal text replaced; null stays null. */
    public static String replaceAll(String str, String oldPattern, String newPattern)
    {
        return str == null || oldPattern == null || oldPattern.isEmpty() ? str : str.replace(oldPattern, newPattern == null ? "" : newPattern);
    }
}
