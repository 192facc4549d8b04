/*
 * Answers a GET with the issue's available workflow actions and/or operations, built by the parent
 * class from the request wrapped in an HttpVariablesProxy. The hook filled in here builds the
 * JiraHelper that the parent asks for, placing the issue and its project in it. The two nested
 * classes are the JSON shapes: an operation link, and the wrapper for the issue with its two
 * lists.
 */
package fr.garbelia.myaatm.rest.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.timesheet.bean.AvailableAction;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The workflow actions and/or the operations available on an issue for the current user, with the
 * issue's id and key and an XSRF token to run them; reached as a sub-resource.
 */
@Produces({ MediaType.APPLICATION_JSON })
public class IssueActionsAndOrOperationsResource extends AbstractIssueActionsAndOrOperationsResource
{
    // All arguments, the issue id or key and the two include flags among them, go to the parent
    // unchanged.
    public IssueActionsAndOrOperationsResource(JiraAuthenticationContext _authContext, final ResourcesHelper _resourcesHelper,
        IssueManager _issueManager, I18nHelper.BeanFactory _i18nBeanFactory, WorkflowManager _workflowManager,
        String _issueIdOrKey, final SimpleLinkManager _simpleLinkManager, boolean _actionsIncluded, boolean _operationsIncluded)
    {
        super(_authContext, _resourcesHelper, _issueManager, _i18nBeanFactory, _workflowManager, _issueIdOrKey, _simpleLinkManager,
            _actionsIncluded, _operationsIncluded);
    }

    @GET
    public Response getActionsAndOperations(@Context final HttpServletRequest _request, @Context final UriInfo _uriInfo)
    {
        // The request and URI info are wrapped together so the parent reads both through one
        // object; the answer goes out through createResponse200.
        return createResponse200(getActionsAndOperations(new HttpVariablesProxy(_request, _uriInfo)));
    }

    @Override
    protected JiraHelper getJiraHelper(final HttpVariablesProxy _httpVariablesProxy, Issue _issue)
    {
        // The map carries the issue under the key "issue", alongside the request and the issue's
        // project, for the code the helper is handed to.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("issue", _issue);
        return new JiraHelper(_httpVariablesProxy.request, _issue.getProjectObject(), params);
    }

    /**
     * An operation on the issue: a link of its operations bar.
     */
    @XmlRootElement
    public static class AvailableOperation
    {
        @XmlElement
        private String label;

        @XmlElement
        private String url;

        @XmlElement
        private String title;

        /**
         * JAXB needs a no-argument constructor to build the object.
         */
        public AvailableOperation()
        {
        }

        public AvailableOperation(String _label, String _url, String _title)
        {
            this.label = _label;
            this.url = _url;
            this.title = _title;
        }
    }

    /**
     * The issue with its available actions and operations.
     */
    @XmlRootElement
    public static class AvailableActionsAndOperationsWrapper
    {
        @XmlElement
        private String id;

        @XmlElement
        private String key;

        @XmlElement
        private String label;

        @XmlElement
        private String atlToken;

        @XmlElement
        private List<AvailableAction> actions;

        @XmlElement
        private List<AvailableOperation> operations;

        public AvailableActionsAndOperationsWrapper()
        {
        }

        /**
         * The lists are stored as given, not copied, so later changes to them show in the output.
         */
        public AvailableActionsAndOperationsWrapper(String _id, String _key, String _label, String _atlToken,
            List<AvailableAction> _actions, List<AvailableOperation> _operations)
        {
            this.id = _id;
            this.key = _key;
            this.label = _label;
            this.atlToken = _atlToken;
            this.actions = _actions;
            this.operations = _operations;
        }
    }
}
