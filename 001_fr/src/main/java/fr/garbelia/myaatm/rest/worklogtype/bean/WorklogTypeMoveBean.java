package fr.garbelia.myaatm.rest.worklogtype.bean;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Data about moving a worklog type resource. The main thing is the Position
 * enum - either:
 * <ul>
 * <li>{@link Position#Earlier} - move this worklog type earlier in its worklog
 * type scheme;</li>
 * <li>{@link Position#Later} - move this worklog type later in its worklog type
 * scheme;</li>
 * <li>{@link Position#First} - move this worklog type first in its worklog type
 * scheme;</li>
 * <li>{@link Position#Last} - move this worklog type last in its worklog type scheme.</li>
 * </ul>
 * <p/>
 * After having validated the resource, this can be deserialized using
 * {@link javax.xml.bind.JAXB#unmarshal(java.io.InputStream, Class)}.
 */
@XmlRootElement(name = "worklogType")
public class WorklogTypeMoveBean {

	/**
	 * Public annotated fields are bound directly by JAXB; both are null when absent from the
	 * request.
	 */
	@XmlElement
	public URI after;
	
    @XmlElement
    public Position position;

    /**
     * Enum constant names are the exact values accepted in the position element, case included.
     */
    public static enum Position {
        Earlier,
        Later,
        First,
        Last
    }
}
