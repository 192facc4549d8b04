package fr.garbelia.commons.installer.item;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public class AbstractInstallableItem {
		
	/**
	 * Used to track the location of the resource
	 */
	private String srcLocation;
	
	/**
	 * Used to track the location of the resource
	 */
	private String destLocation;
	
	/**
	 * Used to track the location of the properties resources
	 */
	private String replacementPropertiesLocation;
	
	/**
	 * The condition
	 */
	private Condition condition;
	
	/**
	 * Default constructor
	 */
	public AbstractInstallableItem() {
		super();
	}

	
	/**
	 * Copy constructor
	 * @param _parent
	 * 		the parent object
	 */
	public AbstractInstallableItem(AbstractInstallableItem _parent) {
		// A null parent leaves every field unset, which is equal to a default-constructed item.
		this();
		
		if (_parent != null) {
			this.setSrcLocation(_parent.getSrcLocation());
			this.setDestLocation(_parent.getDestLocation());
			this.setReplacementPropertiesLocation(_parent.getReplacementPropertiesLocation());
			// The parent's condition object is shared, not copied; the getter may first create an
			// always-true condition on the parent so both hold the same instance.
			this.setCondition(_parent.getCondition());
		}
	}
	
	
	////// Getters / Setters

	/**
	 * Getter on the srcLocation 
	 * @return the srcLocation
	 */
	public String getSrcLocation() {
		return srcLocation;
	}

	/**
	 * Setter on the srcLocation 
	 * @param srcLocation 
	 * 		the srcLocation to set
	 */
	public void setSrcLocation(String srcLocation) {
		this.srcLocation = srcLocation;
	}

	/**
	 * Getter on the destLocation 
	 * @return the destLocation
	 */
	public String getDestLocation() {
		return destLocation;
	}

	/**
	 * Setter on the destLocation 
	 * @param destLocation 
	 * 		the destLocation to set
	 */
	public void setDestLocation(String destLocation) {
		this.destLocation = destLocation;
	}
	

	/**
	 * Getter on the condition 
	 * @return the condition or a condition that always displays
	 */
	public Condition getCondition() {
		// A null condition is lazily replaced and stored, so callers never receive null and later
		// calls return the same instance.
		if (this.condition == null) {
			// This fallback displays in every context and takes no init parameters.
			this.condition = new Condition() {
				@Override
				public boolean shouldDisplay(Map<String, Object> context) {
					return true;
				}

				@Override
				public void init(Map<String, String> params) throws PluginParseException {
				}
			};
		}
		return this.condition;
	}

	/**
	 * Setter on the condition 
	 * @param condition 
	 * 		the condition to set
	 */
	public void setCondition(Condition condition) {
		// Passing null here brings back the always-displaying default on the next get.
		this.condition = condition;
	}
	
	/**
	 * Getter on the replacementPropertiesLocation 
	 * @return the replacementPropertiesLocation
	 */
	public String getReplacementPropertiesLocation() {
		return replacementPropertiesLocation;
	}

	/**
	 * Setter on the replacementPropertiesLocation 
	 * @param replacementPropertiesLocation 
	 * 		the replacementPropertiesLocation to set
	 */
	public void setReplacementPropertiesLocation(String replacementPropertiesLocation) {
		this.replacementPropertiesLocation = replacementPropertiesLocation;
	}
}
