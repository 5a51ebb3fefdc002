// Stands in for the LiteOrm library (litesuits android-lite-orm): a query on an entity's table.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of the rows of one entity class; the conditions are joined with AND.
 */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    private QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public static <T> QueryBuilder<T> create(Class<T> queryClass) {
        return new QueryBuilder<>(queryClass);
    }

    /** column = value; a null value matches no row. */
    public QueryBuilder<T> whereEquals(String column, Object value) {
        return where(column, "=", value);
    }

    /** column != value; a null value matches no row. */
    public QueryBuilder<T> whereNoEquals(String column, Object value) {
        return where(column, "!=", value);
    }

    private QueryBuilder<T> where(String column, String operator, Object value) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(column).append("\" ").append(operator).append(" ?");
        args.add(value);
        return this;
    }

    /** The conditions collected so far, for LiteOrm. */
    public WhereBuilder getWhereBuilder() {
        return new WhereBuilder(queryClass, where.toString(), args.toArray());
    }
}
