package fr.garbelia.myaatm.rest.worklogtype.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST bean for representing a Jira icon: an icon url and the icon name.
 *
 */
@XmlRootElement(name = "icon")
public class IconBean {
	/**
	 * Both fields are package-private so IconBeanBuilder can set them directly without going
	 * through the setters.
	 */
	@XmlElement
	String name;
	@XmlElement
	String iconUrl;

	public IconBean(){}

	public IconBean(String _name, String _iconUrl){
		this.name = _name;
		this.iconUrl = _iconUrl;
	}

	// - getters -

	public String getName(){
		return this.name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	// - setters -

	public void setName(String _name) {
		this.name = _name;
	}

	/**
	 * The setter is spelled setIconurl while the getter is getIconUrl, so bean-style tooling will
	 * not pair them as one property.
	 */
	public void setIconurl(String _iconUrl) {
		this.iconUrl = _iconUrl;
	}
}
