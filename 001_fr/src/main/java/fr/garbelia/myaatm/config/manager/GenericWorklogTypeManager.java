package fr.garbelia.myaatm.config.manager;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Manager contract for worklog types, generic over the concrete WorklogType so implementations can
 * return their own subtype without casts.
 */
public interface GenericWorklogTypeManager <T extends WorklogType> {

	/**
	 * Key under which a user's preferred worklog type is kept; shared by callers that read and
	 * write that preference, so changing the string orphans stored values.
	 */
	public static final String USER_DEFAULT_WORKLOG_TYPE = "defaultWorklogType";
	/**
	 * Placeholder type returned where a worklog has no type set, letting callers avoid null
	 * checks.
	 */
	T getNotDefinedWorklogType();

	/**
	 * Create a WorklogType with the passed details.
	 *
	 * @param _name
	 *            the name
	 * @param _description
	 *            the description
	 * @param _iconUrl
	 *            the iconUrl
	 * @return the new WorklogType
	 */
	T createWorklogType(String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole);

	/**
	 * Updates the passed WorklogType with the given details.
	 * 
	 * @param worklogType
	 * @param _name
	 * @param _description
	 * @param _iconUrl
	 * @param _statusColor
	 * @param _linkedRole
	 */
	void updateWorklogType(T worklogType, String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole);

	/**
	 * Gets the list of WorklogTypes.
	 *
	 * @return list of WorklogTypes
	 */
	List<T> getWorklogTypes();

	/**
	 * Removes a WorklogType.
	 *
	 * @param _id
	 *            the id of the WorklogType to remove
	 */
	void removeWorklogType(Integer _id);

	/**
	 * Remove a GenericConstant, setting null where it is used if newId null. 
	 * Otherwise, replace matching key with newId.
	 * 
	 * @param _oldId
	 * @param _newId 
	 */
	void removeWorklogType(Integer _oldId, Integer _newId);

	/**
	 * Gets the WorklogType matching the passed id.
	 *
	 * @param id
	 *            the id to match
	 * @return the matching WorklogType
	 */
	T getWorklogType(Integer id);

	/**
	 * Gets the WorklogType matching the passed name.
	 *
	 * @param name
	 *            name to match
	 * @return the matching WorklogType
	 */
	T getWorklogTypeByName(String name);

	/**
	 * Configures the default WorklogType to be that with the passed id.
	 *
	 * @param id
	 *            the WorklogType id
	 */
	void setDefaultWorklogType(Integer id);

	/**
	 * Clears the default WorklogType
	 */
	void clearDefaultWorklogType();

	/**
	 * Global default, independent of user or project; see the two-argument overload for the
	 * per-user lookup.
	 */
	T getDefaultWorklogType();

	/**
	 * Moves up the sequence number of the WorklogType matching the passed id.
	 *
	 * @param id
	 *            the id of the WorklogType to move
	 */
	void moveWorklogTypeUp(Integer id);

	/**
	 * Moves down the sequence number of the WorklogType matching the passed id.
	 *
	 * @param id
	 *            the id of the WorklogType to move
	 */
	void moveWorklogTypeDown(Integer id);

	/**
	 * Places gcToMove directly after gcLastWorklogType in the sequence order, shifting the types
	 * in between.
	 */
	void moveWorklogTypeAfter(T gcToMove, T gcLastWorklogType);

	/**
	 * Gives gc the lowest sequence so it lists first.
	 */
	void moveToStartWorklogTypeSequence(T gc);

	/**
	 * Gives gc the highest sequence so it lists last.
	 */
	void moveToEndWorklogTypeSequence(T gc);

	/**
	 * Moves gc one step later in the sequence order.
	 */
	void increaseWorklogTypeSequence(T gc);

	/**
	 * Moves gc one step earlier in the sequence order.
	 */
	void decreaseWorklogTypeSequence(T gc);

	/**
	 * Roles that may be linked to a worklog type through the linkedRole value.
	 */
	Collection<ProjectRole> getProjectRoles();

	/**
	 * Clears the WorklogType caches.
	 */
	void clearCaches();

	/**
	 * Gets all worklogs associated with the specified WorklogType
	 * 
	 * @param _worklogType
	 * @return the matching worklogs
	 */
	Collection<ExtendedWorklog> getMatchingWorklogs(T _worklogType);

	/**
	 * Swap WorklogType values referenced by two worklogs
	 * 
	 * @param _worklogType1
	 * @param _worklogType2
	 */
	void swapWorklogs(T _worklogType1, T _worklogType2);

