/*
 * Collects an icon name and URL through chained setters that each return this; build then copies
 * both into a new IconBean, and any value never set stays null.
 */
package fr.garbelia.myaatm.rest.worklogtype.bean;

/**
 * Builder class.
 *
 */
public class IconBeanBuilder {
	String name;
	String iconUrl;

	public IconBeanBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public IconBeanBuilder setIconUrl(String _iconUrl) {
		this.iconUrl = _iconUrl;
		return this;
	}

	public static IconBeanBuilder newBuilder() {
		return new IconBeanBuilder();
	}

	public IconBean build() {
		IconBean iconBean= new IconBean();

		iconBean.name = this.name;
		iconBean.iconUrl = this.iconUrl;

		return iconBean;
	}


}
