/*
 * Wraps an entity engine value and reads or writes each constant property straight on it by field
 * name. Setters change only the value held in memory; storing it is left to the code that holds
 * the value.
 */
package fr.garbelia.common.issue.constants;

import org.apache.commons.lang.StringEscapeUtils;
import org.ofbiz.core.entity.GenericValue;

/**
 * A constant stored by the entity engine, with the fields id, name, description, iconurl,
 * statusColor and sequence.
 */
public class GenericConstantOfBizImpl implements GenericConstant
{
	private final GenericValue genericValue;

	public GenericConstantOfBizImpl(GenericValue _genericValue)
	{
		genericValue = _genericValue;
	}

	public int getId()
	{
		// The id is kept as a string, so a missing or non-numeric id makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(genericValue.getString("id"));
	}

	public String getName()
	{
		return genericValue.getString("name");
	}

	public void setName(String _name)
	{
		genericValue.set("name", _name);
	}

	public String getDescription()
	{
		return genericValue.getString("description");
	}

	public void setDescription(String _description)
	{
		genericValue.set("description", _description);
	}

	public String getIconUrl()
	{
		return genericValue.getString("iconurl");
	}

	public void setIconUrl(String _iconUrl)
	{
		genericValue.set("iconurl", _iconUrl);
	}

	public String getIconUrlHtml()
	{
		// Escaped so the URL can go into HTML markup as it is; a null icon URL stays null.
		return StringEscapeUtils.escapeHtml(getIconUrl());
	}

	public String getColor()
	{
		return genericValue.getString("statusColor");
	}

	public void setColor(String _color)
	{
		genericValue.set("statusColor", _color);
	}

	public Long getSequence()
	{
		// Null when no sequence is set; the managers' sorting puts such constants last.
		return genericValue.getLong("sequence");
	}

	public void setSequence(Long _sequence)
	{
		genericValue.set("sequence", _sequence);
	}

	public GenericValue getGenericValue()
	{
		return genericValue;
	}
}
