/*
 * Carries one work log entry across the REST layer as a JAXB/Jackson bean. Its fields follow
 * Jira's worklog JSON, extended with a worklog type, a status, deletable/updatable flags, an issue
 * id and estimate settings. Instances are built either through the nested Builder, whose build()
 * hands the collected values to the private constructor, or through the no-argument constructor
 * plus setters. Visibility and its isVisibilitySet flag are kept in step because every assignment
 * to visibility goes through setVisibility. getCommentLevel derives a "type:value" string from the
 * visibility when no explicit level was stored, and asks Jira's ProjectRoleManager about role
 * visibilities.
 */
package fr.garbelia.myaatm.rest.json.beans;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.rest.json.beans.UserJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.VisibilityJsonBean;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;

import fr.garbelia.myaatm.rest.bind.DateTimeISOAdapter;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogStatusBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;

import java.net.URI;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The bean is serialised under the root element name "worklog". The three Date fields carry only
 * an adapter annotation, so their text form comes from DateTimeISOAdapter rather than the default
 * Date mapping.
 */
@XmlRootElement(name = "worklog")
/**
 * Classe mère de REST pour un lot de travail.
 * Ces propriétés suivent le modèle de données de JIRA pour être compatible avec l'objet worklog de JIRA.
 */
public class WorklogJsonBean {
    @XmlElement
    private URI self; // Lien REST.
    @XmlElement
    private UserJsonBean author;
    /**
     * The author's key is kept apart from the author bean, so a caller can fill it through the
     * builder or setAuthorKey without building a UserJsonBean.
     */
    @XmlElement
    private String authorKey;
    @XmlElement
    private UserJsonBean updateAuthor;
    @XmlElement
    private String updateAuthorKey;
    @XmlElement
    private String comment;
    @XmlJavaTypeAdapter(DateTimeISOAdapter.class)
    private Date created; // Date de création dans JIRA
    @XmlJavaTypeAdapter(DateTimeISOAdapter.class)
    private Date updated; // Date de mise à jour du lot de travail dans JIRA
    @XmlElement
    private String commentLevel; // Description du niveau de visibilité: groupe, Role, ou public.
    @XmlElement
    private VisibilityJsonBean visibility;
    @JsonIgnore
    private boolean isVisibilitySet;
    @XmlJavaTypeAdapter(DateTimeISOAdapter.class)
    private Date started; // date du travail
    @XmlElement
    private String timeSpent; // Temps passé sur le travail dans une chaine de caractère format JIRA
    /**
     * This value is stored independently of timeSpent, and nothing in this class converts between
     * the two.
     */
    @XmlElement
    private Long timeSpentSeconds; // Temps passé en secondes
    @XmlElement
    private String id;
    /**
     * The numeric type id and the WorklogTypeBean below are separate fields. The builder fills
     * only the id; the bean must be set with setWorklogType.
     */
    @XmlElement
    private Integer worklogTypeId;
    @XmlElement
    private WorklogTypeBean worklogType;
    /**
     * The status bean is set only through setWorklogStatus, while the builder's status string ends
     * up in worklogStatusName.
     */
    @XmlElement
    private WorklogStatusBean worklogStatus;
    @XmlElement
    private String worklogStatusName;
    /**
     * The builder does not touch either permission flag, so a built bean starts with both false
     * until setDeletable or setUpdatable runs.
     */
    @XmlElement
    private boolean isDeletable;
    @XmlElement
    private boolean isUpdatable;
    /**
     * issueId, adjustEstimate and timeRemaining are also outside the builder and stay null until
     * their setters are called.
     */
    @XmlElement
    private String issueId;
    @XmlElement
    private String adjustEstimate; // Action attachée au lot de travail
    @XmlElement
    private String timeRemaining;  // Temps restant attaché à l'action

    /**
     * Constructeur sans arguments pour un worklog (à utiliser uniquement si
     * Builder impossible)
     */
    public WorklogJsonBean() {
    }

