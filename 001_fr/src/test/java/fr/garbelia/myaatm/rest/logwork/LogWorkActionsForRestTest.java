package fr.garbelia.myaatm.rest.logwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;

import fr.garbelia.myaatm.rest.logwork.action.ExtendedCreateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.ExtendedUpdateWorklogForREST;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;

import java.util.Date;

import org.junit.Test;

import host.LauncherTestSupport;

/** Job 22: the REST copies of the log, edit and delete work actions. */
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
            factory().getExtendedCreateWorklogForREST().addWorklog("10101", "soon", new Date(), null, null, null, null, "auto");
            fail();
        }
        catch (Exception e)
        {
            assertEquals("Invalid time duration: soon\n", e.getMessage());
        }
    }

    @Test
    public void theActionsLogIncreaseUpdateAndDeleteWork() throws Exception
    {
        ExtendedCreateWorklogForREST create = factory().getExtendedCreateWorklogForREST();
        create.addWorklog("10101", "2h", new Date(), "Tables", null, null, null, "auto");
        Worklog created = create.getWorklog();
        WorklogManager worklogs = launcher().getComponent(WorklogManager.class);
        assertEquals(7200L, (long) worklogs.getById(created.getId()).getTimeSpent());

        factory().getExtendedUpdateWorklogForREST().increaseWorklog(10101L, created.getId(), "30m", false);
        assertEquals(9000L, (long) worklogs.getById(created.getId()).getTimeSpent());
        try
        {
            // Taking off more than was spent leaves 0, which the update refuses.
            factory().getExtendedUpdateWorklogForREST().increaseWorklog(10101L, created.getId(), "-3h", false);
            fail();
        }
        catch (Exception e)
        {
            assertEquals("The time spent must be more than zero.\n", e.getMessage());
        }
        assertEquals(9000L, (long) worklogs.getById(created.getId()).getTimeSpent());

        ExtendedUpdateWorklogForREST update = factory().getExtendedUpdateWorklogForREST();
        update.updateWorklog(10101L, created.getId(), "1h", new Date(), "Charts", null, null, null, "auto", true);
        assertEquals("Charts", worklogs.getById(created.getId()).getComment());

        factory().getExtendedDeleteWorklogForREST().deleteWorklogWithAutoAdjust(10101L, created.getId());
        assertNull(worklogs.getById(created.getId()));
    }
}
