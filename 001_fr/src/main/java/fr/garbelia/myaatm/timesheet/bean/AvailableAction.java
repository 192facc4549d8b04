/*
 * JAXB-serialisable bean holding an action with its name and description. Values are set only
 * through the constructor and read through getters.
 */
package fr.garbelia.myaatm.timesheet.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AvailableAction {

    @XmlElement
    private String action;

    @XmlElement
    private String name;

    @XmlElement
    private String desc;

    /**
     * No-argument constructor required by JAXB to instantiate the class when unmarshalling.
     */
    public AvailableAction() {

    }

    public AvailableAction(String action, String name, String desc) {
        this.action = action;
        this.name = name;
        this.desc = desc;
    }

    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

}
