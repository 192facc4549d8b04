/*
 * Holds the options a worklog view query carries (retention, history, filter, row limit and sort
 * settings) as JAXB-annotated fields with getters and setters. maxRowCount and ascOrder get
 * defaults when missing, while ascWorklogOrder is returned as stored and may be null.
 */
package fr.garbelia.myaatm.rest.json.beans;

import javax.xml.bind.annotation.XmlElement;

public class WorklogQueryBean {

    @XmlElement
    private String retentionMode;
    @XmlElement
    private String retentionTime;
    @XmlElement
    private String worklogHistory;
    @XmlElement
    private String filterId;
    @XmlElement
    private Integer maxRowCount;
    @XmlElement
    private String sortBy;
    @XmlElement
    private Boolean ascOrder;
    @XmlElement
    private Boolean ascWorklogOrder;

    public String getRetentionMode() {
        return retentionMode;
    }

    public String getRetentionTime() {
        return retentionTime;
    }

    public String getWorklogHistory() {
        return worklogHistory;
    }

    public String getFilterId() {
        return filterId;
    }

    public Integer getMaxRowCount() {
        // A missing row count becomes -1, so callers can use the value without a null check. A
        // count explicitly sent as -1 looks the same as an absent one.
        if (maxRowCount == null) {
            return -1;
        }
        return maxRowCount;
    }

    public String getSortBy() {
        return sortBy;
    }

    /**
     * A missing ascOrder is reported as false, so callers always get a value.
     */
    public boolean getAscOrder() {
        return Boolean.TRUE.equals(ascOrder);
    }

    public void setRetentionMode(String retentionMode) {
        this.retentionMode = retentionMode;
    }

    public void setRetentionTime(String retentionTime) {
        this.retentionTime = retentionTime;
    }

    public void setWorklogHistory(String worklogHistory) {
        this.worklogHistory = worklogHistory;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setMaxRowCount(Integer maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * This setter takes a primitive, so ascOrder is never null once it has run. The field stays
     * null only when no value was supplied.
     */
    public void setAscOrder(boolean ascOrder) {
        this.ascOrder = ascOrder;
    }

    /**
     * @return the ascWorklogOrder
     */
    public Boolean getAscWorklogOrder() {
        // Unlike getAscOrder, no default is applied here; null means the option was not given.
        return ascWorklogOrder;
    }

    /**
     * @param ascWorklogOrder the ascWorklogOrder to set
     */
    public void setAscWorklogOrder(Boolean ascWorklogOrder) {
        this.ascWorklogOrder = ascWorklogOrder;
    }
}
