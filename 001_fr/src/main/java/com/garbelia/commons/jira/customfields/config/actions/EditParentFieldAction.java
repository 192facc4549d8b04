package com.garbelia.commons.jira.customfields.config.actions;

import com.garbelia.commons.jira.customfields.config.ParentFieldConfigItem;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/**
 * Configuration action used to select the parent fields of a custom field configuration.
 */
@SuppressWarnings("unchecked")
public class EditParentFieldAction extends AbstractEditConfigurationItemAction
{
  private final FieldManager fieldManager;
  private final CustomFieldManager customfieldManager;
  protected final GenericConfigManager genericConfigManager;

  private List<Field> parentFields;
  private List<String> parentFieldIds;

  private static final long serialVersionUID = 1L;

  /**
   * Constructor required by inversion of control.
   *
   * @param _fieldManager The FieldManager object
   * @param _customfieldManager The CustomFieldManager Object
   * @param _genericConfigManager The GenericConfigManager object
   */
  public EditParentFieldAction(FieldManager _fieldManager, CustomFieldManager _customfieldManager,
      GenericConfigManager _genericConfigManager)
  {
    fieldManager = _fieldManager;
    customfieldManager = _customfieldManager;
    genericConfigManager = _genericConfigManager;
  }

  /**
   * This is invoked by the super class through XWork to enable the action to be invoked as a web
   * request.
   *
   * The method is used to store the ids of the selected parent fields in the generic configuration.
   */
  @SupportedMethods(RequestMethod.GET)
  protected String doExecute() throws Exception
  {

    // When no ids were bound from the request, the parent fields are loaded from the stored
    // configuration so the form can show the current selection; parentFieldIds itself stays null
    // in that case.
    if(getParentFieldIds() == null)
    {
    	setParentFields(ParentFieldConfigItem.getParentFields(getFieldConfig()));
    }

    /*
     * Save the data and continue back to the summary page.
     */
    String saveValue = getText("common.words.save");
    // Saving happens only when the request carries the user's form token and its Save parameter
    // equals the localised "save" label, so any other request just redisplays the form.
    String save = request.getParameter("Save");
    if (save != null && save.equals(saveValue)
        && ComponentAccessor.getComponent(XsrfTokenGenerator.class).validateToken(request,
            request.getParameter(XsrfTokenGenerator.TOKEN_WEB_PARAMETER_KEY)))
    {
      log.debug("write value to props");
      // The id list is stored under the custom field's id; when no ids were bound, null is what
      // gets stored.
      genericConfigManager.update(ParentFieldConfigItem.PARENT_FIELD_IDS,
          getFieldConfig().getCustomField().getId(), parentFieldIds);

      setReturnUrl(getCustomFieldConfigureUrl());
      // The redirect goes to the return URL set just above, so the argument here is ignored.
      return getRedirect("not used");
    }

    // Without a matching Save parameter the input view is shown again.
    return "input";
  }

  /**
   * These are used to populate the select box.
   *
   * @return List of all fields
   */
  public List<Field> getAllFields()
  {
    // System fields come before custom fields, so the select box lists them in that order.
    List<Field> allFields = new ArrayList<Field>();
    allFields.addAll(getFields());
    allFields.addAll(getCustomFields());
    return (allFields);
  }

  /**
   * This method returns all the available custom fields whose type is not listed in
   * {@link #getUnsupportedCustomFieldTypes()}.
   *
   * @return A list of applicable <code>CustomField</code>.
   */
  public List<CustomField> getCustomFields()
  {
    // The unsupported types are read once per call, before filtering, so the predicate checks
    // every field against the same list.
    final List<Class<? extends CustomFieldType<?, ?>>> unsupportedCustomFieldTypes = getUnsupportedCustomFieldTypes();
    List<CustomField> customFieldObjects = customfieldManager.getCustomFieldObjects();

    Predicate predicate = new Predicate()
    {

      public boolean evaluate(Object _customField)
      {
        CustomField customField = (CustomField) _customField;
        CustomFieldType customFieldType = customField.getCustomFieldType();
        for (Class cftClass : unsupportedCustomFieldTypes)
        {
          // isAssignableFrom also matches subclasses, so listing one base type excludes every type
          // derived from it.
          if (cftClass.isAssignableFrom(customFieldType.getClass()))
          {
            return false;
          }
        }

        return true;

      }
    };
    // The list is sized to the full field count, an upper bound, because select only adds the
    // fields that pass the predicate.
    final List<CustomField> validCustomFieldObjects = new ArrayList<CustomField>(customFieldObjects.size());
    CollectionUtils.select(customFieldObjects, predicate, validCustomFieldObjects);
    return validCustomFieldObjects;
  }

