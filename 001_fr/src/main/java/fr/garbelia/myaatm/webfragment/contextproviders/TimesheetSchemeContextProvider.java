package fr.garbelia.myaatm.webfragment.contextproviders;

import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.commons.scheme.webfragment.contextproviders.ASchemeContextProvider;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class TimesheetSchemeContextProvider extends ASchemeContextProvider {

	/**
	 * Caches the bean from the parent on first use; later calls reuse it even if the user or
	 * locale changes.
	 */
	protected I18nBean getI18nBean() {
		if (this.i18nBean == null){
			this.i18nBean = super.getI18nBean();
		}
		return this.i18nBean;
	}
	
	@Override
	public Class getSchemeManagerClass() {
		return TimesheetSchemeManager.class;
	}	
}
