package fr.garbelia.myaatm.worklog.fields;

import com.atlassian.jira.issue.worklog.Worklog;

import fr.garbelia.myaatm.descriptor.WorklogFieldModuleDescriptor;

import java.util.List;
import java.util.Map;

/**
 * Interface that defines a Worklog field for JIRA
 */
public interface WorklogField
{
    /**
     * Descriptor this field was created from; the key and names below come from it.
     */
    WorklogFieldModuleDescriptor getDescriptor();

    /**
     * get the key attached to this field. It is set in the plugin.xml
     *
     * @return the key of the {@link WorklogField}
     */
    String getKey();

    /**
     * Entity for which the {@link WorklogField} is intented e.g. Projet can give rise to a {@link WorklogField}
     *
     * @return Entity for which the {@link WorklogField} is intended
     */
    String getEntityName();

    /**
     * The field name, e.g. mass_of_project ...
     *
     * @return field name
     */
    String getFieldName();

	/**
	 * HTML id built from the entity name and key.
	 */
	String getId();

    /**
     * The complete key identifies the field across entities.
     *
     * @return the complete key of the field
     */
    String getCompleteKey();

    /**
     * returns a 'fresh' field, just by copying the underlying descriptor
     *
     * @return a new, non-initalized instance of the same worklog field
     */
    WorklogField newWorklogField();

	/**
	 * A la maniere du fichier i18n
	 * @return the display name of the field
	 */
	String getDisplayName();

    /**
     * Current value, or the default when none is set.
     */
    Object getValue();

    void setValue(Object value);

	Object getDefaultValue();

    /**
     * Receives all fields by complete key so a check can look at other fields; may replace the
     * value on failure.
     */
    boolean validate(Map<String, WorklogField> worklogFields);

    @SuppressWarnings("rawtypes")
	boolean hide(List worklogFields);

    /**
	 * select pour affiche une liste, dropselect, ...
	 * @return the display type of the field
	 */
	String getDisplayType();

    /**
     * Value in the type the field stores, which may differ from what getValue returns.
     */
    Object getNativeValue();

    /**
     * Rewrites the value into its display form.
     */
    void formatForDisplay();

    Worklog getWorklog();

    void setWorklog(Worklog worklog);

    String getValidationError();
}
