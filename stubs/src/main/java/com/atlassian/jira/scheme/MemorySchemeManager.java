// Stand-in for the host (Jira): the base of the managers of the host's project schemes (workflow, permission,
// notification, issue type and screen schemes), kept in memory: each scheme has its entries and
// its projects.
package com.atlassian.jira.scheme;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class MemorySchemeManager
{
    private final AtomicLong lastId = new AtomicLong(10000);
    private final List<Scheme> schemes = new CopyOnWriteArrayList<Scheme>();
    private final Map<Long, Long> schemeIdsByProjectId = new ConcurrentHashMap<Long, Long>();

    public Scheme createScheme(String name, String description, Collection<SchemeEntity> entities)
    {
        Scheme scheme = new Scheme(lastId.incrementAndGet(), name, description, entities);
        schemes.add(scheme);
        return scheme;
    }

    public List<Scheme> getSchemes()
    {
        return new ArrayList<Scheme>(schemes);
    }

    /** The scheme of that name, or null. */
    public Scheme getScheme(String name)
    {
        return schemes.stream().filter(scheme -> scheme.getName().equals(name)).findFirst().orElse(null);
    }

    /** Gives the project this scheme in place of the one it had. */
    public void addSchemeToProject(Project project, Scheme scheme)
    {
        schemeIdsByProjectId.put(project.getId(), scheme.getId());
    }

    /** The project's scheme, or null. */
    public Scheme getSchemeFor(Project project)
    {
        Long schemeId = project == null ? null : schemeIdsByProjectId.get(project.getId());
        return schemes.stream().filter(scheme -> scheme.getId().equals(schemeId)).findFirst().orElse(null);
    }
}
