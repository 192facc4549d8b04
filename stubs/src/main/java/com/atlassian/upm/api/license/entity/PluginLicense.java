// Stand-in for the host's licence manager: a plug-in's licence.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense
{
    boolean isValid();
}
