// Stand-in for the host (Jira): the screen schemes: their entries give an issue type (entity type id) its screen (parameter: the tab and its fields).
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.scheme.MemorySchemeManager;

public class FieldScreenSchemeManager extends MemorySchemeManager
{
}
