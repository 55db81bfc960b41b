// Stand-in for LiteOrm's WhereBuilder: a WHERE clause with its arguments, for one entity class.
package com.litesuits.orm.db.assit;

/** Selects rows of the table of an entity class, e.g. ("packageName=?", {"a.b"}). */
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

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
