/*
 * Converts Jira custom field values to and from the plain strings stored in a report.
 * getValueFromCustomfieldObject(CustomField, Issue) reads a field's value from an issue and
 * encodes it by type: multiple-settable options become comma-separated option ids, users become
 * names or keys, project roles become their ids, and other values become their string forms.
 * getStringFromValue(CustomFieldType, CustomField, Object) turns a stored string back into display
 * text, mapping option ids back to option values. Both methods dispatch through an instanceof
 * chain, so when a type matches several branches, the first match decides the encoding. The
 * options manager is fetched lazily and then reused.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleCustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleSettableCustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractMultiCFType;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.customfields.impl.CascadingSelectCFType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.LazyLoadedOption;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.notification.type.UserCFNotificationTypeAware;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.jira.report.core.GroupDataKey;
import fr.garbelia.logger.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReportElementOnCustomField extends AbstractReportElementOnCustomField
{
	private final Logger								log	= Logger.getLogger(ReportElementOnCustomField.class);

	/**
	 * Obtained once when the class is loaded and shared by all instances.
	 */
	protected static CustomFieldManager	customFieldManager	= ComponentAccessor.getCustomFieldManager();

	/**
	 * Filled on first use by getOptionManager, so read it through that getter, since the field may
	 * still be null.
	 */
	protected OptionsManager						optionManager;

	public ReportElementOnCustomField(CustomField _customField, Class _fieldClass) 
	{
		super(_customField, _fieldClass);
	}

	/**
	 * Delegates to the inherited converter, passing the group key and the stored value unchanged.
	 */
	public String getStringFromValue(GroupDataKey _groupDataKey, String _value)
	{
		String sValue = null;
		sValue = converter.getStringFromValue(_groupDataKey, _value);
		return sValue;
	}

	/**
	 * Turns a stored string back into display text for the given field type. A null or empty input
	 * gives "", and a null result is also mapped to "" on return. An exception from any
	 * type-specific conversion is caught and the raw value's toString is returned instead, so a
	 * malformed id list still produces output.
	 */
	public String getStringFromValue(CustomFieldType _cft, CustomField _cf, Object _value)
	{
		String value = null;
		if(_value != null && !_value.equals(""))
		{
			try
			{
		        // Branch order matters because a field type can match several branches, and the
		        // first match wins.
		        if (_cft instanceof SelectCFType) 
		        {
		            value = _value.toString();
		        }
		        else if (_cft instanceof MultipleSettableCustomFieldType) 
		        {
		            // Example: a stored "10001,10002" becomes the values of those two options
		            // joined by ", ".
		            value = getStringFromValue((MultipleSettableCustomFieldType) _cft, _value);
		        }
		        else if (_cft instanceof MultipleCustomFieldType) 
		        {
		            value = getValueFromCustomfieldObject((MultipleCustomFieldType) _cft, _value);
		        }
		        else if (_cft instanceof AbstractSingleFieldType) 
		        {
		            value = getStringFromValue((AbstractSingleFieldType) _cft, _cf, _value);
		        }
		        else if (_cft instanceof UserCFNotificationTypeAware) 
		        {
		            value = getValueFromCustomfieldObject((UserCFNotificationTypeAware) _cft, _value);
		        }
		        else if (_cft instanceof DateCFType) 
		        {
		            value = _value.toString();
		        }
		        else if (_cft instanceof DateTimeCFType) 
		        {
		            value = _value.toString();
		        }
		        else if (_cft instanceof AbstractMultiCFType) 
		        {
		            value = _value.toString();
		        }
		        else if (_cft instanceof AbstractSingleFieldType) 
		        {
		            value = getValueFromCustomfieldObject((AbstractSingleFieldType) _cft, _value);
		        }
		        else
		        {
		        	value = _value.toString();
		        }
			}
			catch(Exception e)
			{
				value = _value.toString();
			}
			
		}
		return value == null ? "" : value;
	}

	
	 /**
	  * Reverses the option-id encoding made by
	  * getValueFromCustomfieldObject(MultipleSettableCustomFieldType, ...). Each comma-separated
	  * token is parsed as a Long option id and replaced by that option's value. Empty tokens are
	  * skipped by StringTokenizer, but a token holding spaces or letters throws
	  * NumberFormatException, which is left for the caller to catch.
	  */
	 public String getStringFromValue(MultipleSettableCustomFieldType _cft, Object _value) 
	 {
        StringBuffer value = new StringBuffer();
        StringTokenizer st = new StringTokenizer(_value.toString(), ",");
        // The first value is appended with no separator and later ones with ", ", so an input made
        // only of commas gives "".
        if(st.hasMoreTokens())
        {
        	Option option = getOptionManager().findByOptionId(Long.valueOf(st.nextToken()));
        	value.append(option.getValue());
        	while(st.hasMoreTokens())
        	{
        		option = getOptionManager().findByOptionId(Long.valueOf(st.nextToken()));
        		value.append(", ").append(option.getValue());
        	}
        }
        return value.toString();
	 }

    public String getStringFromValue(MultipleCustomFieldType _cft, Object _value) 
    {
       return _cft.getStringFromSingularObject(_value);
    }

    /**
     * Casts the value to String, so a non-String input throws ClassCastException. The string is
     * parsed by the field type and the resulting object is printed with toString.
     */
    public String getStringFromValue(AbstractSingleFieldType _cft, CustomField _cf, Object _value)
    {
        Object oValue = _cft.getSingularObjectFromString((String) _value);
        String sValue = oValue.toString();
       return sValue;
    }

    /**
     * Returns the value's own string form without consulting the field type.
     */
    public String getStringFromValue(AbstractSingleFieldType _cft, Object _value)
    {
        return _value.toString();
    }
    
   /**
    * Encodes the issue's current value of the field for storage in the report, and a null value
    * gives "". ProjectRole is tested on the value itself, after the user branch but before the
    * multi and single field type branches, so a role held by one of those types is stored as its
    * id.
    */
   public String getValueFromCustomfieldObject(CustomField _cf, Issue _issue) 
   {
        CustomFieldType cft = _cf.getCustomFieldType();
        Object value = _cf.getValue(_issue);
        String stringValue = "";
        if (value != null) 
        {
            if (cft instanceof SelectCFType) 
            {
                stringValue = value.toString();
            }
            else if (cft instanceof CascadingSelectCFType)
            {
            	stringValue = value.toString();
            }
            else if (cft instanceof MultipleSettableCustomFieldType) 
            {
                // Passes the field and issue rather than the value, because this encoding re-reads
                // the value and needs the issue's field configuration to list the options.
                stringValue = getValueFromCustomfieldObject((MultipleSettableCustomFieldType) cft, _cf, _issue);
            }
            else if (cft instanceof MultipleCustomFieldType) 
            {
                stringValue = getValueFromCustomfieldObject((MultipleCustomFieldType) cft, value);
            }
            else if (cft instanceof UserCFNotificationTypeAware)
            {
                stringValue = getValueFromCustomfieldObject((UserCFNotificationTypeAware) cft, value);
            }
            else if (value instanceof ProjectRole) 
            {
                stringValue = ((ProjectRole) value).getId().toString();
            }
            else if (cft instanceof AbstractMultiCFType)
            {
                stringValue = getValueFromCustomfieldObject((AbstractMultiCFType) cft, value);
            }
            else if (cft instanceof AbstractSingleFieldType) 
            {

                stringValue = getValueFromCustomfieldObject((AbstractSingleFieldType) cft, value);
            }
            else 
            {
            	stringValue = value.toString();
            }
        }
        return stringValue;
    }

    /**
     * Produces comma-separated option ids. When the value is a Collection, ids follow the order of
     * the options configured for the issue's context, not the order of selection, and an option
     * counts only when its value is in the collection. Example: configured options with ids 10, 11
     * and 12, with the values of 12 and 10 selected, give "10,12". Otherwise the value is treated
     * as CustomFieldParams, and its entries are taken as options in their own order.
     */
    public String getValueFromCustomfieldObject(MultipleSettableCustomFieldType _cft, CustomField _cf, Issue _issue) 
    {
    	StringBuffer value = new StringBuffer();
        Object _value = _cf.getValue(_issue);
        String itemSeparator = "";
        if (_value instanceof Collection) 
        {
            Collection values = (Collection) _value;

            FieldConfig fc = _cf.getRelevantConfig(_issue);
            Options options = _cft.getOptions(fc, null);

            for (Iterator iterator = options.iterator(); iterator.hasNext();) 
            {
                // Each option is cast to LazyLoadedOption, so an Options list holding another
                // Option type throws ClassCastException.
                LazyLoadedOption option = (LazyLoadedOption) iterator.next();
                if (values.contains(option.getValue())) 
                {
                	value.append(itemSeparator).append(option.getOptionId());
                    itemSeparator = ",";
                } 
            }
        } 
        else 
        {
            Collection values = ((CustomFieldParams) _value).getAllValues();
            for (Iterator iterator = values.iterator(); iterator.hasNext();) 
            {
                LazyLoadedOption option = (LazyLoadedOption) iterator.next();
                value.append(itemSeparator).append(option.getOptionId());
                itemSeparator = ",";
            }
        }
        return value.toString();
    }
    
    /**
     * Encodes a User as its name, a collection as a comma-joined list of User names and
     * ApplicationUser keys, a ProjectRole as its id, and a String as given. Any other value type
     * gives "".
     */
    public String getValueFromCustomfieldObject(UserCFNotificationTypeAware _cft, Object _value)
    {
    	StringBuffer value = new StringBuffer();
    	String itemSeparator = "";
    	if (_value instanceof User) 
        {
            User user = (User) _value;
            value.append(user.getName());
        } 
        else if (_value instanceof Collection) 
        {
            Collection users = (Collection) _value;
            for (Iterator iterator = users.iterator(); iterator.hasNext();)
            {
                Object oUser = iterator.next();
                if (oUser instanceof User)
                {
	                User user = (User) oUser;
    	            value.append(itemSeparator).append(user.getName());
                }
                else if (oUser instanceof ApplicationUser)
                {
                	ApplicationUser user = (ApplicationUser) oUser;
                    value.append(itemSeparator).append(user.getKey());
                }
                // The separator is switched on after every element, whatever its type, so an
                // element of an unlisted type adds no text but still puts a comma before the next
                // user.
                itemSeparator = ",";
            }
        } 
        else if (_value instanceof ProjectRole) 
        {
            value.append(((ProjectRole) _value).getId().toString());
        } 
        else if (_value instanceof String) 
        {
            return (String) _value;
        }

        return value.toString();
    }
	
    /**
     * Casts the value to Collection and joins the toString of each element with ",", so an empty
     * collection gives "".
     */
    public String getValueFromCustomfieldObject(AbstractMultiCFType _cft, Object _value)
    {
        StringBuffer value = new StringBuffer();
        String itemSeparator = "";
        Collection values = (Collection) _value;
        for (Iterator iterator = values.iterator(); iterator.hasNext();)
        {
        	String itemToString = iterator.next().toString();
            value.append(itemSeparator).append(itemToString);
            itemSeparator = ",";
        }
        return value.toString();
    }    

    /**
     * Lets the field type render its own singular object.
     */
    public String getValueFromCustomfieldObject(AbstractSingleFieldType _cft, Object _value)
    {
        return  _cft.getStringFromSingularObject(_value);
    }

    public String getValueFromCustomfieldObject(MultipleCustomFieldType _cft, Object _value)
    {
        return _value.toString();
    }
    
	/**
	 * Fetches the options manager on the first call and caches it in the instance field for later
	 * calls.
	 */
	public OptionsManager getOptionManager()
	{
		if(optionManager == null)
		{
			optionManager = ComponentAccessor.getOptionsManager();
		}
		return optionManager;
	}
   
}
