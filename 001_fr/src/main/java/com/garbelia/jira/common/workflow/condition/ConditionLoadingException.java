package com.garbelia.jira.common.workflow.condition;

/**
 * A condition class that could not be loaded or created.
 */
public class ConditionLoadingException extends Exception {
	public ConditionLoadingException(Exception cause) {
		// The message is the cause's toString, as Exception(Throwable) sets it.
		super(cause);
	}
}
