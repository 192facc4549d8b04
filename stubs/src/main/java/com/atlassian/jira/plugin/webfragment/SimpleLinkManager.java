// Stand-in for the host (Jira): the links of a location of the pages (an operations bar...), by
// section: here a location is one section, whose links are the plug-in's <web-item> modules of
// that section that can be shown to the user.
package com.atlassian.jira.plugin.webfragment;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkSection;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface SimpleLinkManager
{
    List<SimpleLinkSection> getSectionsForLocation(String location, User remoteUser, JiraHelper jiraHelper);

    List<SimpleLink> getLinksForSection(String section, User remoteUser, JiraHelper jiraHelper);

    class Default implements SimpleLinkManager
    {
        private final DynamicWebInterfaceManager webInterfaceManager;

        public Default(DynamicWebInterfaceManager webInterfaceManager)
        {
            this.webInterfaceManager = webInterfaceManager;
        }

        public List<SimpleLinkSection> getSectionsForLocation(String location, User remoteUser, JiraHelper jiraHelper)
        {
            // In Jira, a location's sections come from the web-section modules declared at that
            // location. This stub makes a single section that stands for the location itself. It
            // gives no section when the location, read as a section, has no displayable web items.
            return getLinksForSection(location, remoteUser, jiraHelper).isEmpty() ? Collections.<SimpleLinkSection>emptyList()
                    : Collections.<SimpleLinkSection>singletonList(() -> location);
        }

        public List<SimpleLink> getLinksForSection(String section, User remoteUser, JiraHelper jiraHelper)
        {
            Map<String, Object> context = new HashMap<String, Object>(jiraHelper.getContextParams());
            context.put("user", remoteUser);
            context.put("helper", jiraHelper);
            List<SimpleLink> links = new ArrayList<SimpleLink>();
            for (WebItem item : webInterfaceManager.getDisplayableWebItems(section, context))
            {
                links.add(new SimpleLink()
                {
                    public String getLabel() { return item.getLabel(); }
                    public String getTitle() { return item.getTitle(); }
                    public String getUrl() { return item.getUrl(); }
                });
            }
            return links;
        }
    }
}
