package fr.garbelia.jira.common.utils.collections;

import java.util.List;

/**
 * Moves one element of a list in place; an element that is not in the list leaves it unchanged.
 */
public class CollectionReorderer {

    /**
     * Moves the element one place towards the start (a lower position).
     */
    public static <T> void increasePosition(List<T> _list, T _element) {
        // indexOf finds the first equal element, so with duplicates only that first one moves.
        int index = _list.indexOf(_element);
        if (index > 0) {
            // Example: [a, b, c] with c: index 2, so c is removed and reinserted at 1, giving [a,
            // c, b].
            _list.add(index - 1, _list.remove(index));
        }
    }

    /**
     * Moves the element one place towards the end (a higher position).
     */
    public static <T> void decreasePosition(List<T> _list, T _element) {
        int index = _list.indexOf(_element);
        // The last element, and an element not in the list, stay where they are.
        if (index >= 0 && index < _list.size() - 1) {
            _list.add(index + 1, _list.remove(index));
        }
    }

    public static <T> void moveToStart(List<T> _list, T _element) {
        // remove(Object) takes out only the first equal element.
        if (_list.remove(_element)) {
            _list.add(0, _element);
        }
    }

    public static <T> void moveToEnd(List<T> _list, T _element) {
        if (_list.remove(_element)) {
            _list.add(_element);
        }
    }

    /**
     * Moves the element just after another one; nothing moves when either is not in the list.
     */
    public static <T> void moveToPositionAfter(List<T> _list, T _element, T _after) {
        if (_list.contains(_after) && _list.remove(_element)) {
            // The index of _after is read after the removal, since removing the element may shift
            // _after. Example: [a, b, c], moving a after c gives [b, c, a].
            _list.add(_list.indexOf(_after) + 1, _element);
        }
    }
}
