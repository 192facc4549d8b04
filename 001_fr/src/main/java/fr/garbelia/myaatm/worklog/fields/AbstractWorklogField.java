package fr.garbelia.myaatm.worklog.fields;

import com.atlassian.jira.issue.worklog.Worklog;

import fr.garbelia.myaatm.descriptor.WorklogFieldModuleDescriptor;

import java.util.Map;

/**
 * An abstract class that implements {@link WorklogField}. partially functional. Use as a starting class whenever possible.
 */
public abstract class AbstractWorklogField implements WorklogField
{
    /**
     * Base field holding the descriptor, the current value, the worklog and an optional list of
     * allowed values.
     */
    private static final long serialVersionUID = 1L;

    protected WorklogFieldModuleDescriptor descriptor;
    protected Object value;
    protected Worklog worklog;
    protected String[] allowedValues;

    public AbstractWorklogField()
    {
    }

    @Override
    public WorklogField newWorklogField()
    {
        // Returns null if reflective creation fails, e.g. when the subclass has no public
        // no-argument constructor.
        AbstractWorklogField worklogField = null;
        try
        {
            worklogField = (AbstractWorklogField) this.getClass().newInstance();
            // Only the descriptor is copied; value and worklog start empty in the new field.
            worklogField.setDescriptor(this.descriptor);
        }
        catch (Exception e)
        {
        }
        return worklogField;
    }

    @Override
    public Object getValue()
    {
        // A null value is reported as the default but is not stored.
        if (value == null)
        {
            return getDefaultValue();
        }
        return value;

    }

    @Override
    public void setValue(Object _value)
    {
        value = _value;
    }

    /**
     * Default Validate implementation. By default, returns true if the value is part of the allowedValues member,
     * otherwise resets the value to the default one and returns false.
     * Classes reimplementing WorklogField don't have to reimplement this method simply set the allowedValues member
     */
    @Override
    public boolean validate(Map<String, WorklogField> worklogFields)
    {
        // With no allowedValues every value fails and is reset to the default.
        if (allowedValues != null && value != null)
        {
            for (int i = 0; i < allowedValues.length; i++)
            {
                if (value.equals(allowedValues[i]))
                {
                    return true;
                }
            }
        }

        // Goes through setValue so subclass conversions also apply to the default.
        setValue(getDefaultValue());
        return false;
    }

    public String[] getAllowedValues()
    {
        return this.allowedValues;
    }

    /**
     * Returns the HTML id of this field.
     * <p/>
     * Its composed of wl_%entityName%_%key% so for example 'wl_projet_geometrical_card'
     *
     * @return the HTML id of this field
     */
    @Override
    public final String getId()
    {
        // Derived from the descriptor, so the descriptor must be set before this is called.
        return "wl_" + getEntityName() + "_" + getKey();
    }

    /**
     * Because sometimes, the default getValue may not be the correct return type,
     * implementations are allowed to override this method at their convenience.
     * <p/>
     * Non overriden implementations will be default to the value return by {@link #getValue()}.
     *
     * @return the native value of this field
     */
    @Override
    public Object getNativeValue()
    {
        return getValue();
    }

    /**
     * Because sometimes you need more formatting than what {@link #setValue(Object)} provides, you can override this
     * method.
     * <p/>
     * Non overriden implementations will do nothing.
     */
    @Override
    public void formatForDisplay()
    {
    }

    @Override
    public Worklog getWorklog()
    {
        return worklog;
    }

    @Override
    public void setWorklog(Worklog _worklog)
    {
        worklog = _worklog;
    }

    /**
     * Default implementation simply returns a generic Error message. Override at your convenience.
     *
     * @return generic Error message.
     */
    @Override
    public String getValidationError()
    {
        return "Invaild or missing data.";
    }

    @Override
    public String getKey()
    {
        return descriptor.getKey();
    }

    @Override
    public String getCompleteKey()
    {
        // Built from entity and field name, not the descriptor key; e.g. "projet:mass".
        return getEntityName() + ":" + getFieldName();
    }

    @Override
    public String getEntityName()
    {
        return descriptor.getEntityName();
    }

    @Override
    public String getFieldName()
    {
        return descriptor.getFieldName();
    }

    @Override
    public WorklogFieldModuleDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void setDescriptor(WorklogFieldModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getDescriptionI18nKey()
    {
    	// Without an explicit key one is derived, e.g. "projet.mass.description".
    	if (descriptor.getDescriptionI18nKey() == null)
    	{
			return descriptor.getEntityName() + "." + descriptor.getFieldName() + ".description";
    	}
    	else
    	{
    		return descriptor.getDescriptionI18nKey();
    	}
	}
}
