/*
 * Turns the technical group keys of a workload report into display strings, mostly HTML fragments,
 * for report rows and cells. translate looks up the ReportElement stored under the key in the
 * report definition. It then branches on that element's field class or key to a protected helper
 * for users, groups, issues, issue constants, categories, components, worklog types or projects,
 * and any other key falls back to the HTML-escaped raw value. The constructor reads the show-flags
 * from the query parameters once. The graphical-renderer switch can be flipped at any time and
 * changes how issues and constants render from the next call on. Because the class is abstract and
 * its helpers are protected, subclasses can override a single kind of translation.
 */
package fr.garbelia.myaatm.report.workload;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.garbelia.jira.issue.renderer.IssueDetailsRenderer;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.soy.renderer.SoyException;

import fr.garbelia.common.ProjectCompatibilityHelper;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataKey;
import fr.garbelia.jira.report.core.INameTranslator;
import fr.garbelia.jira.report.core.element.AbstractReportElementOnCustomField;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.util.GroupOrUser;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;

import java.util.Map;

/**
 * This class will translate all WorkloadReport element identifiers, which are
 * technical information into displays information for the UI.
 */
public abstract class AWorkloadNameTranslator implements INameTranslator
{

    /** Logger for this class */
    private static final Logger log = Logger.getLogger(AWorkloadNameTranslator.class);

    /**
     * Collaborators used by the translation helpers; most are supplied by the constructor, and the
     * issue field accessor and details renderer are built there.
     */
    protected ProjectManager projectManager;
    protected IssueManager issueManager;
    protected UserManager userManager;
    protected SubTaskManager subTaskManager;
    protected ConstantsManager constantsManager;
    protected SoyTemplateRendererProvider soyTemplateRendererProvider;
    protected WorklogTypeManager worklogTypeManager;
    protected IssueFieldAccessor issueFieldAccessor;
    protected IssueDetailsRenderer issueDetailsRenderer;
    protected ReportDefinition reportDefinition;

    /**
     * Display flags read from the query parameters in the constructor; showKey and showSummary
     * decide which links getTranslatedIssue emits.
     */
    protected boolean showKey;
    protected boolean showSummary;

    protected boolean showConstantByName;
    protected boolean showConstantByIcon;

    protected boolean showWorklogTypeByName;
    protected boolean showWorklogTypeByIcon;

    /**
     * Graphical mode switch read by the issue and constant renderers; it is on by default and
     * changed only through the enable and disable methods.
     */
    private boolean graphicalRendederEnabled;

    /**
     * CSS class name for the cell
     */
    private String cellCSS = "workloadCellReport";

    /**
     * CSS class name for the row
     */
    private String rowCSS = "workloadRowReport";

    /**
     * Constructor for AWorkloadNameTranslator
     *
     * @param _projectManager
     * @param _issueManager
     * @param _userManager
     * @param _subTaskManager
     * @param _constantsManager
     * @param _soyTemplateRendererProvider
     * @param _worklogTypeManager
     * @param _wrd
     * @param _queryParams
     */
    public AWorkloadNameTranslator(ProjectManager _projectManager,
            IssueManager _issueManager,
            UserManager _userManager,
            SubTaskManager _subTaskManager,
            ConstantsManager _constantsManager,
            SoyTemplateRendererProvider _soyTemplateRendererProvider,
            WorklogTypeManager _worklogTypeManager,
            ReportDefinition _wrd,
            Map _queryParams)
    {
        // Graphical output is on from the start, so issues and statuses render with icons and
        // status lozenges until disableGraphicalRenderer is called.
        this.graphicalRendederEnabled = true;

        this.projectManager = _projectManager;
        this.issueManager = _issueManager;
        this.userManager = _userManager;
        this.subTaskManager = _subTaskManager;
        this.constantsManager = _constantsManager;
        this.issueFieldAccessor = IssueFieldAccessor.getInstance();

        this.worklogTypeManager = _worklogTypeManager;
        this.soyTemplateRendererProvider = _soyTemplateRendererProvider;

        this.reportDefinition = _wrd;

        // This renderer produces every issue, project and icon link in the helpers below, and it
        // is built from the project manager and the application properties.
        this.issueDetailsRenderer = new IssueDetailsRenderer(_projectManager, ComponentAccessor.getApplicationProperties());

        // Every flag starts false. If _queryParams is null, the first lookup throws
        // NullPointerException, the empty catch below swallows it, and all six flags stay false.
        this.showKey = false;
        this.showSummary = false;
        this.showConstantByName = false;
        this.showConstantByIcon = false;
        this.showWorklogTypeByName = false;
        this.showWorklogTypeByIcon = false;

        try
        {
            // A key that is missing from the map takes the default given here; with an empty map,
            // showKey, showConstantByName and showWorklogTypeByName become true and the other
            // three stay false.
            this.showKey = getBooleanValue(_queryParams, "showKey", true);
            this.showSummary = getBooleanValue(_queryParams, "showSummary", false);
            this.showConstantByName = getBooleanValue(_queryParams, "showConstantByName", true);
            this.showConstantByIcon = getBooleanValue(_queryParams, "showConstantByIcon", false);
            this.showWorklogTypeByName = getBooleanValue(_queryParams, "showWorklogTypeByName", true);
            this.showWorklogTypeByIcon = getBooleanValue(_queryParams, "showWorklogTypeByIcon", false);
        }
        catch (NullPointerException npe)
        {}
    }

