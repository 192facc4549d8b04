/*
 * Serialises a worklog type for REST responses through JAXB. The four-argument constructor copies
 * the fields from a WorklogType and adds the resource link, the operations and the default flag.
 * The nested Builder sets the same identity and display fields by hand, plus nameTranslation, but
 * never sets self, operations, expand or the default flag. Getters and setters expose each field
 * for marshalling and for callers.
 */
package fr.garbelia.myaatm.rest.worklogtype.bean;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.myaatm.config.WorklogType;

import java.net.URI;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST bean for representing a Jira WorklogType: an icon url and the WorklogType name.
 *
 */
@XmlRootElement(name = "worklogType")
public class WorklogTypeBean {
	/**
	 * Written as an XML attribute rather than an element. Neither constructor nor the Builder sets
	 * it, so it stays null until setExpand is called.
	 */
	@XmlAttribute
	private String expand;
	@XmlElement
	private URI self;
	@XmlElement
	private ArrayList<WebItemBean> operations;
	@XmlElement
	Integer id;
	@XmlElement
	String name;
	@XmlElement
	String nameTranslation;
	@XmlElement
	String description;
	@XmlElement
	Long linkedRole;
	@XmlElement
	Long sequence;
	@XmlElement
	String iconUrl;
	@XmlElement
	String color;
	/**
	 * A primitive, so it is false on any bean made by the no-argument constructor or by the
	 * Builder.
	 */
	@XmlElement
	boolean isDefaultWorklogType;

	/**
	 * Lets JAXB create instances while unmarshalling; all fields start null or false.
	 */
	public WorklogTypeBean(){}

    public WorklogTypeBean(WorklogType _worklogType, boolean _isDefaultWorklogType, URI _self) {
    	// Delegates with null operations, so by JAXB's default beans made this way marshal without
    	// an operations element.
    	this(_worklogType, _isDefaultWorklogType, _self, null);
    }

    /**
     *
     * @param _operations - WorklogType operations
     */
    public WorklogTypeBean(WorklogType _worklogType, boolean _isDefaultWorklogType, URI _self, ArrayList<WebItemBean> _operations) {
        // Reads from the given WorklogType, so a null argument fails here with a
        // NullPointerException. nameTranslation is not copied and stays null.
        id = _worklogType.getId();
        name = _worklogType.getName();
        description = _worklogType.getDescription();
        sequence = _worklogType.getSequence();
        color = _worklogType.getColor();
        iconUrl = _worklogType.getIconUrl();
        linkedRole = _worklogType.getLinkedRole();
        this.self = _self;
        this.operations = _operations;
        this.setDefaultWorklogType(_isDefaultWorklogType);


    }
    /**
     * fluent builder
     *
     */
	public static class Builder{
		String name;
		String nameTranslation;
		Integer id;
		String description;
		Long linkedRole;
		Long sequence;
		String iconUrl;
		String color;

		/**
		 * Package-private constructor, so callers outside this package obtain a builder through
		 * newBuilder.
		 */
		Builder(){}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setNameTranslation(String nameTranslation) {
			this.nameTranslation = nameTranslation;
			return this;
		}

		public Builder setId(Integer id) {
			this.id = id;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setIconUrl(String _iconUrl) {
			this.iconUrl = _iconUrl;
			return this;
		}

		public Builder setLinkedRole(Long linkedRole) {
			this.linkedRole = linkedRole;
			return this;
		}

		public Builder setSequence(Long sequence) {
			this.sequence = sequence;
			return this;
		}

		public Builder setColor(String _color) {
			this.color = _color;
			return this;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Copies the eight collected fields onto a bean made with the no-argument constructor.
		 * That leaves self, operations and expand null and isDefaultWorklogType false, and each
		 * call yields an independent bean.
		 */
		public WorklogTypeBean build() {
			WorklogTypeBean worklogTypeBean= new WorklogTypeBean();

			worklogTypeBean.name = this.name;
			worklogTypeBean.nameTranslation = this.nameTranslation;
			worklogTypeBean.id = this.id;
			worklogTypeBean.description = this.description;
			worklogTypeBean.sequence = this.sequence;
			worklogTypeBean.color = this.color;
			worklogTypeBean.iconUrl = this.iconUrl;
			worklogTypeBean.linkedRole = this.linkedRole;

			return worklogTypeBean;
		}

	}

	public Integer getId() {
		return id;
	}
	public String getName(){
		return name;
	}
	public String getNameTranslation() {
		return nameTranslation;
	}
	public String getDescription() {
		return description;
	}
	public Long getLinkedRole() {
		return linkedRole;
	}
	public Long getSequence() {
		return sequence;
	}
	public String getIconurl() {
		return iconUrl;
	}

	public String getColor() {
		return color;
	}

	public URI getSelf() {
		return self;
	}


	/**
	 * Returns the stored list reference itself, so changes made through it show up in this bean.
	 */
	public ArrayList<WebItemBean> getOperations() {
		return operations;
	}

	public String getExpand() {
		return expand;
	}
	/**
	 *
	 * To Setters
	 */

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public void setSelf(URI self) {
		this.self = self;
	}

	/**
	 * Stores the given list reference as is, so later changes to that list show up in this bean.
	 */
	public void setOperations(ArrayList<WebItemBean> operations) {
		this.operations = operations;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLinkedRole(Long linkedRole) {
		this.linkedRole = linkedRole;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	public void setIconurl(String iconurl) {
		this.iconUrl = iconurl;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public boolean isDefaultWorklogType() {
		return isDefaultWorklogType;
	}

	/**
	 * Besides this setter, only the four-argument constructor sets the flag.
	 */
	public void setDefaultWorklogType(boolean isDefaultWorklogType) {
		this.isDefaultWorklogType = isDefaultWorklogType;
	}
}
