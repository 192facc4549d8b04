/*
 * Report element backed by a Jira custom field. The element key is the field id, the real field is
 * "issue", and the description is the field's name key. At construction it picks a converter
 * according to the field's type. getNodeValue then casts the grouped object to Issue and asks that
 * converter for the field's value as a string, while buildContext stores the issue under "issue".
 * The display name and i18n key are looked up again through the custom field manager on each call,
 * using the element key.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleCustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleSettableCustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractMultiCFType;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.notification.type.UserCFNotificationTypeAware;

import fr.garbelia.jira.report.core.GroupDataKey;
import fr.garbelia.jira.report.core.element.converter.ReportElementOnCustomFieldConverter;
import fr.garbelia.jira.report.core.element.converter.ReportElementOnCustomFieldConverterProvider;
import fr.garbelia.logger.Logger;

import java.util.Map;

public abstract class AbstractReportElementOnCustomField extends ReportElement implements
        ReportElementOnCustomFieldConverter {

    private final Logger log = Logger.getLogger(AbstractReportElementOnCustomField.class);

    /**
     * Shared by all instances and resolved once, when the class is first initialized.
     */
    protected static CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

    protected OptionsManager optionManager;

    protected CustomField customField;

    protected ReportElementOnCustomFieldConverter converter;

    /**
     * customField must be assigned before getConverter runs, because the converter is chosen from
     * its type.
     */
    public AbstractReportElementOnCustomField(CustomField _customField, Class _fieldClass) {
        super(_customField.getId(), "issue", _customField.getNameKey(), _fieldClass);
        customField = _customField;
        converter = getConverter();
    }

    /**
     * The first matching test wins, so a type that matches several interfaces gets the converter
     * of the earliest branch.
     */
    private ReportElementOnCustomFieldConverter getConverter() {
        CustomFieldType cft = customField.getCustomFieldType();

        ReportElementOnCustomFieldConverter converter = null;

        // Select and multiple types are tested first and get the default converter; user, date
        // and other single field types get their own below.
        if (cft instanceof SelectCFType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDefaultConverter(cft);
        } else if (cft instanceof MultipleSettableCustomFieldType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDefaultConverter(cft);
        } else if (cft instanceof MultipleCustomFieldType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDefaultConverter(cft);
        } // Checking user type
          // Checking date type
        else if (cft instanceof UserCFNotificationTypeAware) {
            converter = ReportElementOnCustomFieldConverterProvider
                    .getUserCFNotificationTypeAwareConverter((UserCFNotificationTypeAware) cft);
        } else if (cft instanceof DateCFType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDateCFTypeConverter((DateCFType) cft);
        } else if (cft instanceof DateTimeCFType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDateTimeCFTypeConverter((DateTimeCFType) cft);
        }
        // Checking multiple type
        else if (cft instanceof AbstractMultiCFType) {
            converter = ReportElementOnCustomFieldConverterProvider.getDefaultConverter(cft);
        }
        // Checking single field type.
        else if (cft instanceof AbstractSingleFieldType) {
            converter =
                    ReportElementOnCustomFieldConverterProvider
                            .getAbstractSingleFieldTypeConverter((AbstractSingleFieldType) cft);
        } else {
            // Types matching none of the tests also get the default converter.
            converter = ReportElementOnCustomFieldConverterProvider.getDefaultConverter(cft);
        }
        return converter;
    }

    /**
     * Because ReportElement.getFieldValue builds the getter name from this, reading the element's
     * value from an object calls its getIssue method.
     */
    public String getRealField() {
        return "issue";
    }

    public String getDisplayedField() {
        CustomField cf = customFieldManager.getCustomFieldObject(getKey());
        return cf.getName();
    }

    public String getI18nKeyField() {
        CustomField cf = customFieldManager.getCustomFieldObject(getKey());
        return cf.getNameKey();
    }

    /**
     * Looks the field up by key on each call, whereas getNodeValue uses the field instance kept at
     * construction.
     */
    protected CustomField getCustomField() {
        CustomField cf = customFieldManager.getCustomFieldObject(getKey());
        return cf;
    }

    protected CustomFieldType getCustomFieldType() {
        return getCustomField().getCustomFieldType();
    }

    /**
     * The value must be an Issue, since it is cast before being stored under "issue".
     */
    @Override
    public void buildContext(final Map<String, Object> _context, final Object _value) {
        Issue issue = (Issue) _value;
        _context.put("issue", issue);
    }

    /**
     * A null issue gives a null value, unlike the base class, which turns null into an empty
     * string.
     */
    @Override
    public Object getNodeValue(final Object _value) {
        Issue issue = (Issue) _value;
        String value = null;
        if (issue != null) {
            value = converter.getValueFromCustomfieldObject(customField, issue);
        }
        return value;
    }

    /**
     * Kept abstract so each concrete element supplies its own conversion, separate from the
     * converter chosen at construction.
     */
    @Override
    public abstract String getValueFromCustomfieldObject(CustomField _customField, Issue _issue);

    @Override
    public abstract String getStringFromValue(final GroupDataKey _groupDataKey, final String _value);

}
