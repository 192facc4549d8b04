// Stand-in for the host (Jira): the avatar manager.
package com.atlassian.jira.avatar;

import com.atlassian.jira.icon.IconType;

public interface AvatarManager
{
    Avatar getById(Long avatarId);

    Long getDefaultAvatarId(IconType iconType);
}
