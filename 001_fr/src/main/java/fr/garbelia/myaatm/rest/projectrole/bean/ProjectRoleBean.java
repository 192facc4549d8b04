/*
 * A JAXB-annotated project role bean, serialised under the root element "projectRole". Its fields
 * are public and may be set directly, or filled through the nested Builder. The Builder copies
 * name, id, description and self into a new instance when build is called.
 */
package fr.garbelia.myaatm.rest.projectrole.bean;

import java.net.URI;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "projectRole")
public class ProjectRoleBean {

  @XmlElement
  public String name;

  @XmlElement
  public Long id;

  @XmlElement
  public String description;

  @XmlElement
  public URI self;

  @XmlElement
  public Collection<RoleActorBean> actors;

  /**
   * Each setter returns the same builder so calls can be chained, and build can be called more
   * than once to make separate beans.
   */
  public static class Builder {

    String name;
    Long id;
    String description;
    URI self;

    /**
     * Package-private, so code outside this package gets a builder through newBuilder.
     */
    Builder() {
      // NOOP
    }

    public Builder name(final String name) {
      this.name = name;
      return this;
    }

    public Builder id(final Long id) {
      this.id = id;
      return this;
    }

    public Builder description(final String description) {
      this.description = description;
      return this;
    }

    public Builder description(final URI self) {
      this.self = self;
      return this;
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    /**
     * Only the four builder fields are copied, so actors stays null unless it is assigned on the
     * bean afterwards.
     */
    public ProjectRoleBean build() {
      final ProjectRoleBean bean = new ProjectRoleBean();
      bean.name = name;
      bean.id = id;
      bean.description = description;
      bean.self = self;
      return bean;
    }

  }

}
