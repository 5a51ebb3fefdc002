// Stands in for the LiteOrm library (litesuits android-lite-orm): a WHERE clause on an entity's table.
package com.litesuits.orm.db.assit;

/**
 * A WHERE clause with '?' placeholders and their values, on the table of an entity class.
 */
public class WhereBuilder {
    private final Class<?> tableClass;
    private final String where;
    private final Object[] whereArgs;

    public WhereBuilder(Class<?> tableClass, String where, Object[] whereArgs) {
        this.tableClass = tableClass;
        this.where = where;
        this.whereArgs = whereArgs;
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    /** The clause without the WHERE keyword; empty for all rows. */
    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
