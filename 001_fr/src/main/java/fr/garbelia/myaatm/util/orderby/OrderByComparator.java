/*
 * Builds a Comparator for objects of one bean class from an OrderBy. For each clause, the property
 * name is matched case-insensitively against the class's JavaBeans properties and its read method
 * is wrapped in a comparator that invokes it by reflection. Descending clauses are reversed, and
 * all the comparators are chained so the first non-zero result decides. The Class given to the
 * constructor is the only state and must be the class whose getters are looked up.
 */
package fr.garbelia.myaatm.util.orderby;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrderByComparator<T> {

    final Class<T> typeParameterClass;

    public OrderByComparator(Class<T> _typeParameterClass){
        this.typeParameterClass = _typeParameterClass;
    }

    public class ChainedComparator<T> implements Comparator<T> {

        /** List of comparator. */
        List<Comparator<T>> comparatorList = new ArrayList<Comparator<T>>();

        @Override
        public int compare(T p1, T p2) {
            // Comparators run in clause order and the first non-zero result wins; an empty list
            // makes every pair compare equal.
            for (Comparator<T> comparator : comparatorList) {
                int result;
                if ((result = comparator.compare(p1, p2)) != 0) {
                    return result;
                }
            }
            return 0;
        }
    }

    private <V> Comparator<T> getComparableComparator(final Method _getterMethod, Class<V> _class){
        Comparator<T> comparator = new Comparator<T>() {

            @Override
            @SuppressWarnings("unchecked")
            public int compare(final T o1, final T o2) {
                // Null values are sorted last
                if (o1 == null && o2 == null) {
                    return 0;
                }
                if (o1 == null) {
                    return 1;
                }
                if (o2 == null) {
                     return -1;
                 }

                // If invoking the getter fails, the trace is printed and the value stays null, so
                // that object is ordered like one with a missing value.
                Comparable<V> v1 = null, v2 = null;
                try {
                    v1 = (Comparable<V>) _getterMethod.invoke(o1);
                    v2 = (Comparable<V>) _getterMethod.invoke(o2);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    e.printStackTrace();
                }

                // Null property values also go after non-null ones; e.g. getters returning 3 and
                // null give -1, which puts the first object earlier.
                return (v1 == null && v2 == null) ? 0 : (v1 == null) ? 1 : (v2 == null) ? -1 : v1.compareTo((V)v2);
            }
        };

        return comparator;
    }

    /**
     * Return comparator from getter method
     * @param _getterMethod
     * @return
     */
    @SuppressWarnings("unchecked")
    Comparator<T> getComparator(final Method _getterMethod){
        // Stays null when the getter's return type is neither primitive nor Comparable.
        Comparator<T> comparator = null;

        Class<?> returnType = _getterMethod.getReturnType();
        // If type comparable
        if(returnType.isPrimitive() || Comparable.class.isAssignableFrom(returnType)){
            comparator = getComparableComparator(_getterMethod, (Class)returnType);
        }

        return comparator;
    }

    /**
     * Return chained comparator from ORder By list
     * @param _orderBy
     * @return
     */
    public Comparator<T> getComparator(final OrderBy _orderBy) {
        ChainedComparator<T> chainedComparator = new ChainedComparator<>();
        Comparator<T> comparator = null;

        for(OrderBy.OrderClause orderClause : _orderBy.getOrderClauses()){
            try {
                // Get getter attribute to get compare from
                Method getterMethod = getGetterMethod(this.typeParameterClass, orderClause.getName());
                // A name with no matching property, or a property with no read method, gives null
                // here and that clause is skipped.
                if(getterMethod != null){
                    comparator = getComparator(getterMethod);

                    // Check comparator direction
                    if(orderClause.getDirection().equals(OrderBy.Direction.Asc)){
                        chainedComparator.comparatorList.add(comparator);
                    }
                    else{
                        // reversed() inverts the whole comparator, null handling included, so for
                        // Desc null objects and null values sort first.
                        chainedComparator.comparatorList.add(comparator.reversed());  // For desc direction
                    }

                }
            } catch (IntrospectionException e) {
                // The failure is printed and only this clause is dropped; the remaining clauses
                // are still processed.
                e.printStackTrace();
            }
        }


        return chainedComparator;
    }

    /**
     * Get getter method to compare from
     * @param _class
     * @param name
     * @return
     * @throws IntrospectionException
     */
    private Method getGetterMethod(final Class _class, final String name) throws IntrospectionException {
        try {
            // Introspector includes inherited properties and the class property from getClass;
            // names are decapitalized, so getFirstName gives firstName, which matches a clause
            // named FIRSTNAME because case is ignored.
            PropertyDescriptor[] propertyDescriptors = Introspector.getBeanInfo(_class).getPropertyDescriptors();
            for (PropertyDescriptor pd : propertyDescriptors) {
                if (pd.getName().equalsIgnoreCase(name)) {
                    return pd.getReadMethod();
                }
            }
            return null;
        } catch (IntrospectionException e) {
            // Rethrown unchanged; the public getComparator catches it per clause.
            throw e;
        }
    }


}
