package fr.garbelia.jira.scheme.ao;

import net.java.ao.Polymorphic;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/** This interface represent a Scheme Entity which contains a foreign key to a scheme object. */
@Polymorphic
public interface SchemeEntity<S extends Scheme<?>> extends RawEntity<Long>
{
    /**
     * Column names used in queries and DBParams; SCHEME_ID holds the foreign key to the owning
     * scheme.
     */
    static final String ID        = "ID";
    static final String SCHEME    = "SCHEME";
    static final String SCHEME_ID  = "SCHEME_ID";

    /** The {@code schemeEntity} ID. */
    @NotNull
    @AutoIncrement
    @PrimaryKey(ID)
    Long getId();

    /**
     * ID of the owning scheme, used by findSchemesFor to map entities back to their schemes.
     */
    Long getSchemeId();
    void setSchemeId(Long ID);
}
