/*
 * Builds a tree of web conditions from a configuration element, with subclasses defining how child
 * elements and attributes are read. Direct "condition" children each go through makeCondition, and
 * two or more of them are combined under the requested type. Each "conditions" child recurses
 * using its own "type" attribute, "or" or "and" in any case. The results are gathered into one
 * composite. loadCondition creates a Condition by class name through the component manager and
 * wraps any failure in ConditionLoadingException.
 */
package com.garbelia.jira.common.workflow.condition;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.component.pico.ComponentManager;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.conditions.AbstractCompositeCondition;
import com.atlassian.plugin.web.conditions.AndCompositeCondition;
import com.atlassian.plugin.web.conditions.OrCompositeCondition;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractMakeConditionHelper<E> {
	
	/**
	 * Type codes accepted by getCompositeCondition; any other value throws PluginParseException.
	 */
	public static final int COMPOSITE_TYPE_OR = 0;

	public static final int COMPOSITE_TYPE_AND = 1;
	
	protected abstract List<E> getElements(E element, String tagName);

	protected abstract String getAttributeValue(E element, String attributeName);
	
	/**
	 * Recursively make conditions.
	 */
	public Condition makeConditions(E element, int type) throws PluginParseException {
		List<E> singleConditionElements = getElements(element, "condition");
		Condition singleConditions = null;
		if ((singleConditionElements != null) && !singleConditionElements.isEmpty()) {
			singleConditions = makeConditions(singleConditionElements, type);
		}

		List nestedConditionsElements = getElements(element, "conditions");
		AbstractCompositeCondition nestedConditions = null;
		if ((nestedConditionsElements != null) && !nestedConditionsElements.isEmpty()) {
			nestedConditions = getCompositeCondition(type);
			for (Iterator iterator = nestedConditionsElements.iterator(); iterator.hasNext();) {
				E nestedElement = (E) iterator.next();
				// Each nested block gets its own type. A missing type attribute or any value other
				// than "or" or "and" throws, because equalsIgnoreCase is false for null.
				nestedConditions.addCondition(makeConditions(nestedElement, this.getCompositeType(this.getAttributeValue(nestedElement, "type"))));
			}
		}

		// When both kinds exist they are wrapped again under the outer type. Example: AND with c1,
		// c2 and one OR block gives AND(AND(c1,c2), AND(OR(...))).
		if ((singleConditions != null) && (nestedConditions != null)) {
			AbstractCompositeCondition compositeCondition = this.getCompositeCondition(type);
			compositeCondition.addCondition(singleConditions);
			compositeCondition.addCondition(nestedConditions);

			return compositeCondition;
		}

		if (singleConditions != null) {
			return singleConditions;
		}

		if (nestedConditions != null) {
			return nestedConditions;
		}

		// An element with no condition children yields null, which callers must handle.
		return null;
	}

	protected Condition makeConditions(List<E> elements, int type) throws PluginParseException {

		if (elements.size() == 0) {
			return null;
		}

		if (elements.size() == 1) {
			// A single element is returned unwrapped, with no composite around it.
			return makeCondition(elements.get(0));
		}

		AbstractCompositeCondition compositeCondition = this.getCompositeCondition(type);
		for (Iterator it = elements.iterator(); it.hasNext();) {
			E element = (E) it.next();
			compositeCondition.addCondition(makeCondition(element));
		}

		return compositeCondition;
	}

	protected abstract Condition makeCondition(E element) throws PluginParseException;
	
	private int getCompositeType(String type) throws PluginParseException {
		if ("or".equalsIgnoreCase(type)) {
			return AbstractMakeConditionHelper.COMPOSITE_TYPE_OR;
		}

		if ("and".equalsIgnoreCase(type)) {
			return AbstractMakeConditionHelper.COMPOSITE_TYPE_AND;
		}

		throw new PluginParseException("Invalid condition type specified. type = " + type);
	}

	private AbstractCompositeCondition getCompositeCondition(int type) throws PluginParseException {
		AbstractCompositeCondition compositeCondition = null;
		switch (type) {
			case AbstractMakeConditionHelper.COMPOSITE_TYPE_OR: {
				compositeCondition = new OrCompositeCondition();
				break;
			}
	
			case AbstractMakeConditionHelper.COMPOSITE_TYPE_AND: {
				compositeCondition = new AndCompositeCondition();
				break;
			}
	
			default:
				throw new PluginParseException("Invalid condition type specified. type = " + type);
		}
	
		return compositeCondition;
	}


	public Condition loadCondition(String className) throws ConditionLoadingException {
		try {
			// The class is resolved relative to this helper's class. loadComponent then builds it
			// with no extra constructor arguments, and any exception from either step becomes a
			// ConditionLoadingException.
			Class<Condition> componentClass = ClassLoaderUtils.loadClass(className, getClass());
			return ComponentManager.getInstance().loadComponent(componentClass, Collections.emptyList());
		} catch (Exception e) {
			throw new ConditionLoadingException(e);
		}
	}
}
