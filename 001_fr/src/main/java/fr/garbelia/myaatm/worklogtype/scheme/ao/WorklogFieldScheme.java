/*
 * Active Objects table for worklog field schemes, holding WorklogFieldSchemeEntity rows.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.Scheme;

import net.java.ao.schema.Table;

@Table("WorklogFieldS")
public interface WorklogFieldScheme extends Scheme<WorklogFieldSchemeEntity> {}
