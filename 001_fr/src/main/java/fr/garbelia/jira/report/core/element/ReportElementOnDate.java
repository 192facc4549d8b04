/*
 * Report element that renders a Date node value as text with a configurable pattern, which
 * defaults to yyyy-MM-dd, and appends that pattern to its i18n key so each format gets its own
 * label.
 */
package fr.garbelia.jira.report.core.element;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReportElementOnDate extends ReportElement
{
	private String dateFormat;
	private DateFormat dateFormatter;
	
	public ReportElementOnDate(String _key, String _field, String _description, Class _fieldClass, DateFormat _dateFormatter, String _dateFormat)
	{
		super(_key, _field, _description, _fieldClass);
		dateFormat = _dateFormat;
		dateFormatter = _dateFormatter;
	}
	
	public ReportElementOnDate(String _key, String _field, String _description, Class _fieldClass, String _dateFormat)
	{
		this(_key, _field, _description, _fieldClass, new SimpleDateFormat(_dateFormat), _dateFormat);
	}
	
	public ReportElementOnDate(String _key, String _field, String _description, Class _fieldClass)
	{
		this(_key, _field, _description, _fieldClass, "yyyy-MM-dd");
	}
	

	/**
	 * A null value gives an empty string, and any non-Date value throws ClassCastException.
	 */
	public Object getNodeValue(Object _value)
	{
		String value = (_value != null ? dateFormatter.format((Date) _value) : "");
		return value;
	}

	
	public String format(String dt) {
		return dateFormatter.format(dt);
	}

	
	/**
	 * Example: a parent key "created" with the default pattern becomes "created.yyyy-MM-dd".
	 */
	public String getI18nKeyField()
	{
		return super.getI18nKeyField() + "." + dateFormat;
	}
	
}
