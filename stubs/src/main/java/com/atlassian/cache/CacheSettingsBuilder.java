// Stand-in for the host's caches: builds cache settings.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

public class CacheSettingsBuilder
{
    /**
     * Both arguments are ignored in this stub, unlike the host's builder, which sets the expiry.
     */
    public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit)
    {
        return this;
    }

    public CacheSettings build()
    {
        return new CacheSettings();
    }
}
