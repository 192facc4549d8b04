package fr.garbelia.jira.alkpf.factory.schemes;

import java.util.List;

/**
 * An issue type scheme of a model: its name, description and issue types (by name).
 */
public class IssueTypeSchemeDescriptor {

    private final String name;
    private final String description;
    /**
     * These names are looked up ignoring case when the scheme is created. Each must exist already,
     * or createSchemes throws.
     */
    private final List<String> issueTypes;

    public IssueTypeSchemeDescriptor(String _name, String _description, List<String> _issueTypes) {
        this.name = _name;
        this.description = _description;
        this.issueTypes = _issueTypes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getIssueTypes() {
        return issueTypes;
    }
}
