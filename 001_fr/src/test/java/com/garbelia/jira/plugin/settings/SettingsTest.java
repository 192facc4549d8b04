/*
 * Drives the settings screens through the test host as an anonymous user, a plain user and the
 * administrator, then checks the provider modules behind those screens. Each edit request builds
 * its URL with edit(), which fetches a fresh XSRF token from the browse page, then submits
 * form-encoded values and reads the browse page back to see what was stored. The LESS test takes
 * the provider's encoded state before saving a colour and compares it afterwards. The descriptor
 * test feeds a hand-written module element to a new descriptor and expects it to be refused.
 */
package com.garbelia.jira.plugin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbelia.jira.plugin.settings.descriptor.SettingModuleDescriptor;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.garbelia.jira.plugin.settings.less.LessProvider;
import com.garbelia.jira.plugin.settings.providers.ASettingsProvider;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.module.ModuleFactory;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import host.LauncherTestSupport;

public class SettingsTest extends LauncherTestSupport
{
    /**
     * Base path of the edit action. edit() appends the !default command for the form, while the
     * last refusal check appends .jspa directly.
     */
    private static final String EDIT = "/secure/EditSetOfSettings";

    /** The edit page of a section, as the browse page links it (with the admin's XSRF token). */
    private static String edit(String section) throws Exception
    {
        // The token is read as admin from the browse page, so only admin requests carry a matching
        // one. A section id that no provider knows still yields a page, which then shows the
        // unknown-section message.
        return EDIT + "!default.jspa?selectedSettingsProviderId=" + section + "&atl_token=" + token("/secure/BrowseSetOfSettings!default.jspa", "admin");
    }

    @Test
    public void browseShowsTheSectionsToSystemAdministratorsOnly() throws Exception
    {
        // An anonymous caller is redirected to the login page (302) and a logged-in
        // non-administrator gets 403. Only the administrator gets the page, with one element per
        // section id.
        Response anonymous = get("/secure/BrowseSetOfSettings.jspa", null);
        assertEquals(302, anonymous.status);
        assertTrue(anonymous.location.startsWith("/login.jsp?"));
        assertEquals(403, get("/secure/BrowseSetOfSettings.jspa", "fred").status);

        Response admin = get("/secure/BrowseSetOfSettings!default.jspa", "admin");
        assertEquals(200, admin.status);
        assertTrue(admin.body.contains("id=\"SampleSettingsSettings\""));
        assertTrue(admin.body.contains("id=\"OtherSettingsSettings\""));
        assertTrue(admin.body.contains("id=\"LookAndFeelSettings\""));
        assertTrue(admin.body.contains("<h2>Sample settings</h2>") && admin.body.contains("<tr><td>Sample number</td>"));
    }

    @Test
    public void editLoadsASectionAndSavesItsValues() throws Exception
    {
        Response form = get(edit("SampleSettingsSettings"), "admin");
        assertTrue(form.body.contains("name=\"setting.sample.color\""));
        assertTrue(get(edit("Unknown"), "admin").body.contains("Unknown settings section: Unknown"));

        // %23 decodes to '#' and '+' to a space, so the browse page must show #AB12EF and Team A.
        // The 302 back to the browse page, carrying a token, marks a successful save.
        Response saved = submit(edit("SampleSettingsSettings"), "admin",
                "selectedSettingsProviderId=SampleSettingsSettings&setting.sample.color=%23AB12EF&setting.sample.string=Team+A");
        assertEquals(302, saved.status);
        assertTrue(saved.location.startsWith("BrowseSetOfSettings.jspa?atl_token="));
        String browse = get("/secure/" + saved.location, "admin").body;
        assertTrue(browse.contains("<td class=\"value\">#AB12EF</td>"));
        assertTrue(browse.contains("<td class=\"value\">Team A</td>"));

        // The Worklog section saves with one field changed and the others blank (unset).
        assertEquals(302, submit(edit("WorklogSettings"), "admin", "selectedSettingsProviderId=WorklogSettings&Worklog.Create.Delay.In.Days=-1"
                + "&Worklog.Update.Delay.In.Days=&default.autotransitionservice.searcher.user=").status);
    }

