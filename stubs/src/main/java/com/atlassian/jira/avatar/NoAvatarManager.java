// Stand-in for the host (Jira): the avatar manager of a host that keeps no avatars.
package com.atlassian.jira.avatar;

import com.atlassian.jira.icon.IconType;

public class NoAvatarManager implements AvatarManager
{
    public Avatar getById(Long avatarId)
    {
        return null;
    }

    /**
     * Always null in this stub; the host's manager gives the default avatar id of the type.
     */
    public Long getDefaultAvatarId(IconType iconType)
    {
        return null;
    }
}
