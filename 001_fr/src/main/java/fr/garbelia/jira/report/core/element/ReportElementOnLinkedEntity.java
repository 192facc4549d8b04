/*
 * Base for report elements that list the entities linked to an issue by name. getNodeValue asks
 * the issue manager for the entities named by the subclass and joins their names. Subclasses
 * supply that entity name and the displayed field, which also serves as the i18n key.
 */
package fr.garbelia.jira.report.core.element;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public abstract class ReportElementOnLinkedEntity extends ReportElement
{
	/**
	 * Static but reassigned by every constructor call, so all instances share the last manager
	 * fetched.
	 */
	protected static IssueManager issueManager;
	
	private String entityDelimiter = "#";

	
	public ReportElementOnLinkedEntity(String _key, String _field, String _description, Class _fieldClass) 
	{
		super(_key, _field, _description, _fieldClass);
		issueManager = ComponentAccessor.getIssueManager();
	}
	
	public Object getNodeValue(Object _value)
	{
		StringBuffer sb = new StringBuffer();
		String value = null;
		Issue issue = (Issue) _value;
		try
		{
			List entities = issueManager.getEntitiesByIssueObject(getEntityName(), issue);
			// With exactly one entity, only the first token of its name before the delimiter is
			// kept, so "1.0#beta" gives "1.0". With several entities, the full names are joined
			// with "," and no cut is made.
			if (entities.size() == 1)
			{
				GenericValue gvComponent = (GenericValue) entities.get(0);
				String name = gvComponent.getString("name");
				StringTokenizer st = new StringTokenizer(name, getEntityDelimiter());
				if(st.hasMoreTokens())
				{
					sb.append(st.nextToken());
				}
				value = sb.toString();
			}
			else if(entities.size() > 1)
			{
				String valueDelim = "";
		        for (Iterator iterator = entities.iterator(); iterator.hasNext();)
		        {
		        	GenericValue gvComponent = (GenericValue) iterator.next();
                    sb.append(valueDelim).append(gvComponent.getString("name"));
                    valueDelim = ",";
		        }
		        value = sb.toString();
			}
			else
			{
				value = "";
			}
			
		}
		catch (GenericEntityException e)
		{
			// A lookup failure is printed and leaves value null, and that null is returned.
			e.printStackTrace();
		}
		
		return value;
	}
	
	public String getEntityDelimiter()
	{
		return entityDelimiter;
	}
	
	public void setEntityDelimiter(String _string)
	{
		entityDelimiter = _string;
	}
	
	public String getRealField()
	{
		return "issue";
	}
	
	public abstract String getDisplayedField();
	public abstract String getEntityName();

	public String getI18nKeyField()
	{
		return getDisplayedField();
	}
}
