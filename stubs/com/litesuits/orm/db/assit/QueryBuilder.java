// Stand-in for LiteOrm's QueryBuilder: a query on the table of one entity class.
package com.litesuits.orm.db.assit;

/** A query; where(...) limits it to rows matching a clause with ? arguments. */
public class QueryBuilder {
    private final Class<?> queryClass;
    private String where;
    private Object[] whereArgs;

    public QueryBuilder(Class<?> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<?> getQueryClass() {
        return queryClass;
    }

    public String getWhere() {
        return where;
    }

    public Object[] getWhereArgs() {
        return whereArgs;
    }
}
