// Stands in for the LiteOrm library (litesuits android-lite-orm): a small object store over android.database.sqlite.
package com.litesuits.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One SQLite database file (opened at context.getDatabasePath(dbName)).
 * An entity class maps to a table named by @Table, else by its class name with '.' as '_'; every
 * non-static, non-transient field of the class and its superclasses is a column named by @Column,
 * else by the field name. The long field in column "id" is the auto-increment primary key.
 * Strings, numbers and booleans are stored as SQL values, any other value as a BLOB by Java
 * serialization. All instances share one lock, so they may be used from any thread.
 */
public class LiteOrm {
    private static final Object LOCK = new Object();
    /**
     * The primary key is found by the column name "id" here, whereas the library takes the field
     * marked with its PrimaryKey annotation.
     */
    private static final String ID = "id";

    private final SQLiteDatabase db;
    private final DataBaseConfig config = new DataBaseConfig();

    private LiteOrm(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        config.dbName = dbName;
    }

    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context, dbName);
    }

    public DataBaseConfig getDataBaseConfig() {
        return config;
    }

    /**
     * The rows matching the query as new entities; an empty list when the table does not exist yet.
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        WhereBuilder where = builder.getWhereBuilder();
        Class<?> type = where.getTableClass();
        String table = tableName(type);
        ArrayList<T> list = new ArrayList<>();
        synchronized (LOCK) {
            if (columns(table).isEmpty()) {
                return list;
            }
            String sql = "SELECT * FROM \"" + table + "\""
                    + (where.getWhere().isEmpty() ? "" : " WHERE " + where.getWhere());
            try {
                final Object[] values = sqlValues(where.getWhereArgs());
                try (Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                    @Override
                    public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver,
                                            String editTable, SQLiteQuery query) {
                        bind(query, values);
                        return new SQLiteCursor(driver, editTable, query);
                    }
                }, sql, null, null)) {
                    Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    List<Field> fields = fields(type);
                    while (c.moveToNext()) {
                        Object entity = constructor.newInstance();
                        for (Field f : fields) {
                            int i = c.getColumnIndex(columnName(f));
                            if (i >= 0 && !c.isNull(i)) {
                                f.set(entity, read(c, i, f.getType()));
                            }
                        }
                        list.add((T) entity);
                    }
                }
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException("cannot read " + type.getName(), e);
            }
        }
        return list;
    }

    /**
     * Creates the entity's table or adds its missing columns, then inserts the entity, or replaces
     * the row with its id when the id is above 0, and writes the row id back into the entity.
     *
     * @return the row id, or -1 on any error
     */
    public long save(Object entity) {
        synchronized (LOCK) {
            try {
                String table = tableName(entity.getClass());
                Set<String> existing = columns(table);
                StringBuilder definitions = new StringBuilder();
                StringBuilder names = new StringBuilder();
                StringBuilder marks = new StringBuilder();
                List<Object> values = new ArrayList<>();
                Field idField = null;
                for (Field f : fields(entity.getClass())) {
                    String column = columnName(f);
                    String definition = "\"" + column + "\" "
                            + (ID.equals(column) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
                    definitions.append(definitions.length() == 0 ? "" : ", ").append(definition);
                    if (!existing.isEmpty() && !existing.contains(column)) {
                        db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN " + definition);
                    }
                    Object value = f.get(entity);
                    if (ID.equals(column)) {
                        idField = f;
                        if (((Number) value).longValue() <= 0) {
                            continue;
                        }
                    }
                    names.append(names.length() == 0 ? "\"" : ", \"").append(column).append('"');
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                    values.add(value);
                }
                if (existing.isEmpty()) {
                    db.execSQL("CREATE TABLE \"" + table + "\" (" + definitions + ")");
                }
                try (SQLiteStatement statement = db.compileStatement(
                        "REPLACE INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")")) {
                    bind(statement, sqlValues(values.toArray()));
                    long rowId = statement.executeInsert();
                    if (idField != null && rowId > 0) {
                        idField.setLong(entity, rowId);
                    }
                    return rowId;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Deletes the rows of the builder's table that match its clause.
     *
     * @return the number of rows deleted, or -1 when the table does not exist or on any error
     */
    public int delete(WhereBuilder where) {
        synchronized (LOCK) {
            try (SQLiteStatement statement = db.compileStatement("DELETE FROM \""
                    + tableName(where.getTableClass()) + "\" WHERE " + where.getWhere())) {
                bind(statement, sqlValues(where.getWhereArgs()));
                return statement.executeUpdateDelete();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /** Column names of the table; empty when it does not exist. */
    private Set<String> columns(String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return names;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.value() : type.getName().replace('.', '_');
    }

    private static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null ? column.value() : field.getName();
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int modifiers = f.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        return type.isPrimitive() || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class ? "INTEGER" : "BLOB";
    }

    /** Values as SQLite takes them: null, String, Number, or the serialized bytes of anything else. */
    private static Object[] sqlValues(Object[] values) throws IOException {
        Object[] result = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null || v instanceof String || v instanceof Number) {
                result[i] = v;
            } else if (v instanceof Boolean) {
                result[i] = (Boolean) v ? 1L : 0L;
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject(v);
                }
                result[i] = bytes.toByteArray();
            }
        }
        return result;
    }

    private static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null) {
                program.bindNull(i + 1);
            } else if (v instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) v);
            } else if (v instanceof Double || v instanceof Float) {
                program.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                program.bindLong(i + 1, ((Number) v).longValue());
            } else {
                program.bindString(i + 1, (String) v);
            }
        }
    }

    private static Object read(Cursor c, int i, Class<?> type) throws IOException, ClassNotFoundException {
        if (type == String.class) {
            return c.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == short.class || type == Short.class) {
            return c.getShort(i);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) c.getInt(i);
        } else if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(i)))) {
            return in.readObject();
        }
    }
}
