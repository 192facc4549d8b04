/*
 * Builds the workflow-editor parameters for a date-reached condition and the single argument its
 * descriptor saves. getDateFields puts the due date first, then each custom field whose type is a
 * DateCFType or DateTimeCFType, in a LinkedHashMap so the form keeps that order. The input form
 * gets this map, the view reads the stored dateField argument and looks its name up in a freshly
 * built map, and the edit form gets both.
 */
package com.garbelia.jira.workflow.factory;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.garbelia.jira.workflow.condition.AbstractDateReachedCondition;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Factory of the date-reached conditions: the form offers the date fields (the due date and the
 * date custom fields, id to name) and keeps the one chosen as the condition's argument.
 */
public abstract class AbstractWorkflowReachedDateConditionPluginFactory extends AbstractWorkflowPluginFactory
        implements WorkflowPluginConditionFactory {

    public static final String DATE_FIELDS = "dateFields";

    protected final FieldManager fieldManager;
    protected final CustomFieldManager customFieldManager;

    public AbstractWorkflowReachedDateConditionPluginFactory(FieldManager _fieldManager, CustomFieldManager _customFieldManager) {
        this.fieldManager = _fieldManager;
        this.customFieldManager = _customFieldManager;
    }

    public Map<String, ?> getDescriptorParams(Map<String, Object> _conditionParams) {
        // extractSingleParam pulls the one submitted value for dateField, and the singleton map
        // means the descriptor holds only that argument.
        return Collections.singletonMap(AbstractDateReachedCondition.DATE_FIELD,
                extractSingleParam(_conditionParams, AbstractDateReachedCondition.DATE_FIELD));
    }

    protected void getVelocityParamsForInput(Map<String, Object> _velocityParams) {
        _velocityParams.put(DATE_FIELDS, getDateFields());
    }

    protected void getVelocityParamsForEdit(Map<String, Object> _velocityParams, AbstractDescriptor _descriptor) {
        // Input parameters come first, then the view parameters add the currently stored field and
        // its name.
        getVelocityParamsForInput(_velocityParams);
        getVelocityParamsForView(_velocityParams, _descriptor);
    }

    protected void getVelocityParamsForView(Map<String, Object> _velocityParams, AbstractDescriptor _descriptor) {
        String dateField = (String) ((ConditionDescriptor) _descriptor).getArgs().get(AbstractDateReachedCondition.DATE_FIELD);
        _velocityParams.put(AbstractDateReachedCondition.DATE_FIELD, dateField);
        // A stored id that is no longer listed, such as a deleted date custom field, yields a null
        // name while the id itself is still passed.
        _velocityParams.put("dateFieldName", getDateFields().get(dateField));
    }

    public Map<String, String> getDateFields() {
        Map<String, String> dateFields = new LinkedHashMap<String, String>();
        dateFields.put(AbstractDateReachedCondition.DUE_DATE, "Due Date");
        for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
            if (customField.getCustomFieldType() instanceof DateCFType || customField.getCustomFieldType() instanceof DateTimeCFType) {
                dateFields.put(customField.getId(), customField.getName());
            }
        }
        return dateFields;
    }
}