    /**
     * Returns the default when the key is absent or mapped to null. Any value that is present is
     * cast straight to Boolean, so callers must store Boolean objects rather than strings such as
     * "true".
     */
    private static boolean getBooleanValue(Map _params, String _key, boolean _default)
    {
        Boolean value = (Boolean) _params.get(_key);
        if (value != null)
        {
            return value.booleanValue();
        }
        else
        {
            return _default;
        }

    }

    // -------------------------------------------------------------------------
    // Interface Implementation
    // -------------------------------------------------------------------------
    /**
     * This method will translate the GroupDataKey of _grdData into a display
     * string.
     *
     * @param _grdData
     */
    public String translate(AGroupData _grdData)
    {
        // Delegates to the two-argument form with the group's own key.
        return translate(_grdData.getGroupDataKey(), _grdData);
    }

    /**
     * @param _groupDataKey
     */
    public String translate(GroupDataKey _groupDataKey, AGroupData _grdData)
    {
        // A null key skips all lookups and yields an empty string.
        StringBuffer translatedName = new StringBuffer();
        if (_groupDataKey != null)
        {
            String key = _groupDataKey.getKey();
            // The key's value is reduced to its toString form, and a null value stays null for the
            // branches below.
            String value = _groupDataKey.getValue() == null ? null : _groupDataKey.getValue().toString();
            try
            {
                // When the lookup yields no element, rc is null, and the first call on it throws
                // NullPointerException; the generic catch below turns that into the escaped raw
                // value.
                ReportElement rc = this.reportDefinition.getReportElements().get(key);

                // -- Translate value depending on the key
                if (rc.getFieldClass().isAssignableFrom(GroupOrUser.class))
                {
                    translatedName.append(escapeHtml(GroupOrUser.getDisplayName(this.userManager, value)));
                }
                else if (rc.getFieldClass().isAssignableFrom(User.class))
                {
                    translatedName.append(escapeHtml(userManager.getUserByKey(value).getDisplayName()));
                }
                else if (rc.getFieldClass().isAssignableFrom(Group.class))
                {
                    translatedName.append(escapeHtml(userManager.getGroup(value).getName()));
                }
                else if ("RS".equals(rc.getKey()) || "AS".equals(rc.getKey()) || "RSs".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(userManager.getUserByKey(value).getDisplayName()));
                }
                else if ("IS".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedIssue(value, _grdData, true));
                }
                else if ("PIS".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedIssue(value, _grdData, false));
                }
                else if ("ST".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedIssue(value, _grdData, false));
                }
                else if ("STo".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedIssue(value, _grdData, false));
                }
                else if ("IT".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedConstant(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE, value, _grdData));
                }
                else if ("PT".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedConstant(ConstantsManager.PRIORITY_CONSTANT_TYPE, value, _grdData));
                }
                else if ("RL".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedConstant(ConstantsManager.RESOLUTION_CONSTANT_TYPE, value, _grdData));
                }
                else if ("St".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedConstant(ConstantsManager.STATUS_CONSTANT_TYPE, value, _grdData));
                }
                else if ("CA".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedCategory(value, _grdData));
                }
                else if ("CP".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedComponent(value, _grdData));
                }
                else if ("IV".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedComponent(value, _grdData));
                }
                else if ("FV".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedComponent(value, _grdData));
                }
                else if ("WT".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedWorklogType(value, _grdData));
                }
                else if ("WS".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if ("WB".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if ("PR".equals(rc.getKey()))
                {
                    translatedName.append(getTranslatedProject(value, _grdData));
                }
                else if ("WD".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if ("WW".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if ("WM".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if ("WQ".equals(rc.getKey()))
                {
                    translatedName.append(escapeHtml(value));
                }
                else if (rc.getKey().startsWith("customfield_"))
                {// GENERAL CASE
                    if (rc instanceof AbstractReportElementOnCustomField)
                    {
                        translatedName.append(((AbstractReportElementOnCustomField) rc).getStringFromValue(_groupDataKey, value));
                    }
                    else
                    {
                        translatedName.append(escapeHtml(value));
                    }
                }
                else
                {
                    log.warn("No dedicated Translation for ReportElement [" + rc.getKey() + "]");
                    translatedName.append(escapeHtml(value));
                }
            }
            catch (IndexOutOfBoundsException ioobe)
            {
                translatedName.append(escapeHtml(value));
            }
            catch (Exception e)
            {
                translatedName.append(escapeHtml(value));
                e.printStackTrace();
            }
        }
        return translatedName.toString();
    }

    /**
     * This escapes the five HTML-significant characters so user-supplied names cannot inject
     * markup into report cells. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Null
     * stays null.
     */
    private static String escapeHtml(String _text)
    {
        if (_text == null)
        {
            return null;
        }
        // The buffer starts at the input length and grows as entities expand. For example, "a&b"
        // has 3 characters and becomes the 7 characters "a&amp;b".
        StringBuilder sb = new StringBuilder(_text.length());
        for (int i = 0; i < _text.length(); i++)
        {
            char c = _text.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------
    public String getCellCSS()
    {
        // The CSS class names default to workloadCellReport and workloadRowReport until a setter
        // replaces them.
        return this.cellCSS;
    }

    public String getRowCSS()
    {
        return this.rowCSS;
    }

    public void setCellCSS(String cellCSS)
    {
        this.cellCSS = cellCSS;
    }

    public void setRowCSS(String rowCSS)
    {
        this.rowCSS = rowCSS;
    }

    /**
     * The switch affects only output rendered after the call; strings already returned are not
     * changed.
     */
    public void disableGraphicalRenderer()
    {
        this.graphicalRendederEnabled = false;
    }

    public void enableGraphicalRenderer()
    {
        this.graphicalRendederEnabled = true;
    }

    public boolean isGraphicalRendererEnabled()
    {
        return this.graphicalRendederEnabled;
    }

    // -------------------------------------------------------------------------
    // Specific Protected Implementation
    // -------------------------------------------------------------------------
    // -- Translation to USER ------------------------------ Translation to USER --
    protected String getTranslatedAssignee(String _name, AGroupData _grdData) throws Exception
    {
        // Looks the user up by key and returns the escaped display name.
        return escapeHtml(userManager.getUserByKey(_name).getDisplayName());
    }

    // -- Translation to CATEGORY ---------------- Translation to CATEGORY --
    protected String getTranslatedCategory(String _name, AGroupData _grdData) throws Exception
    {
        // A null or empty id gives "-", and so does an id with no matching category. A non-numeric
        // id throws NumberFormatException from Long.valueOf, which translate turns into the
        // escaped raw value.
        StringBuffer translatedName = new StringBuffer();
        if (_name != null && !"".equals(_name))
        {
            ProjectCategory projectCategory = ProjectCompatibilityHelper.getProjectCategory(projectManager, Long.valueOf(_name));
            if (projectCategory != null)
            {
                translatedName.append(escapeHtml(projectCategory.getName()));
            }
            else
            {
                translatedName.append("-");
            }
        }
        else
        {
            translatedName.append("-");
        }
        return translatedName.toString();
    }

    // -- Translation to COMPONENT -------------- Translation to COMPONENT --
    protected String getTranslatedComponent(String _name, AGroupData _grdData) throws Exception
    {
        // The value passes through with escaping only, with no component lookup.
        return escapeHtml(_name);
    }

    // -- Translation to WORKLOG TYPE ---------- Translation to WORKLOG TYPE --
    protected String getTranslatedWorklogType(String _name, AGroupData _grdData) throws Exception
    {
        // "-" is returned when the name is null or not a number, because Integer.valueOf throws
        // NumberFormatException for both, and also when no worklog type has that id. For example,
        // "abc" gives "-", while "3" gives the escaped name of type 3 if it exists.
        String translatedName = "-";
        try
        {
            Integer.valueOf(_name);
            WorklogType wlt = this.worklogTypeManager.getWorklogType(Integer.valueOf(_name));
            if (wlt != null)
                translatedName = escapeHtml(wlt.getName());
        }
        catch (NumberFormatException nfe)
        {}
        return translatedName;
    }

    // -- Translation to PROJECT ------------------- Translation to PROJECT --
    protected String getTranslatedProject(String _name, AGroupData _grdData) throws Exception
    {
        // A null or non-numeric id throws NumberFormatException here, and the caller's catch shows
        // the raw value instead. The link HTML comes from the renderer and is not escaped again.
        Long projectId = Long.valueOf(_name);
        return this.issueDetailsRenderer.getHtmlURLtoProject(projectId);
    }

    // -- Translation to ISSUE ---------------------- Translation to ISSUE --
    /**
     * Return HTML String link to the Issue
     *
     * @param _name
     * @param _grdData
     * @param _showParentIssue
     *            boolean
     * @return String
     * @throws Exception
     */
    protected String getTranslatedIssue(String _name, AGroupData _grdData, boolean _showParentIssue) throws Exception
    {
        // A null id gives the literal "None". Otherwise "10010" is parsed to 10010L, the issue is
        // loaded, and rendering goes to the Issue overload.
        if (_name != null)
        {
            Long issueId = Long.valueOf(_name);
            Issue issue = issueManager.getIssueObject(issueId);
            return this.getTranslatedIssue(issue, _showParentIssue);
        }
        else
        {
            return "None";
        }
    }

    // -- Translation to CONSTANT ----------------- Translation to CONSTANT --

    /**
     * Return HTML String for the image using the IssueConstant translation.
     *
     * @param _name
     * @param _grdData
     * @return String
     * @throws Exception
     */
    protected String getTranslatedConstant(String _constantType, String _name, AGroupData _grdData) throws Exception
    {
        String issueConstantId = _name;
        // The constant is fetched by its type and id string, and the id is not parsed.
        IssueConstant issueConstant = constantsManager.getConstantObject(_constantType, issueConstantId);

        // -- Handle difference between Status and the others type of constants
        if (issueConstant instanceof Status)
        {
            return this.renderIssueConstant((Status) issueConstant);
        }
        else
        {
            return this.renderIssueConstant(issueConstant);
        }

    }

    /**
     * Return HTML String for the image using the IssueConstant translation.
     *
     * @param _issueConstant
     * @return String
     * @throws Exception
     */
    protected String renderIssueConstant(IssueConstant _issueConstant) throws Exception
    {
        // A null constant gives an empty string. In graphical mode the output is the icon, a space
        // and the escaped name; otherwise it is the escaped name alone.
        StringBuffer translatedName = new StringBuffer();
        if (_issueConstant != null)
        {
            if (this.isGraphicalRendererEnabled())
            {
                translatedName.append(this.issueDetailsRenderer.getImgSrctoConstantIcon(_issueConstant)).append(" ");
            }
            translatedName.append(escapeHtml(_issueConstant.getNameTranslation()));
        }
        return translatedName.toString();
    }

    /**
     * Return HTML String for the status, or its name translation when the
     * graphical renderer is disabled.
     *
     * @param _status
     * @return String
     * @throws Exception
     */
    protected String renderIssueConstant(Status _status) throws Exception
    {
        // A status differs from other constants: graphical mode gives only the rendered status
        // lozenge plus a trailing space, with no separate name, while the other mode gives only
        // the escaped name.
        StringBuffer translatedName = new StringBuffer();
        if (_status != null)
        {
            if (this.isGraphicalRendererEnabled())
            {
                translatedName.append(this.renderStatus(_status)).append(" ");
            }
            else
            {
                translatedName.append(escapeHtml(_status.getNameTranslation()));
            }
        }
        return translatedName.toString();
    }

    /**
     * Render a Human readable HTML fragment for a simple status, using the
     * issue status soy template.
     *
     * @param _status
     * @return HTML for the status
     */
    protected String renderStatus(Status _status)
    {
        try
        {
            // The status is rendered as a subtle, short-width lozenge through the issue-status soy
            // template. A SoyException is rethrown as a RuntimeException, which translate's
            // generic catch turns into the raw status id.
            return this.soyTemplateRendererProvider.getRenderer().render("jira.webresources:issue-statuses", "JIRA.Template.Util.Issue.Status.issueStatusResolver",
                    MapBuilder.build("issueStatus", _status.getSimpleStatus(), "isSubtle", Boolean.valueOf(true), "maxWidth", "short"));
        }
        catch (SoyException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Return HTML String to display issue information depending on the
     * parameters.
     * <li>showKey --
     * <li>showSummary --
     *
     * @param _issue
     * @param _showParentIssue
     *            boolean
     * @return String
     * @throws Exception
     */
    protected String getTranslatedIssue(Issue _issue, boolean _showParentIssue) throws Exception
    {

        // Graphical mode wraps the status, the issue type icon and the optional key and summary
        // links in inline list items. _showParentIssue only switches the key renderer to its
        // plural form. Otherwise the key and summary links are concatenated with no separator, so
        // with both flags false the result is an empty string.
        StringBuffer translatedName = new StringBuffer();

        if (this.isGraphicalRendererEnabled())
        {
            // -- Construction of graphical representation of the Issue ---
            // -- Status - Issue Type - Key - Summary
            translatedName.append("<ul class='displayInline'>");
            translatedName.append("<li><span id=\"status-val\" class=\"value\">").append(this.renderStatus(_issue.getStatusObject())).append("</span></li>");
            translatedName.append("<li>").append(this.issueDetailsRenderer.getImgSrctoIssueTypeIcon(_issue)).append("</li>");

            if (this.showKey)
            {
                if (_showParentIssue)
                {
                    translatedName.append("<li>").append(this.issueDetailsRenderer.getHtmlURLstoIssuesOnKey(_issue)).append("</li>");
                }
                else
                {
                    translatedName.append("<li>").append(this.issueDetailsRenderer.getHtmlURLtoIssueOnKey(_issue)).append("</li>");
                }
            }

            if (this.showSummary)
            {
                translatedName.append("<li>").append(this.issueDetailsRenderer.getHtmlURLtoIssueOnSummary(_issue)).append("</li>");
            }

            translatedName.append("</ul>");
        }
        else
        {
            // -- Feed with links only, without status and issue type ---
            if (this.showKey)
            {
                if (_showParentIssue)
                {
                    translatedName.append(this.issueDetailsRenderer.getHtmlURLstoIssuesOnKey(_issue));
                }
                else
                {
                    translatedName.append(this.issueDetailsRenderer.getHtmlURLtoIssueOnKey(_issue));
                }
            }

            if (this.showSummary)
            {
                translatedName.append(this.issueDetailsRenderer.getHtmlURLtoIssueOnSummary(_issue));
            }
        }

        return translatedName.toString();
    }

    // -- Show Fields ----------------------------------------- Show Fields --
    public boolean showConstantByName()
    {
        // Returns the same flag as isShowConstantByName below.
        return this.showConstantByName;
    }

    public boolean showConstantByIcon()
    {
        return this.showConstantByIcon;
    }

    public boolean isShowKey()
    {
        return this.showKey;
    }

    public boolean isShowSummary()
    {
        return this.showSummary;
    }

    public boolean isShowConstantByName()
    {
        return this.showConstantByName;
    }

    public boolean isShowConstantByIcon()
    {
        return this.showConstantByIcon;
    }

    public boolean isShowWorklogTypeByName()
    {
        return this.showWorklogTypeByName;
    }

    public boolean isShowWorklogTypeByIcon()
    {
        return this.showWorklogTypeByIcon;
    }

}
