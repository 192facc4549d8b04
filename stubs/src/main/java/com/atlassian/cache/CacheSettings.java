// Stand-in for the host's caches: how long values stay (kept for the caller; the in-memory caches
// of the stand-in keep values until removed).
package com.atlassian.cache;

public class CacheSettings
{
}