    /**
     * Constructeur privé
     */
    private WorklogJsonBean(URI self, String authorKey, String updateAuthorKey, UserJsonBean author, UserJsonBean updateAuthor,
            String comment, Date created, Date updated, VisibilityJsonBean visibility, Date started, String timeSpent,
            Long timeSpentSeconds, String id, Integer _worklogTypeId, String _worklogStatusName) {
        this.self = self;
        this.authorKey = authorKey;
        this.updateAuthorKey = updateAuthorKey;
        this.author = author;
        this.updateAuthor = updateAuthor;
        this.comment = comment;
        this.created = created;
        this.updated = updated;
        // The constructor calls setVisibility instead of assigning the field directly, so
        // isVisibilitySet is derived here as well. A null visibility from the builder leaves the
        // flag false.
        this.setVisibility(visibility);
        this.started = started;
        this.timeSpent = timeSpent;
        this.timeSpentSeconds = timeSpentSeconds;
        this.id = id;
        this.worklogTypeId = _worklogTypeId;
        // The builder's status string is stored only as a name, so the worklogStatus bean stays
        // null after build().
        this.worklogStatusName = _worklogStatusName;
    }

    /**
     * Renvoie un builder vierge pour créer un lot de travail JSon
     */
    public static Builder build() {
        // Each call returns a new Builder, so one caller's values never leak into another bean.
        return new Builder();
    }

    /**
     * @return the author
     */
    public UserJsonBean getAuthor() {
        return author;
    }

    /**
     * @return the updateAuthor
     */
    public UserJsonBean getUpdateAuthor() {
        return updateAuthor;
    }

    /**
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * @return the created
     */
    public Date getCreated() {
        return created;
    }

    /**
     * @return the updated
     */
    public Date getUpdated() {
        return updated;
    }

    /**
     * @return the started
     */
    public Date getStarted() {
        return started;
    }

    /**
     * @return the timeSpent
     */
    public String getTimeSpent() {
        return timeSpent;
    }

    /**
     * @return the timeSpentSeconds
     */
    public Long getTimeSpentSeconds() {
        return timeSpentSeconds;
    }

    /**
     * @return the visibility
     */
    @JsonProperty
    public VisibilityJsonBean getVisibility() {
        return visibility;
    }

    @JsonProperty
    public void setVisibility(VisibilityJsonBean _visibility) {
        this.visibility = _visibility;
        // The flag is recomputed whenever visibility is replaced, including with null. For
        // example, setVisibility(null) after a role visibility turns isVisibilitySet back to
        // false.
        this.isVisibilitySet = (this.visibility != null);
    }

