/*
 * Holds an ordered list of sort clauses, each a property name with an ascending or descending
 * direction, started by the constructor and extended through chained and() calls.
 * OrderByComparator reads the list in insertion order, so the first clause is the primary sort key
 * and later clauses only break ties.
 */
package fr.garbelia.myaatm.util.orderby;

import java.util.ArrayList;
import java.util.List;

public class OrderBy {

    public enum Direction { Asc, Desc }

    public class OrderClause {

        String name;
        Direction direction;

        public OrderClause(String _name, Direction _direction){
            name = _name;
            direction = _direction;
        }

        public String getName(){
            return name;
        }

        public Direction getDirection() {
            return direction;
        }

    }

    public List<OrderClause> orderClauses = new ArrayList<>();

    public OrderBy(){
    }

    /**
     * Create an order by with a first (ASC, DESC) sort clause
     * @param _name
     * @param _direction
     */
    public OrderBy(String _name, Direction _direction){
        orderClauses.add(new OrderClause(_name, _direction));
    }

    /**
     * Returns this so clauses chain, e.g. new OrderBy("name", Direction.Asc).and("id",
     * Direction.Desc) sorts by name, then by id descending.
     */
    public OrderBy and(String _name, Direction _direction) {
        orderClauses.add(new OrderClause(_name, _direction));
        return this;
    }

    /**
     * Retourne liste OrderClause
     * @return
     */
    public List<OrderClause> getOrderClauses() {
        return orderClauses;
    }

}
