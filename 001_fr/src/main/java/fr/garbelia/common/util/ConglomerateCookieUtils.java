package fr.garbelia.common.util;

import javax.servlet.http.Cookie;

import org.apache.commons.lang.StringUtils;

import webwork.action.ActionContext;

/**
 * Util class for Conglomerate Cookie
 *
 */
public class ConglomerateCookieUtils {

    /**
     * This method returns the value of the named cookie, else the default value
     * @param _cookieName
     * @param _defaultValue
     * @return
     */
    public static String getValueFromCookie(final String _cookieName, final String _defaultValue){

        // A cookie with a null value is treated as absent and yields the default.
        String cookieValue = getCookieValue(_cookieName);

        if(cookieValue != null){
            return cookieValue;
        } else return _defaultValue;
    }

    /**
     * This method returns the value of param passed to method,
     * from a conglomerate cookie
     * @param _cookieName
     * @param _name
     * @param _defaultValue
     * @return
     */
    public static String readFromConglomerateCookie(final String _cookieName, final String _name, final String _defaultValue){

        String cookieValue = getCookieValue(_cookieName);

        if(cookieValue != null){

            String value = getValueFromCongolmerate(_name, cookieValue);
            if( value != null){
                return value;
            }
        }

        return _defaultValue;

    }


    /**
     * This method will fetch a key-value pair from
     * a conglomerate cookie value
     * 
     * @param _name
     * @param _cookieValue
     * @return the value, else null;
     */
    public static String getValueFromCongolmerate( final String _name,final String _cookieValue){
        // The value holds "key=value" pairs joined by "|", for example "a=1|b=2" gives "2" for
        // "b".
        String[] cookieParts = StringUtils.split(_cookieValue  ,"|");

        for ( int i = 0; i < cookieParts.length; i++ ) {
            // StringUtils.split drops empty tokens, so "a==1" gives "1", and a part without "=" is
            // skipped.
            String[] cookiePart = StringUtils.split(cookieParts[i], "=");

            // The first matching pair wins; anything after a second "=" in a part is ignored.
            if ( cookiePart.length > 1 && cookiePart[0].equals(_name)){
                return cookiePart[1];
            }
        }
        return null;
    }


    /**
     * 
     * @param _cookieName
     * @return The found cookie value, else null
     */
    public static String getCookieValue(final String _cookieName){
        // When several cookies share the name, the last one in the request wins.
        String _cookieValue = null;
        Cookie[] cookies = getCookies();
        if ( cookies == null ) {
            return null;
        }

        for ( int i = 0; i < cookies.length; i++)
        {
            Cookie cookie = cookies[i];

            if ( _cookieName.equals(cookie.getName()))
            {
                _cookieValue = cookie.getValue();
            }
        }

        return _cookieValue;
    }

    /**
     * @return all Cookies from current Request
     */
    public static Cookie[] getCookies(){
        // Works only inside a WebWork request; outside one the request is null and this throws.
        return ActionContext.getRequest().getCookies();
    }
    
}
