package fr.garbelia.commons.date;

/**
 * Date tools handed to the report views, where the workload reports put it as "dateTools".
 */
public class DateTools
{
}
