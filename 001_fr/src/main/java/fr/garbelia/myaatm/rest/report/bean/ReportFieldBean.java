package fr.garbelia.myaatm.rest.report.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A field a report can be built on: its code (the report element key), its label and description.
 */
@XmlRootElement
public class ReportFieldBean {
  /**
   * Write-only: JAXB reads the fields through the annotations, so no getters are needed.
   */
  @XmlElement
  private String code;
  @XmlElement
  private String label;
  @XmlElement
  private String description;

  public void setCode(String _code) {
    this.code = _code;
  }

  public void setLabel(String _label) {
    this.label = _label;
  }

  public void setDescription(String _description) {
    this.description = _description;
  }
}
