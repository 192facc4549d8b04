/*
 * Binds GenericWorklogTypeManager's type parameter to WorklogType and adds no methods.
 */
package fr.garbelia.myaatm.config;

import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager;

public interface WorklogTypeManager extends GenericWorklogTypeManager<WorklogType>
{}
