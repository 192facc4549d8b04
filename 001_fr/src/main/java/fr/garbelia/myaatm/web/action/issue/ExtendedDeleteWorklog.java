/*
 * Web action that deletes a worklog together with the data this plugin stores for it. doExecute
 * runs the base validation itself; on success it removes the extended worklog record and the
 * worklog field values by worklog id, lets the base action delete the worklog, then has the worker
 * manager recheck the author's worked state on the issue. Validation errors are joined into one
 * exception instead of producing an error view.
 */
package fr.garbelia.myaatm.web.action.issue;

import com.atlassian.annotations.security.LicensedOnly;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.FieldVisibilityManager;

import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Iterator;

@LicensedOnly
public class ExtendedDeleteWorklog extends AbstractDeleteWorklog {
	private static final long serialVersionUID = 1L;

	protected final WorkerManager workerManager;
	protected final WorklogHelper worklogHelper;
  
	protected UserManager userManager;
	protected final ExtendedWorklogService extendedWorklogService;
	protected final WorklogTypeManager worklogTypeManager;
  private final WorklogTypeAccessor worklogTypeAccessor;
  /**
   * Request-bound type name; getWorklogType returns "" instead of null.
   */
  private String worklogType;

	public ExtendedDeleteWorklog(final ExtendedWorklogService worklogService,
	                             final CommentService commentService,
	                             final ProjectRoleManager projectRoleManager,
	                             final WorkerManager workerManager,
	                             final WorklogHelper worklogHelper,
	                             final UserUtil userUtil,
	                             final FieldVisibilityManager _fieldVisibilityManager,
	                             final FieldLayoutManager _fieldLayoutManager,
	                             final RendererManager _rendererManager,
	                             final WorklogManager _worklogManager,
	                             final UserManager userManager,
	                             final WorklogTypeAccessor _worklogTypeAccessor,
	                             final WorklogTypeManager _worklogTypeManager)
	{
		super(
		      worklogService, commentService, projectRoleManager, getJiraDurationUtils(),
		      _fieldVisibilityManager, _fieldLayoutManager, _rendererManager,
		      _worklogManager, userUtil);
		this.userManager = userManager;
		this.workerManager = workerManager;
		this.worklogHelper = worklogHelper;
		this.extendedWorklogService = worklogService;
		this.worklogTypeAccessor = _worklogTypeAccessor;
		this.worklogTypeManager = _worklogTypeManager;
	}

  private static JiraDurationUtils getJiraDurationUtils() {
    return ComponentAccessor.getComponent(JiraDurationUtils.class);
  }

  @Override
	@RequiresXsrfCheck
	@SupportedMethods( { RequestMethod.GET, RequestMethod.POST })
	public String doExecute() throws Exception
	{
		// When the super method is called the worklog
		// is deleted so we can't reference it.
    super.doValidation();
    if (!hasAnyErrors()) {
      // The worklog id must be read before super.doExecute deletes the worklog; the extended
      // record goes first, then the field values.
      extendedWorklogService.deleteExtendedWorklog(getWorklogId());
			extendedWorklogService.deleteWorklogFields(getWorklogId());
      super.doExecute();
      // After the deletion, the author's working state on the issue is checked again, since the
      // removed worklog may have been what marked it as worked.
      updateWorkedIssue();
      return getRedirect();
    } else {
      // Each message is followed by a newline, so messages "A" and "B" give "A\nB\n".
      StringBuffer concatenedErrorMessages = new StringBuffer("");
      for (Iterator iter = getErrorMessages().iterator(); iter.hasNext();) {
        String message = (String) iter.next();
        concatenedErrorMessages.append(message).append("\n");
      }
      throw new Exception (concatenedErrorMessages.toString());
    }
	}

	protected String getRedirect()
	{
		// NONE ends the request without a result view; subclasses can override this.
		return NONE;
	}

  protected void startWorking()
	{
		workerManager.startWorking(getAuthorUser(), getIssueObject());
	}

  protected void stopWorking()
	{
		workerManager.stopWorking(getAuthorUser(), getIssueObject());
	}

  private ApplicationUser getAuthorUser()
	{
		return getWorklog().getAuthorObject();
	}

  protected void updateWorkedIssue()
	{
		workerManager.checkWorkedIssue(getAuthorUser(), getIssueObject());
	}

  public String getWorklogType() {
    if (this.worklogType == null)
      return "";
    return worklogType;
  }

  public void setWorklogType(String worklogType) {
    this.worklogType = worklogType;
  }
  
  public String getSuperActionName() {
    // Simple name of the grandparent class, the text after the last dot, as in the create action.
    String classname = this.getClass().getSuperclass().getSuperclass().getName();
    return classname.substring(classname.lastIndexOf('.') + 1);
  }
}
