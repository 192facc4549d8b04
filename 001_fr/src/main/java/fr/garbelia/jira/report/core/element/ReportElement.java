/*
 * Describes one field a report can group by: a key, a field name, a description, a field class and
 * an optional i18n suffix. getFieldValue reads the field from any object by reflection, through
 * the public no-argument getter named "get" plus the capitalized field name. getNodeValue and
 * buildContext are the hooks GroupDataKey calls; here, null becomes an empty string and the
 * context gets nothing.
 */
package fr.garbelia.jira.report.core.element;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang.WordUtils;

public class ReportElement {

    private String key;

    private String field;

    private String i18nKeyField;

    private Class  fieldClass;

    private String description;

    public ReportElement(final String _key, String _field, String _description, Class _fieldClass) {
        this.setKey(_key);
        this.setDescription(_description);
        this.setField(_field);
        this.setFieldClass(_fieldClass);
    }

    public Object getNodeValue(Object _value) {
        if (_value == null) {
            return "";
        }
        return _value;
    }

    public void buildContext(final Map<String, Object> _context, final Object _value) {
    };

    public String getDescription() {
        return description;
    }

    public String getField() {
        return field;
    }

    public String getRealField() {
        return field;
    }

    public String getDisplayedField() {
        return field;
    }

    public String getI18nKeyField() {
        // For field "assignee" with no i18n key set, this gives "workload.report.assignee".
        return "workload.report." + (i18nKeyField != null ? i18nKeyField : field);
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public ReportElement setI18nKeyField(String _i18nKeyField) {
        this.i18nKeyField = _i18nKeyField;
        return this;
    }

    public String getKey() {
        return key;
    }

    protected void setDescription(String _description) {
        this.description = _description;
    }

    protected void setField(String _field) {
        this.field = _field;
    }

    protected void setKey(String _key) {
        this.key = _key;
    }

    public Class getFieldClass() {
        return fieldClass;
    }

    protected void setFieldClass(Class _fieldClass) {
        this.fieldClass = _fieldClass;
    }

    /**
     * Uses getRealField, which subclasses can point elsewhere, for example to "issue".
     */
    public Object getFieldValue(Object _object) throws Exception {
        return getFieldValue(_object, getRealField());
    }

    public Object getFieldValue(Object _object, String _field) throws Exception {
        Object value = null;

        Class clazz = _object.getClass();

        // WordUtils.capitalize upper-cases only the first letter, so "dueDate" looks for
        // getDueDate. Class.getMethod throws NoSuchMethodException instead of returning null when
        // no such getter exists.
        Method method = clazz.getMethod("get" + WordUtils.capitalize(_field), (Class[]) null);

        if (method != null) {
            value = method.invoke(_object, (Object[]) null);
        }

        return value;
    }
}
