package fr.garbelia.common.issue.constants;

import org.ofbiz.core.entity.GenericValue;

/**
 * An issue-like constant of the plug-in (such as a worklog type): a name, a description, an icon,
 * a colour and a position in the list.
 */
public interface GenericConstant
{
	/**
	 * For an entity engine constant, this is parsed from the stored id string.
	 */
	int getId();

	String getName();

	void setName(String _name);

	String getDescription();

	void setDescription(String _description);

	String getIconUrl();

	void setIconUrl(String _iconUrl);

	String getIconUrlHtml();

	String getColor();

	void setColor(String _color);

	/**
	 * Null when no position is stored; the move code sorts such constants last.
	 */
	Long getSequence();

	void setSequence(Long _sequence);

	/**
	 * @return the entity engine's value behind the constant, or null when it is stored elsewhere
	 */
	GenericValue getGenericValue();
}
