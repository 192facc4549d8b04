/*
 * Base for REST resources. It builds JAX-RS responses with fixed status codes and no-cache
 * headers, and it converts string maps into JAXB beans used as response entities. The 200 and 401
 * helpers use CacheControl.never(), while the 400 and 503 helpers use the v1 NO_CACHE constant.
 * The validation helpers flatten ErrorCollection maps into v1 ValidationError lists. The
 * converters turn map entries into MapEntry or Option beans, which can be grouped under a label.
 * Subclasses receive the shared ResourcesHelper through the constructor.
 */
package fr.garbelia.myaatm.rest;

import static com.atlassian.jira.rest.v1.util.CacheControl.NO_CACHE;
import static javax.ws.rs.core.Response.Status.UNAUTHORIZED;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.rest.v1.model.errors.ValidationError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public abstract class AbstractResource {

	protected static final String FILTER_ID = "filterId";
	/**
	 * These prefixes are meant for convertToOptionsCollection and convertToOptionGroup. Option
	 * values from a filter group and a project group then stay distinct even when the raw ids are
	 * equal.
	 */
	protected static final String FILTER_PREFIX = "filter-";
	protected static final String PROJECT_PREFIX = "project-";
	
	protected final ResourcesHelper resourcesHelper;
	
	public AbstractResource(ResourcesHelper _resourcesHelper) {
		this.resourcesHelper = _resourcesHelper;
	}
	
    public static Response createResponse200() {
        return Response.ok().cacheControl(CacheControl.never()).build();
    }

    public static Response createResponse200(final Object _entity) {
        return Response.ok(_entity).cacheControl(CacheControl.never()).build();
    }

    public static Response createResponse401(final ErrorCollection errors) {
        return Response.status(UNAUTHORIZED).entity(errors).cacheControl(CacheControl.never()).build();
    }
    
    /**
     * Returns 400 with the ErrorCollection objects as given, unlike createValidationErrorResponse,
     * which reshapes them into field errors.
     */
    protected Response createErrorResponse(final Collection<ErrorCollection> errors) {
    	return Response.status(HttpServletResponse.SC_BAD_REQUEST)
    			.entity(errors)
    			.cacheControl(NO_CACHE)
    			.build();
	}
    
	protected Response createErrorResponse(final ErrorCollection errors) {
    	return Response.status(HttpServletResponse.SC_BAD_REQUEST)
    			.entity(errors)
    			.cacheControl(NO_CACHE)
    			.build();
	}

	/**
	 * Each field-to-message entry becomes one ValidationError. For example, {"name": "required"}
	 * becomes ValidationError("name", "required"). The v1 ErrorCollection is fully qualified
	 * because the simple name is already taken by the rest.api.util import.
	 */
	protected Response createValidationErrorResponse(final ErrorCollection errors) {
		Collection<ValidationError> validationErrors = new ArrayList<ValidationError>();
		for (Map.Entry<String, String> validationError : errors.getErrors().entrySet()) {
            validationErrors.add(new ValidationError(validationError.getKey(), validationError.getValue()));
        }
		com.atlassian.jira.rest.v1.model.errors.ErrorCollection errorCollection = com.atlassian.jira.rest.v1.model.errors.ErrorCollection.Builder.newBuilder(validationErrors).build();
		return Response.status(HttpServletResponse.SC_BAD_REQUEST)
				.entity(errorCollection)
				.cacheControl(NO_CACHE)
				.build();
	}

	/**
	 * Concatenates the entries of all collections in iteration order. The same field key appearing
	 * in two collections yields two separate ValidationErrors.
	 */
	protected Response createValidationErrorResponse(final Collection<ErrorCollection> errors) {
		Collection<ValidationError> validationErrors = new ArrayList<ValidationError>();
		for (ErrorCollection error : errors) {
			for (Map.Entry<String, String> validationError : error.getErrors().entrySet()) {
				validationErrors.add(new ValidationError(validationError.getKey(), validationError.getValue()));
			}
		}
		
		com.atlassian.jira.rest.v1.model.errors.ErrorCollection errorCollection = com.atlassian.jira.rest.v1.model.errors.ErrorCollection.Builder.newBuilder(validationErrors).build();
		return Response.status(HttpServletResponse.SC_BAD_REQUEST)
				.entity(errorCollection)
				.cacheControl(NO_CACHE)
				.build();
	}

	/**
	 * Returns 503 with the single message wrapped in a one-element set.
	 */
	protected Response createIndexingUnavailableResponse(final String message) {
		Set<String> messages = new HashSet<String>();
		messages.add(message);
		return Response.status(503)
				.entity(ErrorCollection.of(messages))
				.cacheControl(NO_CACHE)
				.build();
	}
	
	/**
	 * An empty collection gives a bodiless 200. Anything else goes through the flattened 400
	 * validation response.
	 */
	protected Response createValidationResponse(final Collection<ErrorCollection> errors) {
		if (errors.isEmpty()) {
			return Response.ok().cacheControl(NO_CACHE).build();
		}
		return createValidationErrorResponse(errors);
	}

	/**
	 * Decides on hasAnyErrors rather than on the object itself, so an ErrorCollection with no
	 * entries gives 200.
	 */
	protected Response createValidationResponse(final ErrorCollection errors) {
		if (!errors.hasAnyErrors()) {
			return Response.ok().cacheControl(NO_CACHE).build();
		}
		return createValidationErrorResponse(errors);
	}

	/**
	 * The map key becomes MapEntry.value and the map value becomes MapEntry.label, so getKey and
	 * getValue still return the original key and value.
	 */
	protected static Collection<MapEntry> convertToMapEntryCollection(final Map<String, String> values) {
		final Collection<MapEntry> entries = new ArrayList<AbstractResource.MapEntry>();
		for (Map.Entry<String, String> mapEntry : values.entrySet()) {
			entries.add(new MapEntry(mapEntry.getKey(), mapEntry.getValue()));
		}
		return entries;
	}

	/**
	 * For example, values {"Board": "10"}, prefix "filter-" and label "Filters" give a group
	 * labelled "Filters" holding one Option with label "Board" and value "filter-10".
	 */
	protected static OptionGroup convertToOptionGroup(final Map<String, String> values, final String groupPrefix, final String groupLabel)  {
		return new OptionGroup(groupLabel, convertToOptionsCollection(values, groupPrefix));
	}

	protected static OptionList convertToOptionsList(final Map<String, String> values) {
		return new OptionList(convertToOptionsCollection(values));
	}
	
	/**
	 * The empty prefix leaves each value unchanged.
	 */
	protected static Collection<Option> convertToOptionsCollection(final Map<String, String> values) {
		return convertToOptionsCollection(values, "");
	}
	
	protected static Collection<Option> convertToOptionsCollection(final Map<String, String> values, final String prefix) {
		// The map key becomes the option label and the prefixed map value becomes the option
		// value. Order follows the map's entrySet iteration.
		final Collection<Option> options = new ArrayList<Option>(values.size());
		for (Map.Entry<String, String> mapEntry : values.entrySet()) {
			options.add(new Option(mapEntry.getKey(), prefix + mapEntry.getValue()));
		}
		return options;
	}
	  	
	@XmlRootElement
	public static class GeneratedValues {
		@XmlElement
		private Collection<MapEntry> values;
		
		/**
		 * JAXB needs a no-argument constructor to build the bean. It can be private because JAXB
		 * reaches it reflectively.
		 */
		@SuppressWarnings("unused")
		private GeneratedValues() {}
		
		public GeneratedValues(final Map<String, String> values) {
			this.values = convertToMapEntryCollection(values);
		}

		public Collection<MapEntry> getValues() {
			return values;
		}
	}

	@XmlRootElement
	public static class MapEntry {

		@XmlElement
		private final String value;
		@XmlElement
		private final String label;

		/**
		 * Final fields must be assigned on every constructor path, hence the nulls for the
		 * JAXB-only constructor.
		 */
		@SuppressWarnings("unused")
		private MapEntry() {
			this.value = null;
			this.label = null;
		}
		
		public MapEntry(final String value, final String label) {
			this.value = value;
			this.label = label;
		}

		/**
		 * Returns the value field, which holds the original map key (see
		 * convertToMapEntryCollection).
		 */
		public String getKey() {
			return value;
		}

		public String getValue() {
			return label;
		}
	}

	@XmlRootElement
	public static class OptionList {
		/**
		 * A raw collection; convertToOptionsList fills it with Option objects.
		 */
		@XmlElement
		Collection options;

		@SuppressWarnings("unused")
		private OptionList() {	}
		
		OptionList(final Collection options) {
			this.options = options;
		}

		public Collection<GroupWrapper> getOptions() {
			return options;
		}
	}

	@XmlRootElement
	public static class GroupWrapper {
		@XmlElement
		private OptionGroup group;

		@SuppressWarnings("unused")
		private GroupWrapper() {
		}
		
		/**
		 * Wraps one OptionGroup so it is serialized under a "group" element.
		 */
		GroupWrapper(final OptionGroup group) {
			this.group = group;
		}

		public OptionGroup getGroup() {
			return group;
		}
	}
	
	@XmlRootElement
	public static class OptionGroup {
		
		@XmlElement
		private String label;
		@XmlElement
		private Collection<Option> options;

		@SuppressWarnings("unused")
		private OptionGroup() {
		}
		
		OptionGroup(final String label, final Collection<Option> options) {
			this.label = label;
			this.options = options;
		}
		
		public String getLabel() {
			return label;
		}

		public Collection<Option> getOptions() {
			return options;
		}
	}	
	  
	@XmlRootElement
	public static class Option {

		@XmlElement
		private String label;
		@XmlElement
		private String value;

		@SuppressWarnings("unused")
		private Option() {
		}
		
		public Option(final String label, final String value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}

		public String getValue() {
			return value;
		}
	}

}
