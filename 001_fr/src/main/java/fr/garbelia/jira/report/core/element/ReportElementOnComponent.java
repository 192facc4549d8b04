/*
 * Element for project components: it reports "component" as its displayed field and
 * "IssueComponent" as its entity name, and leaves all else to its parent class.
 */
package fr.garbelia.jira.report.core.element;

public class ReportElementOnComponent extends ReportElementOnLinkedEntity {

    public ReportElementOnComponent(String _key, String _field, String _description, Class _fieldClass) {
        super(_key, _field, _description, _fieldClass);
    }

    @Override
    public String getDisplayedField() {
        return "component";
    }

    @Override
    public String getEntityName() {
        return "IssueComponent";
    }
}
