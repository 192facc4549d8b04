package fr.garbelia.myaatm.ao;

import net.java.ao.Implementation;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

/**
 * Worklog Type
 */
@Implementation(WorklogTypeImpl.class)
public interface WorklogType extends fr.garbelia.myaatm.config.WorklogType, RawEntity<Integer> {
	/**
	 * get generated ID.
	 * 
	 * @return The ID
	 */
    @Override
    @NotNull
	@AutoIncrement
	@PrimaryKey("ID")
	int getId();

	/**
	 * set generated ID.
	 * 
	 * @param id
	 *            The ID
	 */
    void setId(int id);
}
