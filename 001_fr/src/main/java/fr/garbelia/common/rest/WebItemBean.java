/*
 * JAXB-annotated holder that copies a WebItem's properties into fields serialized through their
 * @XmlElement annotations.
 */
package fr.garbelia.common.rest;

import com.atlassian.plugin.web.api.WebItem;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * A rest representation of a web item
 * </p>
 *
 */
public class WebItemBean
{
	@XmlElement private String id;
	@XmlElement private String section;
	@XmlElement private String styleClass;
	@XmlElement private String label;
	@XmlElement private String title;
	@XmlElement private String url;
	@XmlElement private Integer weight;
	@XmlElement private Map<String, String> params;

	/**
	 * No-argument constructor, which JAXB needs to create the bean when unmarshalling.
	 */
	public WebItemBean() {}

	public WebItemBean( String id, String section, String styleClass, String label, String title, String url, Integer weight, 
			Map<String, String> params ) {
		this.id=id;
		this.section=section;
		this.styleClass=styleClass;
		this.label=label;
		this.title=title;
		this.url=url;
		this.weight=weight;
		// The params map is stored as passed, not copied, so later changes to it show in the bean.
		this.params=params;
	}
	
	
	public WebItemBean(WebItem _webItem) {
		this(_webItem.getId(),_webItem.getSection(),_webItem.getStyleClass(),_webItem.getLabel(),
		_webItem.getTitle(),_webItem.getUrl(),_webItem.getWeight(),_webItem.getParams());
	}
	
	/**
	 * Leaves params out of the output; null fields print as null.
	 */
	public String toString() {
		StringBuffer  sb = new StringBuffer();
		
		sb.append("WebItemBean{")
		.append("id='" + this.id + "',")
		.append("section='" + this.section + "',")
		.append("styleClass='" + this.styleClass + "',")
		.append("label='" + this.label + "',")
		.append("title='" + this.title + "',")
		.append("url='" + this.url + "',")
		.append("weight='" + this.weight + "'")
		.append("}");
		return sb.toString();
	}
}
