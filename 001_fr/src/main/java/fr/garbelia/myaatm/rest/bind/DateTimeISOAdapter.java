package fr.garbelia.myaatm.rest.bind;

import com.atlassian.jira.rest.Dates;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.DateTimeZone;

/**
 * Handles dates in XML: reads ISO date-time strings (as UTC) and writes dates in the standard time format of the
 * rest API.
 * 
 */
public class DateTimeISOAdapter extends XmlAdapter<String, Date>
{
    public DateTimeISOAdapter()
    {
    }

    @Override
    public Date unmarshal(String s) throws Exception
    {
        // The ISO string is read and then pinned to UTC before conversion, so the resulting
        // instant does not depend on the server's default zone.
        return Dates.fromISODateTimeString(s).toDateTime(DateTimeZone.UTC).toDate();
    }

    @Override
    public String marshal(Date date) throws Exception
    {
        // Output uses the REST time format, not ISO, so a marshalled value is not in the format
        // unmarshal expects.
        return Dates.asTimeString(date);
    }
}
