// Stand-in for the host (Jira): indexes a field of issues. The stand-in has no search index
// (Lucene), so the host's addIndex(Document, Issue) is left out; what an indexer says of itself is
// here.
package com.atlassian.jira.issue.index.indexers;

import com.atlassian.jira.issue.Issue;

public interface FieldIndexer
{
    String getId();

    /** The name of the field in the index's documents. */
    String getDocumentFieldId();

    /** Whether the field is shown on the issue, so indexed for it. */
    boolean isFieldVisibleAndInScope(Issue issue);
}
