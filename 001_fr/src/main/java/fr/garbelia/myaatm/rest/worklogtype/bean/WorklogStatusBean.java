/*
 * JAXB bean carrying a worklog status name and icon URL. It can be filled by its constructors, by
 * its setters, or by the nested Builder, which chains setters and copies its fields straight into
 * a fresh bean.
 */
package fr.garbelia.myaatm.rest.worklogtype.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST bean for representing a Jira WorklogStatus: an icon url and the WorklogStatus name.
 *
 */
@XmlRootElement(name = "worklogStatus")
public class WorklogStatusBean {
	@XmlElement
	String name;
	@XmlElement
	String iconUrl;

	public WorklogStatusBean(){}

	public WorklogStatusBean(String _worklogStatusName, String _worklogStatusIconUrl){
		this.name = _worklogStatusName;
		this.iconUrl = _worklogStatusIconUrl;
	}

	/**
     * fluent builder
     *
     */
	public static class Builder{
		String name;
		String iconUrl;

		/**
		 * Package-private, so code outside this package gets a builder only through newBuilder.
		 */
		Builder(){}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setIconUrl(String _iconUrl) {
			this.iconUrl = _iconUrl;
			return this;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Writes the bean fields directly, bypassing the setters. Each call returns a new bean, so
		 * the builder can be reused without changing beans already built.
		 */
		public WorklogStatusBean build() {
			WorklogStatusBean worklogTypeBean= new WorklogStatusBean();

			worklogTypeBean.name = this.name;
			worklogTypeBean.iconUrl = this.iconUrl;

			return worklogTypeBean;
		}

	}

	public String getName(){
		return name;
	}

	public String getIconurl() {
		return iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIconurl(String iconurl) {
		this.iconUrl = iconurl;
	}
}
