package fr.garbelia.myaatm.rest.worklogtype.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * After having validated the bean, this can be deserialized
 *    using {@link javax.xml.bind.JAXB#unmarshal(java.io.InputStream, Class)}.
 *
 */
@XmlRootElement(name = "deleteAndReplaceWorklogType")
public class DeleteAndReplaceWorklogTypeBean {
    /**
     * Holds the id of the worklog type that receives the worklogs of the deleted one; null when
     * the request omits it.
     */
    @XmlElement
    private Long moveWorklogsTo;

    public Long getMoveWorklogsTo(){
        return moveWorklogsTo;
    }
    public void setMoveWorklogsTo(Long _moveWorklogsTo){
        this.moveWorklogsTo = _moveWorklogsTo;
    }
}
