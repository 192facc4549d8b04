/*
 * Active Objects entity for a scheme: it adds an auto-increment primary key and its array of
 * scheme entities to the name and description model.
 */
package fr.garbelia.jira.scheme.ao;

import net.java.ao.Polymorphic;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * Define a Scheme object
 *
 */
@Polymorphic
public interface Scheme<SE extends SchemeEntity<?>> extends SchemeModel, RawEntity<Long>
{

    @NotNull
    @AutoIncrement
    @PrimaryKey(ID)
    Long getId();

    /** Get the associated {@code schemeEntity}s. */
    SE[] getEntities();
}
