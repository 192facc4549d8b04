/*
 * Builds the parameter map that web resource rendering expects: an absolute URL mode plus a fresh
 * StringWriter as output.
 */
package fr.garbelia.myaatm.webresource.api;

import com.atlassian.webresource.api.UrlMode;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class WebResourceHelper {
	
	public static Map getWebResourceParameters(){
		Map params = new HashMap();
		params.put("urlmode_absolute", UrlMode.ABSOLUTE);
		params.put("out", new StringWriter());
		return params;
	}
	
	/**
	 * Existing entries under the same two keys are overwritten, and every call adds a new writer.
	 */
	public static void appendParameters(Map _params){
		_params.putAll(getWebResourceParameters());
	}
	
}
