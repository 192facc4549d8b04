/*
 * Gives the scheme context provider base the timesheet scheme manager class, which is all the base
 * takes from this subclass.
 */
package fr.garbelia.myaatm.webfragment.contextproviders;

import fr.garbelia.commons.scheme.webfragment.contextproviders.ASchemeContextProvider;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class TimesheetSchemeContextProvider extends ASchemeContextProvider {

	@Override
	public Class getSchemeManagerClass() {
		return TimesheetSchemeManager.class;
	}	
}
