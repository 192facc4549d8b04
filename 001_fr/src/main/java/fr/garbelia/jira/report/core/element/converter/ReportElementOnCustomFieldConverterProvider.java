/*
 * Factories that build converters for one family of field types each, mainly by instance checks on
 * the values and types they meet. Each converter turns a custom field's value on an issue into a
 * string key, and turns that key back into display text. Each factory returns an anonymous
 * subclass of AbstractReportElementOnCustomFieldConverter that holds the type given to it. The
 * user and role converter and the multi-option converter join several values into one
 * comma-separated key, and their getStringFromValue splits on commas again to resolve each token.
 * Option lookups share one OptionsManager, fetched lazily and kept in a static field.
 */
package fr.garbelia.jira.report.core.element.converter;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.MultipleSettableCustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractMultiCFType;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.manager.OptionsManager;
import com.atlassian.jira.issue.customfields.option.LazyLoadedOption;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.notification.type.UserCFNotificationTypeAware;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.jira.report.core.GroupDataKey;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReportElementOnCustomFieldConverterProvider {

	/**
	 * Null until the first getOptionManager call. After that it is shared by every converter made
	 * by getMultipleSettableCustomFieldTypeConverter.
	 */
	protected static OptionsManager optionManager;

	/**
	 * Fallback converter: the key is the value's toString, or null when the field has no value.
	 * getStringFromValue returns the key unchanged, so the key and the label are the same text.
	 */
	public static ReportElementOnCustomFieldConverter getDefaultConverter(
			CustomFieldType _cft) {

		ReportElementOnCustomFieldConverter converter = new AbstractReportElementOnCustomFieldConverter(
				_cft) {
			public String getValueFromCustomfieldObject(CustomField _cf,
					Issue _issue) {
				String sValue = null;
				Object oValue = _cf.getValue(_issue);
				if (oValue != null)
					sValue = oValue.toString();
				return sValue;
			}

			@Override
			public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
				return _value;
			}
		};

		return converter;

	}

	/**
	 * Multi-value types (AbstractMultiCFType) get a converter that joins their items with commas.
	 * Any other type goes to the single-value branch, which casts _cft to CustomFieldType.
	 */
	@SuppressWarnings("rawtypes")
	public static ReportElementOnCustomFieldConverter getUserCFNotificationTypeAwareConverter(
			final UserCFNotificationTypeAware _cft) {

		ReportElementOnCustomFieldConverter converter = null;
		if (_cft instanceof AbstractMultiCFType) {

			@SuppressWarnings("unchecked")
			AbstractMultiCFType<User> cft = (AbstractMultiCFType<User>) _cft;

			converter = new AbstractReportElementOnCustomFieldConverter(cft) {
				public String getValueFromCustomfieldObject(CustomField _cf,
						Issue _issue) {
					// The separator starts empty and becomes "," after every item, matched or not,
					// so users a and b give "a,b".
					String itemSeparator = "";
					StringBuffer value = new StringBuffer();
					// A null value gives an empty key.
					Collection cfValues = (Collection) _cf.getValue(_issue);
					if (cfValues == null)
						return value.toString();
					for (Iterator iterator = cfValues.iterator(); iterator
							.hasNext();) {
						Object cfValue = iterator.next();

						// A User is keyed by name, an ApplicationUser by key and a ProjectRole by
						// numeric id. Any other item adds no text.
						if (cfValue instanceof User) {
							User user = (User) cfValue;
							value.append(itemSeparator).append(user.getName());
						} else if (cfValue instanceof ApplicationUser) {
							ApplicationUser user = (ApplicationUser) cfValue;
							value.append(itemSeparator).append(user.getKey());
						} else if (cfValue instanceof ProjectRole) {
							ProjectRole projectRole = (ProjectRole) cfValue;
							value.append(itemSeparator).append(
									projectRole.getId());
						}
						itemSeparator = ",";
					}
					return value.toString();
				}

				@SuppressWarnings("unchecked")
				@Override
				public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
					StringBuffer value = new StringBuffer();
					StringTokenizer st = new StringTokenizer(_value, ",");
					String itemSeparator = "";
					// The if guard lets the do-while run only when there is at least one token, so
					// an empty key gives "".
					if (st.hasMoreTokens()) {
						do {

							String sValue = st.nextToken();

							Object cfValue = cft.getSingularObjectFromString(sValue);

							if (cfValue instanceof User) {
								User user = (User) cfValue;
								value.append(itemSeparator).append(
										user.getName());
							} else if (cfValue instanceof ApplicationUser) {
								ApplicationUser user = (ApplicationUser) cfValue;
								value.append(itemSeparator).append(
										user.getKey());
							} else if (cfValue instanceof ProjectRole) {
								ProjectRole projectRole = (ProjectRole) cfValue;
								value.append(itemSeparator).append(
										projectRole.getName());
							}
							itemSeparator = ",";
						} while (st.hasMoreElements());
					}
					return value.toString();
				}
			};
		} else {

			converter = new AbstractReportElementOnCustomFieldConverter((CustomFieldType) _cft) {
				public String getValueFromCustomfieldObject(CustomField _cf,
						Issue _issue) {
					// Stays null when the field is empty or holds a value of none of the three
					// types. A role is keyed by its id as a string.
					String value = null;
					Object cfValue = _cf.getValue(_issue);

					if (cfValue instanceof User) {
						User user = (User) cfValue;
						value = user.getName();
					} else if (cfValue instanceof ApplicationUser) {
						ApplicationUser user = (ApplicationUser) cfValue;
						value = user.getKey();
					} else if (cfValue instanceof ProjectRole) {
						ProjectRole projectRole = (ProjectRole) cfValue;
						value = projectRole.getId().toString();
					}
					return value;
				}

				@Override
				public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
					// Resolves the key to an object, then returns the display name for users, the
					// name for roles, and null for anything else.
					String value = null;
					Object cfValue = cft.getSingularObjectFromString(_value);
					if (cfValue instanceof User) {
						User user = (User) cfValue;
						value = user.getDisplayName();
					} else if (cfValue instanceof ApplicationUser) {
						ApplicationUser user = (ApplicationUser) cfValue;
						value = user.getDisplayName();
					} else if (cfValue instanceof ProjectRole) {
						ProjectRole projectRole = (ProjectRole) cfValue;
						value = projectRole.getName();
					}
					return value;
				}
			};
		}
		return converter;
	}

	/**
	 * The key is the type's own string form of the Date. The reverse step parses that string and
	 * returns the parsed object's toString, so the label can differ in format from the key.
	 */
	public static ReportElementOnCustomFieldConverter getDateCFTypeConverter(
			DateCFType _cft) {
		ReportElementOnCustomFieldConverter converter = new AbstractReportElementOnCustomFieldConverter(_cft) {

			@Override
			public String getValueFromCustomfieldObject(CustomField _cf,
					Issue _issue) {
				Date value =  (Date)_cf.getValue(_issue);
				return cft.getStringFromSingularObject(value);
			}

			@Override
			public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
				String value = null;
				Object cfValue = cft.getSingularObjectFromString(_value);				
				return cfValue.toString();
			}
		};
		return converter;
	}

	/**
	 * Same two steps as the date converter, applied to date-time fields.
	 */
	public static ReportElementOnCustomFieldConverter getDateTimeCFTypeConverter(
			DateTimeCFType _cft) {
		ReportElementOnCustomFieldConverter converter = new AbstractReportElementOnCustomFieldConverter(_cft) {

			@Override
			public String getValueFromCustomfieldObject(CustomField _cf,
					Issue _issue) {
				Date value =  (Date)_cf.getValue(_issue);
				return cft.getStringFromSingularObject(value);
			}

			@Override
			public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
				String value = null;
				Object cfValue = cft.getSingularObjectFromString(_value);				
				return cfValue.toString();
			}
		};
		return converter;
	}

	public static <T> ReportElementOnCustomFieldConverter getAbstractSingleFieldTypeConverter(
			final AbstractSingleFieldType<T> _cft) {
		ReportElementOnCustomFieldConverter converter = new AbstractReportElementOnCustomFieldConverter(
				_cft) {

			// This typed field shadows the inherited cft, so getStringFromSingularObject receives
			// a T without a cast.
			private AbstractSingleFieldType<T> cft = _cft;

			@Override
			public String getValueFromCustomfieldObject(CustomField _cf,
					Issue _issue) {
				T value = (T) _cf.getValue(_issue);
				return cft.getStringFromSingularObject(value);
			}

			@Override
			public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
				String value = null;
				Object cfValue = cft.getSingularObjectFromString(_value);
				return cfValue.toString();
			}
		};
		return converter;
	}

	/**
	 * Fetches the manager from ComponentAccessor on the first call and reuses it afterwards.
	 */
	public static OptionsManager getOptionManager() {
		if (optionManager == null)
			optionManager = ComponentAccessor.getOptionsManager();
		return optionManager;

	}

	/**
	 * Converter for multi-select option fields. The key is the comma-joined option ids of the
	 * selected options.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T, S> ReportElementOnCustomFieldConverter getMultipleSettableCustomFieldTypeConverter(
			final MultipleSettableCustomFieldType<T, S> _cft) {
		ReportElementOnCustomFieldConverter converter = new AbstractReportElementOnCustomFieldConverter(
				_cft) {

			public String getValueFromCustomfieldObject(CustomField _cf,
					Issue _issue) {
				String itemSeparator = "";
				StringBuffer value = new StringBuffer();

				// A field with no value gives null, which yields an empty key.
				Collection cfValues = (Collection) _cf.getValue(_issue);
				if (cfValues == null)
					return value.toString();

				// The loop walks the options configured for this issue's field context, not the
				// selected values, so ids come out in configured order. For example, with options
				// A(10), B(11), C(12) and C, A selected, the key is "10,12".
				FieldConfig fc = _cf.getRelevantConfig(_issue);
				Options options = _cft.getOptions(fc, null);
				for (Iterator iterator = options.iterator(); iterator.hasNext();) {
					// Every element of the Options list is cast to LazyLoadedOption, so the list
					// must hold only that type.
					LazyLoadedOption option = (LazyLoadedOption) iterator
							.next();

					// An option counts as selected whether the value collection holds the Option
					// itself or its text value.
					if (cfValues.contains(option) || cfValues.contains(option.getValue())) {
						value.append(itemSeparator).append(
								option.getOptionId());
						itemSeparator = ",";
					}
				}
				return value.toString();
			}

			@Override
			public String getStringFromValue(GroupDataKey _groupDataKey,String _value) {
				StringBuffer value = new StringBuffer();
				StringTokenizer st = new StringTokenizer(_value, ",");
				String itemSeparator = "";
				if (st.hasMoreTokens()) {
					do {
						// Each token must parse as a long. The token is looked up by option id, so
						// "10,12" gives "A,C" with the options above.
						Long optionId = Long.valueOf(st.nextToken());
						Option option = getOptionManager().findByOptionId(
								optionId);
						value.append(itemSeparator).append(option.getValue());
						itemSeparator = ",";
					} while (st.hasMoreElements());
				}
				return value.toString();
			}
		};
		return converter;
	}

}
