// Stand-in for the host (Jira REST): makes the REST beans of users.
package com.atlassian.jira.issue.fields.rest.json;

import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.fields.rest.json.beans.UserJsonBean;
import com.atlassian.jira.user.ApplicationUser;

public interface UserBeanFactory
{
    /** The bean of a user, as the logged-in user sees it. */
    UserJsonBean createBean(ApplicationUser user, ApplicationUser loggedInUser);

    class Default implements UserBeanFactory
    {
        private final JiraBaseUrls urls;

        public Default(JiraBaseUrls urls)
        {
            this.urls = urls;
        }

        public UserJsonBean createBean(ApplicationUser user, ApplicationUser loggedInUser)
        {
            if (user == null)
            {
                return null;
            }
            // Only self, key, name and display name are set here; Jira's bean also carries the
            // avatar URLs, email address and active flag.
            UserJsonBean bean = new UserJsonBean();
            bean.setSelf(urls.restApi2BaseUrl() + "user?username=" + user.getName());
            bean.setKey(user.getKey());
            bean.setName(user.getName());
            bean.setDisplayName(user.getDisplayName());
            return bean;
        }
    }
}
