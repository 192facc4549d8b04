package fr.garbelia.commons.date.value;

/**
 * Unit types of the durations, handed to the report views, where the workload reports put it as
 * "dateUnitType".
 */
public class DateUnitTypeGenerator
{
}
