// Stand-in for the host's web resources: an MD5 hash of the strings added, in hexadecimal.
package com.atlassian.plugin.webresource.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashBuilder
{
    private final MessageDigest digest;

    public HashBuilder()
    {
        try
        {
            digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public HashBuilder add(String value)
    {
        if (value != null)
        {
            digest.update(value.getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    public String build()
    {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest())
        {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
