/*
 * Handles worklog fields that hold a time of day as hh:mm:ss text. validate parses two or three
 * colon-separated parts into the hours, minutes and seconds fields and rewrites the value
 * zero-padded, so the getters and asSeconds reflect the last parse. The placeholder default and
 * the empty string count as valid, and getNativeValue maps the placeholder to an empty string.
 */
package fr.garbelia.myaatm.worklog.fields;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Provides default behaviour for worklog fields expressed as a time, with format hh:mm:ss
 */

public abstract class AbstractTimeWorklogField extends AbstractWorklogField
{
    private static final long serialVersionUID = 1L;
    protected int hours;
    protected int minutes;
    protected int seconds;
    /**
     * Pads each part to at least two digits, e.g. 7 becomes 07.
     */
    private static NumberFormat timeFormat = new DecimalFormat("00");

    @Override
    public Object getDefaultValue()
    {
        return "hh:mm:ss";
    }

    @Override
    public boolean validate(Map<String, WorklogField> _worklogFields)
    {
        // retourner vrai
        if (value == null)
        {
            // A null value takes the placeholder and is accepted.
            value = getDefaultValue();
        }
        else if (value.equals("") || value.equals(getDefaultValue()))
        {

        }
        else
        {
            // Two parts mean hh:mm with seconds 0; one part or more than three parts are rejected.
            String[] parts = value.toString().split(":");
            // split doit retourner 2 ou 3 elements
            if (parts.length > 1 && parts.length < 4)
            {
                try
                {
                    hours = Integer.parseInt(parts[0]);
                    minutes = Integer.parseInt(parts[1]);
                    seconds = 0;
                    // seconds, si renseignees
                    if (parts.length == 3)
                    {
                        seconds = Integer.parseInt(parts[2]);
                    }

                    // Out-of-range parts reject the value but leave the text unchanged and the
                    // fields holding the rejected numbers.
                    if (hours < 0 || minutes < 0 || seconds < 0)
                        return false;
                    if (hours > 23 || minutes > 59 || seconds > 59)
                        return false;

                    // Normalizes the text, e.g. 7:5 becomes 07:05:00.
                    privateFormatForDisplay();

                }
                catch (NumberFormatException nfe)
                {
                    // valeur par defaut
                    seconds = minutes = hours = 0;
                    // Unparsable parts, e.g. 7:ab, reset all three fields to zero before
                    // rejecting, while the value text is kept.
                    return false;
                }

            }
            else
                return false;
        }
        return true;
    }

    private void privateFormatForDisplay()
    {
        value = timeFormat.format(hours) + ":" + timeFormat.format(minutes) + ":" + timeFormat.format(seconds);
    }

    @Override
    public boolean hide(List iWorklogFields)
    {
        return false;
    }

    @Override
    public String getDisplayType()
    {
        return "text";
    }


    @Override
    public Object getNativeValue()
    {
        // The placeholder is reported as empty, so an unset time yields an empty native value.
        if (value != null && value.equals(getDefaultValue()))
        {
            return "";
        }
        return super.getNativeValue();
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    public int getSeconds()
    {
        return seconds;
    }


    /**
     * Run-time method to get the seconds
     *
     * @return the total number of seconds
     */
    public int asSeconds()
    {
        // For 01:30:15 this gives 3600 + 1800 + 15 = 5415; it uses the fields from the last
        // validate, which are 0 before any parse.
        return hours * 3600 + minutes * 60 + seconds;
    }
}
