package fr.garbelia.myaatm.rest.bind;

import com.atlassian.jira.rest.Dates;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Handles dates in XML in the standard time format of the rest API.
 * 
 */
public class DateTimeAdapter extends XmlAdapter<String, Date>
{
    public DateTimeAdapter()
    {
    }

    @Override
    public Date unmarshal(String s) throws Exception
    {
        // Parsing and formatting both use the REST API's own time format, so values round-trip
        // through this adapter unchanged.
        return Dates.fromTimeString(s);
    }

    @Override
    public String marshal(Date date) throws Exception
    {
        return Dates.asTimeString(date);
    }
}
