package com.garbelia.jira.issue.renderer;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * HTML links and icons for issues, projects and issue constants, on the host's base URL.
 */
public class IssueDetailsRenderer
{
  private final ProjectManager projectManager;
  private final ApplicationProperties applicationProperties;

  public IssueDetailsRenderer(ProjectManager _projectManager, ApplicationProperties _applicationProperties)
  {
    this.projectManager = _projectManager;
    this.applicationProperties = _applicationProperties;
  }

  protected String getBaseUrl()
  {
    String baseUrl = applicationProperties.getString("jira.baseurl");
    // A missing base URL gives root-relative links such as "/browse/KEY-1".
    return baseUrl == null ? "" : baseUrl;
  }

  protected static String escape(String _text)
  {
    // Keys, names and summaries are escaped so that their text cannot break the surrounding HTML.
    return StringEscapeUtils.escapeHtml(_text);
  }

  /**
   * A link to the project's page, named by the project.
   *
   * @param _projectId The id of the project
   * @return The link; the id alone when there is no such project
   */
  public String getHtmlURLtoProject(Long _projectId)
  {
    Project project = projectManager.getProjectObj(_projectId);
    if (project == null)
    {
      // For an unknown project, the bare id is returned unescaped; a null id gives "null".
      return String.valueOf(_projectId);
    }
    return "<a href=\"" + getBaseUrl() + "/browse/" + escape(project.getKey()) + "\">" + escape(project.getName()) + "</a>";
  }

  public String getImgSrctoConstantIcon(IssueConstant _issueConstant)
  {
    String iconUrl = _issueConstant.getIconUrl();
    if (iconUrl == null)
    {
      // No icon gives an empty string, so callers can concatenate the result without a null check.
      return "";
    }
    // Icon URLs starting with "http" (so https as well) are kept as they are; others get the base
    // URL in front. Example: "/images/icons/bug.png" becomes the base URL followed by that path.
    String src = iconUrl.startsWith("http") ? iconUrl : getBaseUrl() + iconUrl;
    return "<img src=\"" + escape(src) + "\" alt=\"" + escape(_issueConstant.getNameTranslation()) + "\" title=\""
        + escape(_issueConstant.getNameTranslation()) + "\" height=\"16\" width=\"16\"/>";
  }

  public String getImgSrctoIssueTypeIcon(Issue _issue)
  {
    return getImgSrctoConstantIcon(_issue.getIssueTypeObject());
  }

  /**
   * A link to the issue on its key.
   *
   * @param _issue The issue
   * @return The link
   */
  public String getHtmlURLtoIssueOnKey(Issue _issue)
  {
    return "<a href=\"" + getBaseUrl() + "/browse/" + escape(_issue.getKey()) + "\">" + escape(_issue.getKey()) + "</a>";
  }

  /**
   * The links to the parent issue (of a sub-task) and to the issue, on their keys.
   *
   * @param _issue The issue
   * @return The links
   */
  public String getHtmlURLstoIssuesOnKey(Issue _issue)
  {
    Issue parent = _issue.getParentObject();
    // A sub-task shows "PARENT / CHILD"; any other issue shows only its own link.
    return parent == null ? getHtmlURLtoIssueOnKey(_issue) : getHtmlURLtoIssueOnKey(parent) + " / " + getHtmlURLtoIssueOnKey(_issue);
  }

  /**
   * A link to the issue on its summary.
   *
   * @param _issue The issue
   * @return The link
   */
  public String getHtmlURLtoIssueOnSummary(Issue _issue)
  {
    return "<a href=\"" + getBaseUrl() + "/browse/" + escape(_issue.getKey()) + "\">" + escape(_issue.getSummary()) + "</a>";
  }
}
