package fr.garbelia.common.issue.utils;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stateless string checks; the check* methods return an empty SimpleErrorCollection when the value
 * passes.
 */
public class ValidationUtils
{
	
	/**
	 * 
	 * @param _s
	 * @return true si le paramètre man string est un entier long, sinon false.
	 */
	public static boolean isLong(String _s) {
		try {
			// A null or empty string also throws NumberFormatException here and so yields false.
			Long.parseLong(_s);
			return true;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}
	/**
	 *
	 * @param _s 
	 * @return true si le paramètre man string est un entier, sinon false.
	 */
	public static boolean isInteger(String _s) 
	{
		try {
			Integer.parseInt(_s);    
			return true;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}	
	/**
	 * 
	 * @param _s
	 * @param _min
	 * @param _max
	 * @return true si le paramètre man string est un hexa, sinon false.
	 */
	public static boolean isHexa(String _s, String _min, String _max) 
	{
		try {
			// Bounds are hex strings, for example "0A" and "FF" give 10 and 255; an unparseable
			// bound makes the whole check false.
			Integer min = Integer.parseInt(_min,16);
			Integer max = Integer.parseInt(_max,16);
			return isHexa(_s,min,max);
		} catch (NumberFormatException ignored) {
			return false;
		}
	}
	/**
	 * 
	 * @param _s
	 * @return true si le paramètre man string est un hexa, sinon false.
	 */
	public static boolean isHexa(String _s) 
	{
		// Null bounds mean no lower and no upper limit.
		return isHexa(_s,(Integer)null,(Integer)null);
	}
	/**
	 * 
	 * @param _s
	 * @param _min
	 * @param _max
	 * @return true si le paramètre man string est un hexa, sinon false.
	 */
	public static boolean isHexa(String _s, Integer _min, Integer _max) 
	{
		try {
			// Parsed as a signed int, so "-1A" is accepted and a value above 7FFFFFFF is rejected.
			int number = Integer.parseInt(_s,16);
			if ( 
				   (_min == null || number >= _min )
				&&
				   (_max == null || number <= _max )
			) return true;
			else
				return false;
		} catch (NumberFormatException ignored) {
			return false;
		}
	}
	/**
	 * 
	 * @param _s
	 * @return true si le paramètre man string est un nombre, sinon false.
	 */
	public static boolean isNumber(String _s) 
	{
		return NumberUtils.isNumber(_s);
	}
	/**
	 * 
	 * @param _urlStr
	 * @return true si le paramètre _urlStr est une  URL valide, sinon false.
	 */
	public static boolean isValidURL(String _urlStr)
	{	
		Boolean isValidURL;
		try {
			URL url = null;
			// Relative paths are checked by resolving them against a dummy host and skip the
			// whitelist; only absolute URLs must be allowed by it.
			if ( _urlStr.startsWith(".") || ( _urlStr.startsWith("/") && ! _urlStr.startsWith("//") ) ) { 
				new URL("http://localhost/" + _urlStr);
				isValidURL=true;		
			} else {
				// new URL rejects an unknown scheme first; URI.create can still throw
				// IllegalArgumentException, which yields false. A protocol-relative URL is
				// checked as an http one.
				String absoluteUrl = _urlStr.startsWith("//") ? "http:" + _urlStr : _urlStr;
				new URL(absoluteUrl);
		        URI uriIcon = URI.create(absoluteUrl);		        
		        isValidURL=isAllowedURI(uriIcon);	
			}
		} catch (MalformedURLException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		return isValidURL;
	}
	
	/**
	 * 
	 * @param _i18nBean
	 * @param _field
	 * @param _value
	 * @param _length
	 * @return simple error collection avec les eventuelles erreurs de format  , sinon vide.
	 */
	public static SimpleErrorCollection checkIsUpperAlphaSized( I18nHelper _i18nBean, String _field, String _value, Integer _length) 
	{
		SimpleErrorCollection errors = new SimpleErrorCollection();
		if ( StringUtils.isEmpty(_value) ) {
			errors.addError(_field,_i18nBean.getText("alk.errors.field.required",_field));
		} else {
			
			// Both rules can fail together, so one value may get two errors on the same field.
			if ( ! _value.toUpperCase().equals(_value) || ! StringUtils.isAlpha(_value))
				errors.addError(_field,_i18nBean.getText("alk.errors.field.alphabetic.uppercase.required",_field));				
			
			// Compared by unboxing, so a null _length throws here.
			if ( _value.length()!= _length )
				errors.addError(_field,_i18nBean.getText("alk.errors.field.wrong.length",_field,_length.toString()));				
		}
		return errors;
	}
	
	public static SimpleErrorCollection checkIsNumericSized( I18nHelper _i18nBean, String _field, String _value, Integer _length) 
	{
		SimpleErrorCollection errors = new SimpleErrorCollection();
		if ( StringUtils.isEmpty(_value) ) {
			errors.addError(_field,_i18nBean.getText("alk.errors.field.required",_field));
		} else {
			
			// Length is checked only when the value is all digits, so at most one format error is
			// added.
			if ( ! StringUtils.isNumeric(_value))
				errors.addError(_field,_i18nBean.getText("alk.errors.field.numeric.only",_field));				
			else {
			
				if ( _value.length()!= _length )
					errors.addError(_field,_i18nBean.getText("alk.errors.field.wrong.length",_field,_length.toString()));						
			}
		}
		return errors;
	}	
	/**
	 * 
	 * @param _i18nBean
	 * @param _field
	 * @param _value
	 * @return simple error collection avec l'eventuelle erreur de format  , sinon vide.
	 */
	public static SimpleErrorCollection checkIsNumber( I18nHelper _i18nBean, String _field, String _value) 
	{
		SimpleErrorCollection errors = new SimpleErrorCollection();
		if ( StringUtils.isEmpty(_value) ) {
			errors.addError(_field,_i18nBean.getText("alk.errors.field.required",_field));
		} else {
			if ( ! isNumber(_value))
				errors.addError(_field,_i18nBean.getText("alk.errors.field.numeric.only",_field));				
		}
		return errors;
	}
	
	/**
	 * Kept separate so isValidURL reaches the whitelist through a single point.
	 */
	private static Boolean isAllowedURI(URI _uri)
    {
    	return OutboundWhitelistHelper.isAllowedURI(_uri);
    }
}