	/**
	 * Swap WorklogType values referenced by two worklogs
	 * 
	 * @param _id1
	 * @param _id2
	 */
	void swapWorklogs(Integer _id1, Integer _id2);

	/**
	 * Gets the WorklogTypes for the given issue.
	 * 
	 * @param _issue
	 * @return list of WorklogTypes
	 */
	List<T> getWorklogTypeObjects(Issue _issue);

	/**
	 * Validates the values before any write; pass the result to createWorklogType or
	 * updateWorklogType rather than the raw values, so only checked input is stored.
	 */
	WorklogTypeValidationResult<T> validateWorklogTypeParameters(Integer _id, String _name, String _description, String _iconUrl,
			String _statusColor, Long _linkedRole, Long _sequence);

	/**
	 * Applies an update previously checked by validateWorklogTypeParameters.
	 */
	WorklogTypeResult<T> updateWorklogType(WorklogTypeValidationResult<T> _validationResult);

	/**
	 * Creates a type from a result previously checked by validateWorklogTypeParameters.
	 */
	WorklogTypeResult<T> createWorklogType(WorklogTypeValidationResult<T> _validationResult);

	/**
	 * Default worklog type for the given user within the given project.
	 */
	T getDefaultWorklogType(ApplicationUser _applicationUser, Project _project);

	/**
	 * Ids of the worklog types available for the issue, in the same role as getWorklogTypeObjects
	 * but without loading the objects.
	 */
	List<Integer> getWorklogTypeIds(Issue _issue);

	/**
	 * Loads the types for the given ids; typed on WorklogType rather than T, so callers get the
	 * base type.
	 */
	WorklogTypesResult<WorklogType> getWorklogTypes(List<Integer> _idsList);

	/**
	 * Encapsulates the results of a WorklogType validation.
	 *
	 */
	@PublicApi
	public abstract class AbstractWorklogTypeValidationResult<T extends WorklogType> extends ServiceResultImpl {

		/**
		 * Set of codes describing reasons for failure.
		 */
		public static enum Reason {
			/**
			 * The user does not have permission to perform the requested operation.
			 */
			FORBIDDEN,
			/**
			 * A required field was omitted.
			 */
			MISSING_FIELD,
			/**
			 * The supplied WorklogType name is not acceptable.
			 */
			BAD_NAME,
			/**
			 * The WorklogType name is already in use.
			 */
			DUPLICATE_NAME,
			/**
			 * Supplied values are not acceptable.
			 */
			INVALID_SYNTAX,
			/**
			 * Provided WorklogType id does not exist
			 */
			UNKNOWN_WORKOGTYPE

		};

		/**
		 * Null when the result is built by the failure constructor.
		 */
		private final Integer id; // ID of Worklogtype to operate on
		private final String name;
		private final String description;
		private final String iconUrl;
		private final String color;
		private final Long linkedRole;
		private final Long sequence;

		/**
		 * Empty on success and never null; read-only in both constructors.
		 */
		private final Set<Reason> reasons;

		/**
		 * Constructor for a failed validation.
		 * 
		 * @param _errorCollection error collection
		 * @param _reasons validation failure reason codes
		 */
		public AbstractWorklogTypeValidationResult(final ErrorCollection _errorCollection, final Set<Reason> _reasons) {
			super(_errorCollection);

			// Wrapped read-only so callers of getReasons cannot alter the failure codes; changes
			// to the passed set still show through the view.
			this.reasons = Collections.unmodifiableSet(_reasons);

			// A failed validation carries no values, so every field is null and must not be used
			// to create or update.
			this.id = null;
			this.name = null;
			this.description = null;
			this.iconUrl = null;
			this.color = null;
			this.linkedRole = null;
			this.sequence = null;
		}

		/**
		 * Constructor with the validated parameter values.
		 * 
		 * @param _errorCollection error collection
		 * @param _id id of WorklogType to be operated on
		 * @param _name Worklogtype name
		 * @param _description Worklogtype description
		 * @param _iconUrl Worklogtype icon URL
		 * @param _color Worklogtype statusColor
		 */
		public AbstractWorklogTypeValidationResult(final ErrorCollection _errorCollection, final Integer _id, final String _name,
				final String _description, final String _iconUrl, String _color, final Long _linkedRole, final Long _sequence) {
			super(_errorCollection);

			// Success has no failure codes; callers can test reasons.isEmpty() instead of checking
			// for null.
			this.reasons = Collections.emptySet();

			this.id = _id;
			this.name = _name;
			this.description = _description;
			this.iconUrl = _iconUrl;
			this.color = _color;
			this.linkedRole = _linkedRole;
			this.sequence = _sequence;
		}