    @Test
    public void valuesThatTheirManagerRefusesComeBackWithTheirErrorUnsaved() throws Exception
    {
        // A value that its manager rejects re-renders the form (200) with the manager's message
        // instead of redirecting; twelve is refused for an integer setting.
        Response refused = submit(edit("OtherSettingsSettings"), "admin", "selectedSettingsProviderId=OtherSettingsSettings"
                + "&setting.sample.integer=twelve&setting.sample.boolean=true");
        assertEquals(200, refused.status);
        assertTrue(refused.body.contains("[twelve] is not an integer !"));

        // #FFF is refused because the colour check wants the six-digit form, and an unknown user
        // name is refused by its own manager; both messages come back in the same answer.
        refused = submit(edit("LookAndFeelSettings"), "admin", "selectedSettingsProviderId=LookAndFeelSettings"
                + "&setting.lookandfeel.header.color=%23FFF&setting.lookandfeel.worklog.user=nobody");
        assertTrue(refused.body.contains("Color value must follow the format (#FFFFFF)"));
        assertTrue(refused.body.contains("[nobody] is an unknown user !"));

        // None of the refused values reached the browse page. A non-administrator calling the edit
        // action directly, without a token, gets 403.
        String browse = get("/secure/BrowseSetOfSettings!default.jspa", "admin").body;
        assertFalse(browse.contains("twelve"));
        assertFalse(browse.contains("nobody"));
        assertEquals(403, get(EDIT + ".jspa?setting.sample.integer=1", "fred").status);
    }

    @Test
    public void lessVariablesFollowTheSavedColours() throws Exception
    {
        LessProvider lessProvider = (LessProvider) launcher().getModule("less-provider");
        // The state is taken before the save so that its change shows the provider saw the new
        // colour. The variable is named after the setting's LESS key, header-color, as the next
        // test checks.
        String state = lessProvider.encodeState();
        submit(edit("LookAndFeelSettings"), "admin", "selectedSettingsProviderId=LookAndFeelSettings&setting.lookandfeel.header.color=%23123456");

        assertTrue(lessProvider.makeLookAndFeelLess().contains("@header-color: #123456;\n"));
        assertNotEquals(state, lessProvider.encodeState());
    }

    @Test
    public void settingModulesAreReadFromTheDescriptorAndCheckedByTheirRules() throws Exception
    {
        ASettingsProvider provider = (ASettingsProvider) launcher().getModule("look-and-feel-settings");
        assertEquals("lookAndFeel", provider.getLessKey());
        assertEquals("header-color", provider.getSettings().get("setting.lookandfeel.header.color").getLessKey());

        SettingModuleDescriptor descriptor = new SettingModuleDescriptor(launcher().getComponent(ModuleFactory.class),
                launcher().getComponent(SettingsProviderDirectory.class));
        try
        {
            // The outer element has a key and a section, but its nested setting has only a key, so
            // init must throw the parse exception with the message below.
            descriptor.init(null, DocumentHelper.parseText("<setting key=\"broken\" section=\"Broken\"><setting key=\"a\"/></setting>").getRootElement());
            fail("A <setting> without managerKey is refused");
        }
        catch (PluginParseException e)
        {
            assertEquals("A <setting> requires 'key' and 'managerKey'", e.getMessage());
        }
    }

    @Test
    public void theProductFacadeIsSharedAndUnlicensed() throws Exception
    {
        // The module registered as settings-product is the same object as the static facade, and
        // the test host has no license for it.
        assertSame(launcher().getModule("settings-product"), Product.getInstance());
        assertFalse(Product.getInstance().isLicenseValid());
    }
}
