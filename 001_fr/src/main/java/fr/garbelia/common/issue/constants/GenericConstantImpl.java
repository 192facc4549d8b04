package fr.garbelia.common.issue.constants;

import org.ofbiz.core.entity.GenericValue;

/**
 * Base of the constants: reads and writes through the constant it wraps, an entity engine value or
 * an ActiveObjects entity.
 */
public class GenericConstantImpl implements GenericConstant
{
	/**
	 * Every getter and setter passes straight through to this constant, so setters change the
	 * wrapped value itself.
	 */
	protected final GenericConstant genericConstant;

	public GenericConstantImpl(GenericValue _genericValue)
	{
		// The entity engine value is wrapped, not copied, so its changes show through this
		// constant.
		genericConstant = new GenericConstantOfBizImpl(_genericValue);
	}

	public GenericConstantImpl(GenericConstant _genericConstant)
	{
		genericConstant = _genericConstant;
	}

	public int getId()
	{
		return genericConstant.getId();
	}

	public String getName()
	{
		return genericConstant.getName();
	}

	public void setName(String _name)
	{
		genericConstant.setName(_name);
	}

	public String getDescription()
	{
		return genericConstant.getDescription();
	}

	public void setDescription(String _description)
	{
		genericConstant.setDescription(_description);
	}

	public String getIconUrl()
	{
		return genericConstant.getIconUrl();
	}

	public void setIconUrl(String _iconUrl)
	{
		genericConstant.setIconUrl(_iconUrl);
	}

	public String getIconUrlHtml()
	{
		return genericConstant.getIconUrlHtml();
	}

	public String getColor()
	{
		return genericConstant.getColor();
	}

	public void setColor(String _color)
	{
		genericConstant.setColor(_color);
	}

	public Long getSequence()
	{
		return genericConstant.getSequence();
	}

	public void setSequence(Long _sequence)
	{
		genericConstant.setSequence(_sequence);
	}

	/**
	 * @return the entity engine's value, or null for a constant stored by ActiveObjects
	 */
	public GenericValue getGenericValue()
	{
		// Decided by the wrapped type, so any constant that is not the entity engine's gives null
		// here, whatever its own getGenericValue returns.
		return genericConstant instanceof GenericConstantOfBizImpl ? genericConstant.getGenericValue() : null;
	}
}
