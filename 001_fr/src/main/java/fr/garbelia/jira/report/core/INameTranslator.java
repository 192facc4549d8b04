/*
 * Turns groups or single group keys into display names, and holds rendering settings: a
 * graphical-renderer switch and CSS text for cells and rows.
 */
package fr.garbelia.jira.report.core;

public interface INameTranslator {

    public String translate(AGroupData _groupData);

    public String translate(final GroupDataKey _groupDataKey, final AGroupData _aGroupData);

    public void enableGraphicalRenderer();

    public void disableGraphicalRenderer();

    public boolean isGraphicalRendererEnabled();

    public String getCellCSS();

    public String getRowCSS();

    public void setCellCSS(String _cellCSS);

    public void setRowCSS(String _rowCSS);

}
