// Stand-in for the host's ActiveObjects service: an in-memory store of tables. An entity is a proxy
// of its interface over a copy of its row: getters and setters read and write columns (getFooBar
// and setFooBar: FOO_BAR, a getter of an entity: FOO_BAR_ID holding its key; @Accessor, @Mutator
// or @PrimaryKey name the column as written), save() writes the changed columns back, a
// @OneToMany(reverse = "getX") getter finds the entities whose X column holds this key, and the
// @Implementation class takes the calls to its methods, but those coming from the class that
// declares the method. Where clauses are evaluated like SQL: = <> != < <= > >=, IN (...),
// IS [NOT] NULL, AND, OR, parentheses, ? parameters, numbers and 'strings'; null compares as unknown.
package com.atlassian.activeobjects.external;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.java.ao.Accessor;
import net.java.ao.DBParam;
import net.java.ao.Implementation;
import net.java.ao.Mutator;
import net.java.ao.OneToMany;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.AutoIncrement;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.Table;

public class MemoryActiveObjects implements ActiveObjects
{
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\?|'(?:[^']|'')*'|\"[^\"]*\"|`[^`]*`|<>|!=|<=|>=|[=<>(),]|[A-Za-z_]\\w*|-?\\d+(?:\\.\\d+)?)");

    private final Map<String, Rows> tables = new HashMap<String, Rows>();
    private final Map<Class<?>, Model> models = new HashMap<Class<?>, Model>();

    /** A table: its rows by key, and the next number of an auto-increment key. */
    private static class Rows
    {
        final Map<Object, Map<String, Object>> byKey = new LinkedHashMap<Object, Map<String, Object>>();
        long nextId = 1;
    }

    /** What an entity type maps to: its table, its columns with their types, its key. */
    private static class Model
    {
        final Class<?> type;
        final String table;
        final Map<String, Class<?>> columns = new LinkedHashMap<String, Class<?>>();
        final Set<String> notNull = new HashSet<String>();
        String key;
        boolean autoIncrement;

        Model(Class<?> type)
        {
            this.type = type;
            table = (type.isAnnotationPresent(Table.class) ? type.getAnnotation(Table.class).value() : type.getSimpleName()).toUpperCase(Locale.ROOT);
            for (Method method : type.getMethods())
            {
                Method specific = mostSpecific(type, method);
                Class<?> attribute = Modifier.isStatic(method.getModifiers()) ? null : attributeType(specific);
                if (attribute == null || attribute.isArray())
                {
                    continue;
                }
                String column = columnOf(specific);
                columns.putIfAbsent(column, box(attribute));
                if (specific.isAnnotationPresent(NotNull.class))
                {
                    notNull.add(column);
                }
                if (specific.isAnnotationPresent(PrimaryKey.class))
                {
                    key = column;
                    autoIncrement = specific.isAnnotationPresent(AutoIncrement.class);
                    notNull.add(column);
                }
            }
            if (key == null)
            {
                throw new IllegalArgumentException(type.getName() + " has no @PrimaryKey getter");
            }
        }

        String column(String name)
        {
            String column = name.replaceAll("^[\"`]|[\"`]$", "").toUpperCase(Locale.ROOT);
            if (!columns.containsKey(column))
            {
                throw new IllegalArgumentException("Entity " + type.getName() + " (table " + table + ") does not have field " + name);
            }
            return column;
        }
    }

    @Override
    public synchronized <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params)
    {
        Model model = model(type);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String column : model.columns.keySet())
        {
            row.put(column, null);
        }
        Set<String> given = new HashSet<String>();
        for (DBParam param : new LinkedHashSet<DBParam>(Arrays.asList(params)))
        {
            String column = model.column(param.getField());
            if (!given.add(column))
            {
                throw new IllegalArgumentException("Column " + column + " of " + model.table + " is given twice, with different values");
            }
            row.put(column, convert(param.getValue(), model.columns.get(column)));
        }
        Rows rows = rows(model);
        if (!given.contains(model.key) && model.autoIncrement)
        {
            row.put(model.key, convert(rows.nextId, model.columns.get(model.key)));
        }
        for (String column : model.notNull)
        {
            if (row.get(column) == null)
            {
                throw new IllegalArgumentException("Cannot set non-null field " + column + " of " + model.table + " to null");
            }
        }
        Object key = row.get(model.key);
        if (rows.byKey.containsKey(key))
        {
            throw new IllegalStateException("Duplicate key " + model.key + " = " + key + " in " + model.table);
        }
        if (key instanceof Number)
        {
            rows.nextId = Math.max(rows.nextId, ((Number) key).longValue() + 1);
        }
        rows.byKey.put(key, row);
        return type.cast(entity(model, row));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type)
    {
        return find(type, Query.select());
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query)
    {
        Model model = model(type);
        Function<Map<String, Object>, Boolean> where = row -> Boolean.TRUE;
        // Only the where clause and the order clause of the query are read; a limit, offset or
        // join set on the Query is ignored in this stub and every matching row is returned, unlike
        // ActiveObjects, which applies them in the SQL it runs.
        if (query.getWhereClause() != null && !query.getWhereClause().trim().isEmpty())
        {
            where = new Clause(model, query.getWhereClause(), query.getWhereParams()).parse();
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(model).byKey.values())
        {
            if (Boolean.TRUE.equals(where.apply(row)))
            {
                found.add(row);
            }
        }
        // With no order clause the rows come in the order they were created, the order of the
        // LinkedHashMap, whereas a database behind ActiveObjects promises no order then.
        if (query.getOrderClause() != null)
        {
            found.sort(order(model, query.getOrderClause()));
        }
        T[] entities = (T[]) Array.newInstance(type, found.size());
        for (int i = 0; i < entities.length; i++)
        {
            entities[i] = type.cast(entity(model, found.get(i)));
        }
        return entities;
    }

    @Override
    public synchronized void delete(RawEntity<?>... entities)
    {
        for (RawEntity<?> entity : entities)
        {
            Entity handler = handler(entity);
            rows(handler.model).byKey.remove(handler.key);
        }
    }

    private synchronized Model model(Class<?> type)
    {
        return models.computeIfAbsent(type, Model::new);
    }

    private Rows rows(Model model)
    {
        return tables.computeIfAbsent(model.table, table -> new Rows());
    }

    private Object entity(Model model, Map<String, Object> row)
    {
        return Proxy.newProxyInstance(model.type.getClassLoader(), new Class<?>[] { model.type }, new Entity(model, row));
    }

    private static Entity handler(Object entity)
    {
        if (entity == null || !Proxy.isProxyClass(entity.getClass()) || !(Proxy.getInvocationHandler(entity) instanceof Entity))
        {
            throw new IllegalArgumentException("Not an entity of this store: " + entity);
        }
        return (Entity) Proxy.getInvocationHandler(entity);
    }

    private static Comparator<Map<String, Object>> order(Model model, String clause)
    {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String term : clause.trim().split("\\s*,\\s*"))
        {
            String[] words = term.split("\\s+");
            String column = model.column(words[0]);
            Comparator<Map<String, Object>> byColumn = Comparator.comparing(row -> row.get(column), Comparator.nullsFirst(MemoryActiveObjects::compare));
            order = order.thenComparing(words.length > 1 && words[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        return order;
    }

    /** The entity: a copy of its row, the columns set since it was read, its implementation. */
    private class Entity implements InvocationHandler
    {
        final Model model;
        final Object key;
        final Map<String, Object> values;
        final Set<String> changed = new HashSet<String>();
        Object implementation;
        boolean building;

        Entity(Model model, Map<String, Object> row)
        {
            this.model = model;
            this.values = new HashMap<String, Object>(row);
            this.key = row.get(model.key);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Method implemented = implemented(proxy, method);
            if (implemented != null)
            {
                try
                {
                    return implemented.invoke(implementation, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
            if (method.getDeclaringClass() == Object.class)
            {
                switch (method.getName())
                {
                    case "equals":
                        return args[0] == proxy || Proxy.isProxyClass(args[0] == null ? Object.class : args[0].getClass())
                                && Proxy.getInvocationHandler(args[0]) instanceof Entity other && other.model.table.equals(model.table) && other.key.equals(key);
                    case "hashCode":
                        return model.table.hashCode() * 31 + key.hashCode();
                    default:
                        return model.table + " {" + model.key + " = " + key + "}";
                }
            }
            if (method.getName().equals("save") && method.getParameterCount() == 0)
            {
                save();
                return null;
            }
            Method specific = mostSpecific(model.type, method);
            if (specific.isAnnotationPresent(OneToMany.class) && specific.getReturnType().isArray())
            {
                Class<?> remote = specific.getReturnType().getComponentType();
                String column = columnOf(remote.getMethod(specific.getAnnotation(OneToMany.class).reverse()));
                return find(remote.asSubclass(RawEntity.class), Query.select().where(column + " = ?", key));
            }
            String column = attributeType(specific) == null ? null : columnOf(specific);
            Class<?> type = column == null ? null : model.columns.get(column);
            if (type == null)
            {
                throw new UnsupportedOperationException("Cannot handle method " + specific + " of entity " + model.type.getName());
            }
            if (specific.getParameterCount() == 1)
            {
                if (args[0] == null && model.notNull.contains(column))
                {
                    throw new IllegalArgumentException("Cannot set non-null field " + column + " of " + model.table + " to null");
                }
                values.put(column, convert(args[0], type));
                changed.add(column);
                return null;
            }
            Class<?> returned = specific.getReturnType();
            Object value = values.get(column);
            if (value != null && RawEntity.class.isAssignableFrom(returned))
            {
                RawEntity<?>[] related = find(returned.asSubclass(RawEntity.class), Query.select().where(model(returned).key + " = ?", value));
                return related.length == 0 ? null : related[0];
            }
            value = convert(value, box(returned));
            return value == null && returned.isPrimitive() ? Array.get(Array.newInstance(returned, 1), 0) : value;
        }

        /** The method of the implementation that takes this call, if any. */
        private Method implemented(Object proxy, Method method) throws Throwable
        {
            Implementation annotation = model.type.getAnnotation(Implementation.class);
            if (annotation == null || building)
            {
                return null;
            }
            if (implementation == null)
            {
                building = true;
                try
                {
                    implementation = annotation.value().getConstructor(model.type).newInstance(proxy);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
                finally
                {
                    building = false;
                }
            }
            try
            {
                Method implemented = implementation.getClass().getMethod(method.getName(), method.getParameterTypes());
                Class<?> declaring = implemented.getDeclaringClass();
                return declaring == Object.class || declaring.getName().equals(callerClassName()) ? null : implemented;
            }
            catch (NoSuchMethodException e)
            {
                return null;
            }
        }

        private void save()
        {
            synchronized (MemoryActiveObjects.this)
            {
                if (changed.contains(model.key))
                {
                    throw new UnsupportedOperationException("The primary key " + model.key + " of " + model.table + " can't be changed");
                }
                Map<String, Object> row = rows(model).byKey.get(key);
                if (row != null)
                {
                    for (String column : changed)
                    {
                        row.put(column, values.get(column));
                    }
                }
                changed.clear();
            }
        }
    }

    /** The class that called the entity, past the store and the proxy. */
    private static String callerClassName()
    {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(type -> type.getEnclosingClass() != MemoryActiveObjects.class && type != MemoryActiveObjects.class && !Proxy.isProxyClass(type))
                .findFirst().map(Class::getName).orElse(null));
    }

    /** A getter's or setter's method of the entity type that overrides all others. */
    private static Method mostSpecific(Class<?> type, Method method)
    {
        try
        {
            return type.getMethod(method.getName(), method.getParameterTypes());
        }
        catch (NoSuchMethodException e)
        {
            return method;
        }
    }

    /** The type of the column a getter reads or a setter writes; null for other methods. */
    private static Class<?> attributeType(Method method)
    {
        String name = method.getName();
        if ((name.startsWith("get") || name.startsWith("is")) && method.getParameterCount() == 0 && method.getReturnType() != void.class)
        {
            return method.getReturnType();
        }
        if (name.startsWith("set") && method.getParameterCount() == 1 && method.getReturnType() == void.class)
        {
            return method.getParameterTypes()[0];
        }
        return null;
    }

    private static String columnOf(Method method)
    {
        String name;
        if (method.isAnnotationPresent(Mutator.class))
        {
            name = method.getAnnotation(Mutator.class).value();
        }
        else if (method.isAnnotationPresent(Accessor.class))
        {
            name = method.getAnnotation(Accessor.class).value();
        }
        else if (method.isAnnotationPresent(PrimaryKey.class))
        {
            name = method.getAnnotation(PrimaryKey.class).value();
        }
        else
        {
            Class<?> attribute = attributeType(method);
            name = method.getName().substring(method.getName().startsWith("is") ? 2 : 3) + (attribute != null && RawEntity.class.isAssignableFrom(attribute) ? "ID" : "");
            name = name.replaceAll("([a-z\\d])([A-Z])", "$1_$2");
        }
        return name.toUpperCase(Locale.ROOT);
    }

    private static Class<?> box(Class<?> type)
    {
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    /** A value as the column of the given type holds it: an entity as its key. */
    private static Object convert(Object value, Class<?> type)
    {
        if (value instanceof RawEntity)
        {
            value = handler(value).key;
        }
        if (value == null || type.isInstance(value) || RawEntity.class.isAssignableFrom(type))
        {
            return value;
        }
        if (type == String.class)
        {
            return value.toString();
        }
        if (type == Long.class)
        {
            return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
        }
        if (type == Integer.class)
        {
            return value instanceof Number ? Integer.valueOf(Math.toIntExact(((Number) value).longValue())) : Integer.valueOf(value.toString().trim());
        }
        if (type == Boolean.class)
        {
            return value instanceof Number ? Boolean.valueOf(((Number) value).intValue() != 0) : Boolean.valueOf(value.toString().trim());
        }
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName() + " in a column of " + type.getName());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b)
    {
        if (a instanceof Number && b instanceof Number)
        {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    /** A where clause parsed into a test of a row: TRUE, FALSE, or null for unknown. */
    private static class Clause
    {
        final Model model;
        final String text;
        final Object[] params;
        final List<String> tokens = new ArrayList<String>();
        int next;
        int param;

        Clause(Model model, String text, Object[] params)
        {
            this.model = model;
            this.text = text;
            this.params = params;
            Matcher matcher = TOKEN.matcher(text);
            int at = 0;
            while (!text.substring(at).isBlank())
            {
                if (!matcher.region(at, text.length()).lookingAt())
                {
                    throw error("unexpected text at " + at);
                }
                tokens.add(matcher.group(1));
                at = matcher.end();
            }
        }

        Function<Map<String, Object>, Boolean> parse()
        {
            Function<Map<String, Object>, Boolean> test = or();
            if (next < tokens.size() || param != params.length)
            {
                throw error(next < tokens.size() ? "unexpected " + tokens.get(next) : params.length + " parameters for " + param + " ?");
            }
            return test;
        }

        private Function<Map<String, Object>, Boolean> or()
        {
            Function<Map<String, Object>, Boolean> left = and();
            while (accept("OR"))
            {
                Function<Map<String, Object>, Boolean> a = left;
                Function<Map<String, Object>, Boolean> b = and();
                left = row -> {
                    Boolean x = a.apply(row);
                    Boolean y = b.apply(row);
                    return Boolean.TRUE.equals(x) || Boolean.TRUE.equals(y) ? Boolean.TRUE : x == null || y == null ? null : Boolean.FALSE;
                };
            }
            return left;
        }

        private Function<Map<String, Object>, Boolean> and()
        {
            Function<Map<String, Object>, Boolean> left = comparison();
            while (accept("AND"))
            {
                Function<Map<String, Object>, Boolean> a = left;
                Function<Map<String, Object>, Boolean> b = comparison();
                left = row -> {
                    Boolean x = a.apply(row);
                    Boolean y = b.apply(row);
                    return Boolean.FALSE.equals(x) || Boolean.FALSE.equals(y) ? Boolean.FALSE : x == null || y == null ? null : Boolean.TRUE;
                };
            }
            return left;
        }

        private Function<Map<String, Object>, Boolean> comparison()
        {
            if (accept("("))
            {
                Function<Map<String, Object>, Boolean> inner = or();
                expect(")");
                return inner;
            }
            // The left side must be a bare column of the entity: a function such as LOWER(...)
            // fails here as an unknown field, whereas ActiveObjects hands the clause to the
            // database, which evaluates it.
            String column = model.column(token());
            Class<?> type = model.columns.get(column);
            if (accept("IS"))
            {
                boolean not = accept("NOT");
                expect("NULL");
                return row -> (row.get(column) == null) != not;
            }
            if (accept("IN"))
            {
                expect("(");
                List<Object> values = new ArrayList<Object>();
                do
                {
                    values.add(value(type));
                }
                while (accept(","));
                expect(")");
                return row -> {
                    Object value = row.get(column);
                    if (value == null)
                    {
                        return null;
                    }
                    boolean unknown = false;
                    for (Object candidate : values)
                    {
                        if (candidate != null && compare(value, candidate) == 0)
                        {
                            return Boolean.TRUE;
                        }
                        unknown |= candidate == null;
                    }
                    return unknown ? null : Boolean.FALSE;
                };
            }
            String operator = token();
            Object operand = value(type);
            return row -> {
                Object value = row.get(column);
                if (value == null || operand == null)
                {
                    return null;
                }
                int order = compare(value, operand);
                switch (operator)
                {
                    case "=":
                        return order == 0;
                    case "<>":
                    case "!=":
                        return order != 0;
                    case "<":
                        return order < 0;
                    case "<=":
                        return order <= 0;
                    case ">":
                        return order > 0;
                    case ">=":
                        return order >= 0;
                    // An operator outside the list, such as LIKE, is rejected only when a row is
                    // tested, so on an empty table the find returns nothing instead of failing;
                    // ActiveObjects leaves LIKE to the database.
                    default:
                        throw error("unknown operator " + operator);
                }
            };
        }

        /** A ? parameter, a number or a 'string', as the column of the given type holds it. */
        private Object value(Class<?> type)
        {
            String token = token();
            if (token.equals("?"))
            {
                if (param >= params.length)
                {
                    throw error("more ? than the " + params.length + " parameters");
                }
                return convert(params[param++], type);
            }
            if (token.startsWith("'"))
            {
                return convert(token.substring(1, token.length() - 1).replace("''", "'"), type);
            }
            if (token.matches("-?\\d+(\\.\\d+)?"))
            {
                return convert(new BigDecimal(token), type);
            }
            throw error("unexpected " + token);
        }

        private String token()
        {
            if (next >= tokens.size())
            {
                throw error("unexpected end");
            }
            return tokens.get(next++);
        }

        private boolean accept(String word)
        {
            if (next < tokens.size() && tokens.get(next).equalsIgnoreCase(word))
            {
                next++;
                return true;
            }
            return false;
        }

        private void expect(String word)
        {
            if (!accept(word))
            {
                throw error("expected " + word);
            }
        }

        private IllegalArgumentException error(String problem)
        {
            return new IllegalArgumentException("Cannot evaluate where clause \"" + text + "\" on " + model.table + ": " + problem);
        }
    }
}
