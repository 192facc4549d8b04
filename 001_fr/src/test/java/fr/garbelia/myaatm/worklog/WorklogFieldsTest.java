/*
 * Registers a worklog-field module at run time and checks that the worklog field manager, empty at
 * start, sees it only after a plug-in-enabled event and loses it once the module is disabled. In
 * between, the log-work form is submitted to check the field input's name and how its value is
 * shown.
 */
package fr.garbelia.myaatm.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import fr.garbelia.myaatm.descriptor.WorklogFieldModuleDescriptor;
import fr.garbelia.myaatm.worklog.fields.AbstractNumberWorklogField;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import host.Container;
import host.HostPlugin;
import host.LauncherTestSupport;

/** The worklog-field module type: the field manager starts with none and picks up the modules that other plug-ins add. */
public class WorklogFieldsTest extends LauncherTestSupport
{
    /**
     * A number field whose only own member is its display name, which the form shows as the
     * input's label.
     */
    public static class NoteField extends AbstractNumberWorklogField
    {
        public String getDisplayName()
        {
            return "Note";
        }
    }

    @Test
    public void theManagerStartsWithNoFieldAndRereadsTheModulesWhenThePluginIsEnabled() throws Exception
    {
        WorklogFieldManager manager = (WorklogFieldManager) launcher().getModule("worklog-field-manager");
        assertTrue(manager.getAllWorklogFields().isEmpty());
        assertTrue(manager.getWorklogFieldsByEntities().isEmpty());
        // Worklog fields are still shown for project TIME while no field exists.
        assertTrue(manager.showWorklogFields(launcher().getComponent(ProjectManager.class).getProjectObjByKey("TIME")));

        // A module added to the plug-in is read once the plug-in-enabled event reaches the manager.
        HostPlugin plugin = launcher().getComponent(HostPlugin.class);
        WorklogFieldModuleDescriptor descriptor = launcher().getComponent(Container.class).create(WorklogFieldModuleDescriptor.class);
        descriptor.init(plugin, DocumentHelper.parseText("<worklog-field key=\"note-field\" class=\"" + NoteField.class.getName()
                + "\" entity-name=\"WorklogNote\" field-name=\"note\"/>").getRootElement());
        plugin.addModuleDescriptor(descriptor);
        try
        {
            // Adding the descriptor alone leaves the manager unchanged; it reads the modules again
            // only when the event is published.
            assertTrue(manager.getAllWorklogFields().isEmpty());
            launcher().getComponent(EventPublisher.class).publish(new PluginEnabledEvent(plugin));
            // Fields are keyed by entity name and field name joined with a colon, and grouped by
            // entity name.
            assertEquals("note-field", manager.getAllWorklogFields().get("WorklogNote:note").getKey());
            assertEquals(1, manager.getWorklogFieldsByEntities().get("WorklogNote").size());
            // The log-work form renders the field's input under the id that the action reads.
            String form = submit("/secure/CreateWorklog!default.jspa?id=10100", "fred", "id=10100&timeLogged=&startDate=10/Dec/26+9:00+AM&wl_WorklogNote_note-field=7").body;
            // The input's name is wl_, the entity name and the module key; the submitted 7 comes
            // back as 7.00.
            assertTrue(form, form.contains("<label>Note <input type=\"text\" name=\"wl_WorklogNote_note-field\" value=\"7.00\"/></label>"));
        }
        finally
        {
            // Disabled in finally so that later tests on the shared launcher don't see the field
            // even after a failure; the manager drops it without another event.
            plugin.disablePluginModule(plugin.getKey() + ":note-field");
        }
        assertTrue(manager.getAllWorklogFields().isEmpty());
    }
}
