// Stand-in for LiteOrm: a small SQLite object mapper storing each entity class in its own table, one column per simple field.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores objects in an SQLite database. Each entity class gets a table named after the class
 * (dots become underscores) with an "_id" row key and one column per non-static, non-transient
 * field of type String, boolean, a number type or char, named as the field. Tables are created
 * on first use.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";
    private static final Map<String, LiteOrm> INSTANCES = new HashMap<>();

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> createdTables = new HashSet<>();
    private boolean debugged;

    private LiteOrm(Context context, String dbName) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The one instance for this database file, opened on first call. */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        synchronized (INSTANCES) {
            LiteOrm orm = INSTANCES.get(dbName);
            if (orm == null) {
                orm = new LiteOrm(context, dbName);
                INSTANCES.put(dbName, orm);
            }
            return orm;
        }
    }

    /** When on, each SQL statement is written to the log (tag "LiteOrm"). */
    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    /** Adds the entity as a new row; answers its row id, or -1. */
    public synchronized long insert(Object entity) {
        Class<?> claxx = entity.getClass();
        SQLiteDatabase db = tableFor(claxx);
        ContentValues values = new ContentValues();
        for (Field field : columns(claxx)) {
            putValue(values, field, entity);
        }
        log("INSERT INTO " + tableName(claxx) + " " + values);
        return db.insert(tableName(claxx), null, values);
    }

    /** Removes every row of the class's table; answers how many went. */
    public synchronized int deleteAll(Class<?> claxx) {
        SQLiteDatabase db = tableFor(claxx);
        log("DELETE FROM " + tableName(claxx));
        return db.delete(tableName(claxx), "1", null);
    }

    /** Removes the rows the clause selects; answers how many went. */
    public synchronized int delete(WhereBuilder where) {
        Class<?> claxx = where.getTableClass();
        SQLiteDatabase db = tableFor(claxx);
        log("DELETE FROM " + tableName(claxx) + " WHERE " + where.getWhere());
        return db.delete(tableName(claxx), where.getWhere(), toStrings(where.getWhereArgs()));
    }

    /** Counts all rows of the class's table. */
    public synchronized long queryCount(Class<?> claxx) {
        return count(claxx, null, null);
    }

    /** Counts the rows the query selects. */
    public synchronized long queryCount(QueryBuilder query) {
        return count(query.getQueryClass(), query.getWhere(), query.getWhereArgs());
    }

    private long count(Class<?> claxx, String where, Object[] args) {
        SQLiteDatabase db = tableFor(claxx);
        String sql = "SELECT COUNT(*) FROM " + tableName(claxx)
                + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        log(sql);
        try (Cursor cursor = db.rawQuery(sql, toStrings(args))) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    private SQLiteDatabase tableFor(Class<?> claxx) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!createdTables.contains(claxx)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(claxx)).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(claxx)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            sql.append(')');
            log(sql.toString());
            db.execSQL(sql.toString());
            createdTables.add(claxx);
        }
        return db;
    }

    private static String tableName(Class<?> claxx) {
        return claxx.getName().replace('.', '_').replace('$', '_');
    }

    private static List<Field> columns(Class<?> claxx) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || "_id".equals(field.getName()) || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void putValue(ContentValues values, Field field, Object entity) {
        Object value;
        try {
            value = field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + field, e);
        }
        String name = field.getName();
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else {
                values.put(name, ((Number) value).longValue());
            }
        } else {
            values.put(name, value.toString());
        }
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            result[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return result;
    }

    private void log(String sql) {
        if (debugged) {
            Log.d(TAG, sql);
        }
    }
}