    @JsonIgnore
    public boolean isVisibilitySet() {
        return this.isVisibilitySet;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public URI getSelf() {
        return self;
    }

    /**
     * Classe Builder du lot de travail JSon
     */
    public static class Builder {
        private URI self;
        private UserJsonBean author;
        private UserJsonBean updateAuthor;
        private String authorKey;
        private String updateAuthorKey;
        private String comment;
        private Date created;
        private Date updated;
        private VisibilityJsonBean visibility;
        private Date started;
        private String timeSpent;
        private Long timeSpentSeconds;
        private String id;
        private Integer worklogTypeId;
        /**
         * The status arrives here as a plain name and is passed to the constructor's
         * _worklogStatusName parameter.
         */
        private String worklogStatus; // Transmis comme nom du statut du lot de travail

        public Builder setSelf(URI self) {
            this.self = self;
            return this;
        }

        public Builder setWorklogTypeId(Integer worklogTypeId) {
            this.worklogTypeId = worklogTypeId;
            return this;
        }

        public Builder setWorklogStatus(String worklogStatus) {
            this.worklogStatus = worklogStatus;
            return this;
        }

        public Builder setAuthor(UserJsonBean author) {
            this.author = author;
            return this;
        }

        public Builder setUpdateAuthor(UserJsonBean updateAuthor) {
            this.updateAuthor = updateAuthor;
            return this;
        }

        public Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder setCreated(Date created) {
            this.created = created;
            return this;
        }

        public Builder setUpdated(Date updated) {
            this.updated = updated;
            return this;
        }

        /**
         * This setter only records the value; isVisibilitySet is computed when build() calls the
         * constructor.
         */
        public Builder setVisibility(VisibilityJsonBean visibility) {
            this.visibility = visibility;
            return this;
        }

        public Builder setStarted(Date started) {
            this.started = started;
            return this;
        }

        public Builder setTimeSpent(String timeSpent) {
            this.timeSpent = timeSpent;
            return this;
        }

        public Builder setTimeSpentSeconds(Long timeSpentSeconds) {
            this.timeSpentSeconds = timeSpentSeconds;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public String getAuthorKey() {
            return this.authorKey;
        }

        public Builder setAuthorKey(String authorKey) {
            this.authorKey = authorKey;
            return this;
        }

        public String getUpdateAuthorKey() {
            return this.updateAuthorKey;
        }

        public Builder setUpdateAuthorKey(String updateAuthorKey) {
            this.updateAuthorKey = updateAuthorKey;
            return this;
        }

        public WorklogJsonBean build() {
            // The values are passed by position, so their order must match the private
            // constructor: authorKey and updateAuthorKey come before the author beans, and
            // worklogStatus becomes worklogStatusName. Builder setters may be called in any order
            // or more than once; the last value wins, and unset values reach the bean as null.
            return new WorklogJsonBean(self, this.authorKey, this.updateAuthorKey, author, updateAuthor, comment, created, updated, visibility, started,
                    timeSpent, timeSpentSeconds, id, worklogTypeId, worklogStatus);
        }
    }

    @JsonIgnore
    public boolean isDeletable() {
        return isDeletable;
    }

    public void setDeletable(boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    @JsonIgnore
    public boolean isUpdatable() {
        return isUpdatable;
    }

    public void setUpdatable(boolean isUpdatable) {
        this.isUpdatable = isUpdatable;
    }

    public String getAuthorKey() {
        return authorKey;
    }

    public void setAuthorKey(String authorKey) {
        this.authorKey = authorKey;
    }

    public String getUpdateAuthorKey() {
        return updateAuthorKey;
    }

    public void setUpdateAuthorKey(String updateAuthorKey) {
        this.updateAuthorKey = updateAuthorKey;
    }

    public void setAuthor(UserJsonBean author) {
        this.author = author;
    }

    public void setUpdateAuthor(UserJsonBean updateAuthor) {
        this.updateAuthor = updateAuthor;
    }

    public WorklogTypeBean getWorklogType() {
        return worklogType;
    }

    public void setWorklogType(WorklogTypeBean worklogType) {
        this.worklogType = worklogType;
    }

    /**
     * @param _worklogStatus the worklogStatus to set
     */
    public void setWorklogStatus(WorklogStatusBean _worklogStatus) {
        this.worklogStatus = _worklogStatus;
    }

    /**
     * @return the worklogStatus
     */
    public WorklogStatusBean getWorklogStatus() {
        return this.worklogStatus;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public String getAdjustEstimate() {
        return adjustEstimate;
    }

    public void setAdjustEstimate(String adjustEstimate) {
        this.adjustEstimate = adjustEstimate;
    }

    public Integer getWorklogTypeId() {
        return worklogTypeId;
    }

    public void setWorklogTypeId(Integer worklogTypeId) {
        this.worklogTypeId = worklogTypeId;
    }

    public String getTimeRemaining() {
        return timeRemaining;
    }

    public void setTimeRemaining(String timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public String getCommentLevel() {
        // A stored commentLevel always takes precedence over any visibility.
        if (commentLevel != null) {
            return commentLevel;
        } else if (visibility != null) {
            // For role visibilities, the value is looked up by name as a project role through
            // ComponentAccessor. This getter therefore needs a running Jira container, unlike the
            // plain accessors around it.
            if (visibility.getType() == VisibilityJsonBean.VisibilityType.role) {
                final ProjectRoleManager projectRoleManager = ComponentAccessor.getComponent(ProjectRoleManager.class);
                ProjectRole projectRole = projectRoleManager.getProjectRole(visibility.getValue());
                if (projectRole != null) {
                    // A resolved role is reported by its numeric id. For example, a role
                    // visibility with value Developers whose role has id 10001 yields
                    // "role:10001".
                    return visibility.getType() + ":" + projectRole.getId();
                }
            }
            // Group visibilities, and roles the manager cannot resolve, keep the raw value, so a
            // group visibility "developers" yields "group:developers".
            return visibility.getType() + ":" + visibility.getValue();
        }
        // This line is reached only when both commentLevel and visibility are null, so the result
        // is null.
        return commentLevel;
    }

    public void setCommentLevel(String commentLevel) {
        this.commentLevel = commentLevel;
    }
}
