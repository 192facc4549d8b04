package fr.garbelia.myaatm.rest.projectrole.bean;

import com.atlassian.jira.security.roles.RoleActor;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A member of a project role (a user or a group), as the REST resources show it.
 */
@XmlRootElement(name = "projectRoleActor")
public class RoleActorBean {

  @XmlElement
  public String type;

  @XmlElement
  public String name;

  @XmlElement
  public String displayName;

  /**
   * The fields are public and set straight here; the bean keeps only the default constructor,
   * which JAXB needs. actor must not be null.
   */
  public static RoleActorBean convert(RoleActor actor) {
    final RoleActorBean bean = new RoleActorBean();
    bean.type = actor.getType();
    bean.name = actor.getParameter();
    bean.displayName = actor.getDescriptor();
    return bean;
  }
}
