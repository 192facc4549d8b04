package fr.garbelia.common.issue.config;

import fr.garbelia.common.issue.constants.GenericConstant;
import fr.garbelia.myaatm.config.service.GenericConstantException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the managers of constants stored by ActiveObjects, ordered by their sequence.
 *
 * @param <T> the constant
 * @param <O> the objects that use a constant
 */
public abstract class AbstractIssueConstantsAOManager<T extends GenericConstant, O>
{
	protected abstract List<T> getAllValues();

	/**
	 * Stores the constants with their current sequence.
	 */
	protected abstract void saveValues(List<T> _constants);

	protected abstract Collection<O> getMatchingObjects(T _constant);

	protected abstract void updateObjectWithConstant(O _object, T _constant) throws GenericConstantException;

	protected abstract void removeConstant(T _constant) throws GenericConstantException;

	/**
	 * Called once a constant is removed.
	 */
	protected abstract void postProcess(T _constant);

	public abstract void clearCaches();

	public abstract T getConstantByName(String _name);

	/**
	 * Moves each object of the constant to the new one, removes the constant, then post-processes it.
	 */
	protected void removeConstant(T _constant, T _newConstant) throws GenericConstantException
	{
		// Objects move before the constant goes, so none is left pointing at a removed constant.
		// An exception part way through leaves the constant in place, with some objects already
		// moved.
		for (O object : getMatchingObjects(_constant))
		{
			updateObjectWithConstant(object, _newConstant);
		}
		removeConstant(_constant);
		postProcess(_constant);
	}

	/**
	 * @return the highest sequence of the constants, 0 when there are none
	 */
	protected long getMaxSequenceNo()
	{
		// Constants with a null sequence are skipped. Starting at 0 means the result is never
		// negative: sequences -3 and null give 0.
		long maxSequence = 0;
		for (T constant : getAllValues())
		{
			if (constant.getSequence() != null && constant.getSequence() > maxSequence)
			{
				maxSequence = constant.getSequence();
			}
		}
		return maxSequence;
	}

	/**
	 * Swaps the sequence of the constant with the one before it; the first stays first.
	 */
	protected void moveUp(T _constant)
	{
		swapWithNeighbour(_constant, -1);
	}

	/**
	 * Swaps the sequence of the constant with the one after it; the last stays last.
	 */
	protected void moveDown(T _constant)
	{
		swapWithNeighbour(_constant, 1);
	}

	private void swapWithNeighbour(T _constant, int _offset)
	{
		List<T> constants = new ArrayList<T>(getAllValues());
		// Neighbours are taken in sequence order, with nulls last. Constants with equal sequences
		// keep their list order.
		constants.sort(Comparator.comparing(GenericConstant::getSequence, Comparator.nullsLast(Comparator.naturalOrder())));
		int index = -1;
		for (int i = 0; i < constants.size(); i++)
		{
			index = constants.get(i).getId() == _constant.getId() ? i : index;
		}
		int neighbour = index + _offset;
		// Nothing is saved when the constant is not found, or is already first (moving up) or last
		// (moving down).
		if (index < 0 || neighbour < 0 || neighbour >= constants.size())
		{
			return;
		}
		T current = constants.get(index);
		T other = constants.get(neighbour);
		Long sequence = current.getSequence();
		// With sequences 1, 2, 3, moving the second up gives it 1 and gives the former first 2. A
		// null neighbour sequence passes its null to the moved constant.
		current.setSequence(other.getSequence());
		other.setSequence(sequence);
		List<T> changed = new ArrayList<T>();
		changed.add(current);
		changed.add(other);
		// Only the two swapped constants are stored. The caches are then dropped so readers see
		// the new order.
		saveValues(changed);
		clearCaches();
	}
}
