package com.garbelia.commons.jira.customfields.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The "parent fields" item of a custom field configuration: the ids of the fields the custom field
 * stands on, kept in the generic configuration under the custom field's id.
 */
public class ParentFieldConfigItem
{
  /**
   * The data type under which the parent field ids are kept in the generic configuration.
   */
  public static final String PARENT_FIELD_IDS = "ParentFieldIds";

  /**
   * Gets the parent fields stored for the custom field of a configuration, in their stored order.
   *
   * @param _fieldConfig The configuration
   * @return The fields; ids that name no field any more are left out. Empty when none is stored.
   */
  @SuppressWarnings("unchecked")
  public static List<Field> getParentFields(FieldConfig _fieldConfig)
  {
    List<Field> parentFields = new ArrayList<Field>();
    // The ids are stored under the custom field's id, not the configuration's, so every
    // configuration of one custom field reads the same list. When nothing is stored, this returns
    // null.
    List<String> parentFieldIds = (List<String>) ComponentAccessor.getComponent(GenericConfigManager.class).retrieve(PARENT_FIELD_IDS,
        _fieldConfig.getCustomField().getId());
    if (parentFieldIds != null)
    {
      FieldManager fieldManager = ComponentAccessor.getFieldManager();
      for (String parentFieldId : parentFieldIds)
      {
        Field field = fieldManager.getField(parentFieldId);
        // An id whose field no longer exists is skipped, so one stale id does not spoil the rest
        // of the list.
        if (field != null)
        {
          parentFields.add(field);
        }
      }
    }
    return parentFields;
  }

  /**
   * Converts a comma-separated list of ids to a list.
   *
   * @param _ids The ids, such as "priority, customfield_10000"
   * @return The ids, trimmed, the blank ones left out; null for null
   */
  public static List<String> listOf(String _ids)
  {
    if (_ids == null)
    {
      return null;
    }
    List<String> ids = new ArrayList<String>();
    // Example: " priority, ,customfield_10000 " gives [priority, customfield_10000]. An empty
    // string gives an empty list, not null.
    for (String id : _ids.split(","))
    {
      if (!id.trim().isEmpty())
      {
        ids.add(id.trim());
      }
    }
    return ids;
  }
}