  /**
   * Provides the list of custom field type classes that cannot be used as parent fields.
   *
   * @return A List of <code>Class</code>. Never <code>null</code>.
   */
  public List<Class<? extends CustomFieldType<?, ?>>> getUnsupportedCustomFieldTypes()
  {
    // The local is always null here, so each call returns a new, empty, modifiable list; as
    // written, no custom field type is excluded.
    List<Class<? extends CustomFieldType<?, ?>>> unsupportedCustomFieldTypes = null;
    if (unsupportedCustomFieldTypes == null)
    {
      unsupportedCustomFieldTypes = new ArrayList<Class<? extends CustomFieldType<?, ?>>>();
    }
    return unsupportedCustomFieldTypes;
  }

  /**
   * This method returns the searchable system fields whose type is not listed in
   * {@link #getUnsupportedFieldTypes()}.
   *
   * @return A list of applicable system fields.
   */
  public List<Field> getFields()
  {
    final List<Class> unsupportedFieldTypes = getUnsupportedFieldTypes();
    Set fields = fieldManager.getSystemSearchableFields();
    Predicate predicate = new Predicate()
    {

      public boolean evaluate(Object _field)
      {
        Field field = (Field) _field;
        for (Class<?> cftClass : unsupportedFieldTypes)
        {
          // The test uses the field object's runtime class, so a listed class also excludes its
          // subclasses.
          if (cftClass.isAssignableFrom(field.getClass()))
          {
            return false;
          }
        }

        return true;

      }
    };
    final List<Field> validFieldObjects = new ArrayList<Field>(fields.size());
    CollectionUtils.select(fields, predicate, validFieldObjects);
    return validFieldObjects;

  }

  /**
   * Provides the list of system field classes that cannot be used as parent fields.
   *
   * @return A List of <code>Class</code>. Never <code>null</code>.
   */
  public List<Class> getUnsupportedFieldTypes()
  {
    // A new empty list is returned on every call, so no system field is excluded as written.
    List<Class> unsupportedFields = null;
    if (unsupportedFields == null)
    {
      unsupportedFields = new ArrayList<Class>();
    }
    return unsupportedFields;
  }

  /**
   * Returns the list of IDS of the parent fields.
   *
   * @return The list of IDS
   */
  public List<String> getParentFieldIds()
  {
    return parentFieldIds;
  }

  /**
   * Sets the same list of IDS
   *
   * @param _parentFieldIds The passed list
   */
  public void setParentFieldIds(List<String> _parentFieldIds)
  {
    parentFieldIds = _parentFieldIds;
  }

  /**
   * Converts the passed string to a list of IDS and stores it.
   *
   * @param _parentFieldIds The list using comma separator
   */
  public void setParentFieldIds(String _parentFieldIds)
  {
    // The comma-separated text is split by ParentFieldConfigItem.listOf, and the result replaces
    // any earlier list.
    parentFieldIds = ParentFieldConfigItem.listOf(_parentFieldIds);
  }

  /**
   * Returns the list of parent fields
   *
   * @return The List
   */
  public List<Field> getParentFields()
  {
    return parentFields;
  }

  /**
   * Sets the same list of parent fields
   *
   * @param parentFields The list
   */
  public void setParentFields(List<Field> parentFields)
  {
    this.parentFields = parentFields;
  }

  /**
   * Setter for the parent field ids submitted via HTTP.
   *
   * @param selectedParentFieldIds Incoming value from HTTP.
   */
  public void setSelectedParentFieldIds(String selectedParentFieldIds)
  {
    // This delegates to the String overload, so an HTTP value goes through the same comma
    // splitting.
    setParentFieldIds(selectedParentFieldIds);
  }
}
