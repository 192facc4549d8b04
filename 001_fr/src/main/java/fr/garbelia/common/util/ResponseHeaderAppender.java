/*
 * Adds a header to the current action context's response; addHeader keeps existing values for that
 * name.
 */
package fr.garbelia.common.util;

import javax.servlet.http.HttpServletResponse;

import webwork.action.ActionContext;

public class ResponseHeaderAppender
{

	public static void appendResponseHeader(String _key, String _value) {
		HttpServletResponse response = ActionContext.getResponse();
		response.addHeader(_key, _value);
	}
}
