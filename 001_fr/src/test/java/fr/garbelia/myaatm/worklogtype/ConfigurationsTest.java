/*
 * Checks the worklog type configuration REST resource as an administrator: creation, filtering,
 * renaming and deletion, and that a non-administrator is refused. A second test checks that the
 * configuration manager publishes an event naming the scheme it creates.
 */
package fr.garbelia.myaatm.worklogtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;

import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.config.event.WorklogTypeConfigurationSchemeCreatedEvent;

import org.junit.Test;

import host.LauncherTestSupport;

public class ConfigurationsTest extends LauncherTestSupport
{
    private static final String REST = "/rest/myaatm/1.0/worklogTypeConfiguration";

    @Test
    public void configurationsAreFilteredUpdatedAndDeleted() throws Exception
    {
        post(REST, "admin", "{\"name\":\"Night shift\",\"description\":\"n\"}");
        Response day = post(REST, "admin", "{\"name\":\"Day shift\",\"description\":\"d\"}");
        String id = id(day);

        // The filter posted with the night shift's name and description makes the filtered list
        // hold that configuration but not the day shift.
        post(REST + "/applyFilter", "admin", "{\"name\":\"Night shift\",\"description\":\"n\"}");
        String filtered = get(REST + "/filtered", "admin").body;
        assertTrue(filtered.contains("Night shift"));
        assertFalse(filtered.contains("Day shift"));

        assertTrue(request("PUT", REST + "/" + id, "admin", "{\"name\":\"Day team\",\"description\":\"d\"}").body.contains("\"name\":\"Day team\""));
        // Deletion answers 204 with no body, and the renamed configuration is then absent from the
        // full list.
        assertEquals(204, request("DELETE", REST + "/" + id, "admin", null).status);
        assertFalse(get(REST + "/all", "admin").body.contains("Day team"));
        assertEquals(401, post(REST, "fred", "{\"name\":\"Mine\",\"description\":\"m\"}").status);
    }

    @Test
    public void theManagerPublishesTheCreationOfAConfiguration() throws Exception
    {
        Events events = new Events();
        // The listener is never unregistered, so it keeps collecting events on the shared launcher
        // after this test.
        launcher().getComponent(EventPublisher.class).register(events);
        launcher().getComponent(WorklogTypeConfigurationManager.class).createScheme("Weekend", "w");
        assertTrue(events.received.stream().anyMatch(e -> e instanceof WorklogTypeConfigurationSchemeCreatedEvent
                && "Weekend".equals(((WorklogTypeConfigurationSchemeCreatedEvent) e).getScheme().getName())));
    }
}
