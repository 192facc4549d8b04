/*
 * Handles worklog fields that hold a decimal number, kept as text with two decimals. One shared
 * DecimalFormat, rounding half up, does all parsing and formatting, and every use locks on it
 * because the format keeps internal state between calls. Parse failures fall back to a formatted
 * zero in validate and formatForDisplay, and to a Float zero in getNativeValue.
 */
package fr.garbelia.myaatm.worklog.fields;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

/**
 * Class providing behaviour for worklog fields that should take the format 9999,99
 */
public abstract class AbstractNumberWorklogField extends AbstractWorklogField
{
    private static final long serialVersionUID = 1L;
    protected static NumberFormat chargeableFormat;

    static
    {
        chargeableFormat = new DecimalFormat("0.00");
        chargeableFormat.setRoundingMode(RoundingMode.HALF_UP);
        chargeableFormat.setParseIntegerOnly(false);
    }

    @Override
    public void setValue(Object _value)
    {
        if (_value instanceof String)
        {
            // Dots in text input become commas before storing, e.g. 12.5 is stored as 12,5;
            // non-string values pass through unchanged.
            super.setValue(((String) _value).replace('.', ','));
        }
        else
        {
            super.setValue(_value);
        }
    }

    @Override
    public Object getDefaultValue()
    {
        // Formatting zero writes into value as a side effect, so asking for the default also
        // overwrites the current value.
        formatForDisplay(new Float(0));
        return value;
    }

    @Override
    public String getDisplayType()
    {
        return "text";
    }

    @Override
    public boolean hide(List iWorklogFields)
    {
        return false;
    }

    @Override
    public boolean validate(Map<String, WorklogField> iWorklogFields)
    {
        try
        {
            // A null value is parsed as the empty string, which fails, so null ends with the
            // default value and false.
            Number chargeable = parseChargeable(value == null ? "" : value.toString());
            // On success the value is rewritten as the formatted number with two decimals.
            formatForDisplay(chargeable);
            return true;
        } catch (ParseException e)
        {
        }
        // valeur par defaut
        value = getDefaultValue();

        return false;
    }

    /**
     * Format the value as xxxxxx,xx
     *
     * @param number the number to format
     */
    protected void formatForDisplay(Number number)
    {

        synchronized (chargeableFormat)
        {
            value = chargeableFormat.format(number);
        }
    }

    private static Number parseChargeable(String text) throws ParseException
    {
        synchronized (chargeableFormat)
        {
            return chargeableFormat.parse(text);
        }
    }

    /**
     * Reformats the current value, parsing it first when it is not a number.
     */
    @Override
    public void formatForDisplay()
    {
        try
        {
            // Numbers are formatted directly; anything else is parsed from its text first.
            if (value instanceof Number)
                formatForDisplay((Number) value);
            else
            {
                Number chargeable = parseChargeable(value.toString());
                formatForDisplay(chargeable);
            }
        } catch (ParseException e)
        {
            value = getDefaultValue();
        }
    }

    @Override
    public Object getNativeValue()
    {
        Object result;
        try
        {
            // Returns the parsed Number, not the formatted text; parsing reads the longest leading
            // number, so trailing text is ignored.
            result = parseChargeable(value.toString());
        } catch (ParseException e)
        {
            result = new Float(0);
        }
        return result;
    }


}
