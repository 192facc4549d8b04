package fr.garbelia.myaatm.rest.logwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;

import java.util.Date;

import org.junit.Test;

import host.LauncherTestSupport;

/**
 * Job 22: the REST copies of the log, edit and delete work actions (which log, increase, update and
 * delete work through the /worklog resource: see IssueAndWorklogRestTest).
 */
public class LogWorkActionsForRestTest extends LauncherTestSupport
{
    private static WorklogActionForRESTFactory factory() throws Exception
    {
        logIn("admin");
        return launcher().getComponent(WorklogActionForRESTFactory.class);
    }

    @Test
    public void aRefusedWorklogGivesTheErrorsInTheMessage() throws Exception
    {
        try
        {
            // "soon" is no duration, so the worklog is refused. Each error of the action ends its
            // own line of the message, hence the trailing newline.
            factory().getExtendedCreateWorklogForREST().addWorklog("10101", "soon", new Date(), null, null, null, null, "auto");
            fail();
        }
        catch (Exception e)
        {
            assertEquals("Invalid time duration: soon\n", e.getMessage());
        }
    }
}
