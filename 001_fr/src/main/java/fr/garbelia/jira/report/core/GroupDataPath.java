/*
 * Ordered list of group keys, from the top level down to one group.
 */
package fr.garbelia.jira.report.core;

import java.util.ArrayList;

public class GroupDataPath extends ArrayList<GroupDataKey> {

}
