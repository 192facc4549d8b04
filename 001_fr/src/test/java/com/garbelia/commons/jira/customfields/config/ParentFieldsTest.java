/*
 * Drives the parent-field editing page of a custom field through the test launcher as admin. It
 * checks the choices offered, that a save needs the form's XSRF token and then redirects, and how
 * the saved ids are cleaned and shown. It also checks that other submit values save nothing, and
 * the page shown for an unknown configuration.
 */
package com.garbelia.commons.jira.customfields.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.DefaultCustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import host.LauncherTestSupport;

/** The "parent fields" item of a custom field configuration, at its web action. */
public class ParentFieldsTest extends LauncherTestSupport
{
    /**
     * Each call creates a new custom field of the type with the given key, under the given name.
     */
    private static CustomField field(String name) throws Exception
    {
        DefaultCustomFieldManager manager = launcher().getComponent(DefaultCustomFieldManager.class);
        return manager.createCustomField(name, manager.getCustomFieldType("fr.garbelia.minyaa.jira-plugin-minyaa-time:workers"));
    }

    private static String parentFields(String page)
    {
        // Cuts the page from the parent-fields list's opening tag to the first closing list tag in
        // the page, so checks for "<li" only see that list.
        return page.substring(page.indexOf("<ul class=\"parent-fields\">"), page.indexOf("</ul>"));
    }

    @Test
    public void theParentFieldsAreSavedUnderTheFieldAndShown() throws Exception
    {
        CustomField reviewers = field("Reviewers");
        CustomField approvers = field("Approvers");
        String url = "/secure/EditParentField.jspa?fieldConfigId=" + reviewers.getIdAsLong();
        String form = get(url, "admin").body;
        assertTrue(form.contains("<option value=\"priority\">Priority</option>"));
        assertTrue(form.contains("<option value=\"" + approvers.getId() + "\">Approvers</option>"));
        // A fresh field has no parent fields yet.
        assertFalse(parentFields(form).contains("<li"));

        // The form's Save button saves, with the form's token; the ids that name no field are not shown.
        Matcher save = Pattern.compile("name=\"Save\" value=\"([^\"]*)\"").matcher(form);
        // The Save button's value and the token are both read from the form, so the test does not
        // depend on their text.
        Matcher token = Pattern.compile("name=\"atl_token\" value=\"([^\"]*)\"").matcher(form);
        assertTrue(save.find() && token.find());
        // The list holds a real field, a built-in one preceded by an encoded space, and an id that
        // names no field.
        String ids = "&selectedParentFieldIds=" + approvers.getId() + ",+priority,nofield&Save=" + save.group(1);
        // Without the token the request still answers 200 but nothing is stored, as the next line
        // checks.
        assertEquals(200, get(url + ids, "admin").status);
        assertFalse(parentFields(get(url, "admin").body).contains("<li"));
        Response saved = get(url + ids + "&atl_token=" + token.group(1), "admin");
        assertEquals(302, saved.status);
        assertEquals("/secure/admin/ConfigureCustomField!default.jspa?customFieldId=" + reviewers.getIdAsLong(), saved.location);
        String shown = parentFields(get(url, "admin").body);
        // The saved order is kept, with Approvers before Priority, and the unknown id is dropped.
        assertTrue(shown, shown.indexOf(">Approvers</li>") < shown.indexOf(">Priority</li>") && shown.contains("<li data-field-id=\"priority\">"));
        // The stored value is trimmed and comma-joined, so the space before priority is gone.
        assertTrue(get(url, "admin").body.contains("value=\"" + approvers.getId() + ",priority\""));

        // Another submit value only shows the form again, with the ids sent; the other field keeps none.
        assertTrue(get(url + "&selectedParentFieldIds=status&Save=Cancel", "admin").body.contains("value=\"status\""));
        assertTrue(parentFields(get(url, "admin").body).contains(">Priority</li>"));
        assertFalse(parentFields(get("/secure/EditParentField.jspa?fieldConfigId=" + approvers.getIdAsLong(), "admin").body).contains("<li"));
    }

    @Test
    public void aConfigurationThatDoesNotExistIsAnError() throws Exception
    {
        Response response = get("/secure/EditParentField.jspa?fieldConfigId=999", "admin");
        // An unknown configuration gives a normal page with a message and no form, not an error
        // status.
        assertEquals(200, response.status);
        assertTrue(response.body.contains("No field configuration has the id 999."));
        assertFalse(response.body.contains("<form"));
    }
}