		/**
		 * 
		 * @return Worklogtype id
		 */
		public Integer getId() {
			return id;
		}

		/**
		 * @return Worklogtype name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return Worklogtype description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @return Worklogtype icon URL
		 */
		public String getIconUrl() {
			return iconUrl;
		}

		/**
		 * @return Worklogtype statusColor
		 */
		public String getColor() {
			return color;
		}

		/**
		 * @return Worklogtype linked role
		 */
		public Long getLinkedRole() {
			return linkedRole;
		}
		
		/**
		 * @return Worklogtype sequence
		 */
		public Long getSequence() {
			return sequence;
		}

		/**
		 * @return reasons for failure
		 */
		public Set<Reason> getReasons() {
			return reasons;
		}
	}

	/**
	 * This class encapsulates errors from validation, and provides the parameter values used in validation. This object
	 * can be passed to createWorklogType or updateWorklogType.
	 */
	@PublicApi
	public class WorklogTypeValidationResult<T extends WorklogType> extends AbstractWorklogTypeValidationResult<T> {

		/**
		 * Construct with the error collection and a non-null reason.
		 * 
		 * @param errorCollection the errors to report
		 * @param reasons a mandatory indication of the reason for failure
		 */
		public WorklogTypeValidationResult(final ErrorCollection errorCollection, final Set<Reason> reasons) {
			super(errorCollection, reasons);
		}

		/**
		 * Construct with the error collection, and other parameters.
		 * 
		 * @param errorCollection errors to report
		 * @param _id WorklogType id
		 * @param _name WorklogType name
		 * @param _description WorklogType description
		 * @param _iconUrl WorklogType icon URL
		 * @param _color status color
		 */
		public WorklogTypeValidationResult(final ErrorCollection errorCollection, final Integer _id, final String _name, final String _description,
				final String _iconUrl, final String _color, final Long _linkedRole, final Long _sequence) {
			super(errorCollection, _id, _name, _description, _iconUrl, _color, _linkedRole, _sequence);
		}
	}

	/**
	 * This class encapsulates errors from a WorklogType operation, and provides the operation and newly created
	 * WorklogType.
	 */
	@PublicApi
	public class WorklogTypeResult<T extends WorklogType> extends ServiceResultImpl {

		private final T worklogType;

		/**
		 * Constructs the result with an error collection but no WorklogType.
		 * 
		 * @param errorCollection the errors to report
		 */
		public WorklogTypeResult(final ErrorCollection errorCollection) {
			// Used for failures; getWorklogType then returns null.
			this(errorCollection, null);
		}

		/**
		 * Constructs the result with a worklogType and error collection (which may be empty).
		 * 
		 * @param errorCollection the errors to report
		 * @param _worklogType the newly created worklogType
		 */
		public WorklogTypeResult(final ErrorCollection errorCollection, final T _worklogType) {
			super(errorCollection);
			worklogType = _worklogType;
		}

		/**
		 * @return worklogType the newly created worklogType
		 */
		public T getWorklogType() {
			return worklogType;
		}
	}

	/**
	 * This class encapsulates errors from a WorklogTypes operation, and provides the list of resulting WorklogTypes.
	 */
	@PublicApi
	public class WorklogTypesResult<T extends WorklogType> extends ServiceResultImpl {

		/** Collection of WorklogType objects. */
		private final Collection<T> worklogTypes;

		/**
		 * Constructs the result with an error collection but no WorklogType.
		 * 
		 * @param errorCollection the errors to report
		 */
		public WorklogTypesResult(final ErrorCollection errorCollection) {
			// Failure case still yields an empty list, so callers can iterate without a null
			// check.
			this(errorCollection, Collections.<T> emptyList());
		}

		/**
		 * Constructs the result with WorklogTypes and error collection (which may be empty).
		 * 
		 * @param errorCollection the errors to report
		 * @param _worklogTypes collection of worklogType objects.
		 */
		public WorklogTypesResult(final ErrorCollection errorCollection, final Collection<T> _worklogTypes) {
			super(errorCollection);
			worklogTypes = _worklogTypes;
		}

		/**
		 * @return collection of the resulting WorklogType objects.
		 */
		public Collection<T> getWorklogTypes() {
			return worklogTypes;
		}

	}
}
