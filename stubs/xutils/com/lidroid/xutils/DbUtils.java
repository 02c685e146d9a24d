// Stand-in for xUtils 2 (not served by any registry): stores entities in Android's SQLite. A table
// is named by @Table (else the class name) and made on first use; a field is a column (@Column
// names it); the key is the @Id field or "id", auto-incremented unless @NoAutoIncrement.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps entity classes to SQLite tables by reflection and makes each table once per instance, on
 * first use. Unlike xUtils, which keeps one DbUtils per database name, create here opens a new
 * instance on every call, so tables made through one instance are not known to another.
 */
public class DbUtils {
    private final SQLiteDatabase db;
    private final Set<Class<?>> madeTables = new HashSet<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        table(entityType);
    }

    public void save(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_ABORT);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(Object entity) throws DbException {
        try {
            deleteById(entity.getClass(), idField(entity.getClass()).get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        table(type);
        try {
            db.delete(tableName(type), quote(columnName(idField(type))) + "=?", new String[]{String.valueOf(id)});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        List<T> found = query(type, quote(columnName(idField(type))) + "=?",
                new String[]{String.valueOf(id)}, null, "1");
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhere().isEmpty() ? null : selector.getWhere(),
                args(selector.getArgs()), selector.getOrderBy(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> found = (List<T>) query(selector.getEntityType(),
                selector.getWhere().isEmpty() ? null : selector.getWhere(),
                args(selector.getArgs()), selector.getOrderBy(), "1");
        return found.isEmpty() ? null : found.get(0);
    }

    private void insert(Object entity, int conflict) throws DbException {
        Class<?> type = entity.getClass();
        table(type);
        try {
            ContentValues values = new ContentValues();
            Field id = idField(type);
            for (Field f : columns(type)) {
                Object v = f.get(entity);
                if (f.equals(id) && autoIncrement(f) && ((Number) v).longValue() == 0) continue;
                put(values, columnName(f), v);
            }
            long row = db.insertWithOnConflict(tableName(type), null, values, conflict);
            if (row == -1) throw new DbException(new IllegalStateException("insert failed: " + tableName(type)));
            if (autoIncrement(id)) {
                if (id.getType() == int.class || id.getType() == Integer.class) id.set(entity, (int) row);
                else id.set(entity, row);
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String orderBy, String limit)
            throws DbException {
        table(type);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.query(tableName(type), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T entity = type.newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(columnName(f));
                    if (i >= 0 && !c.isNull(i)) f.set(entity, read(c, i, f.getType()));
                }
                result.add(entity);
            }
        } catch (InstantiationException | IllegalAccessException | RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    private synchronized void table(Class<?> type) throws DbException {
        if (!madeTables.add(type)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + quote(tableName(type)) + " (");
        Field id = idField(type);
        for (Field f : columns(type)) {
            if (sql.charAt(sql.length() - 1) != '(') sql.append(", ");
            sql.append(quote(columnName(f))).append(' ').append(sqlType(f.getType()));
            if (f.equals(id)) sql.append(autoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        try {
            db.execSQL(sql.append(')').toString());
        } catch (RuntimeException e) {
            madeTables.remove(type);
            throw new DbException(e);
        }
    }

    private static String[] args(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            Object v = values.get(i);
            args[i] = v instanceof Date ? String.valueOf(((Date) v).getTime())
                    : v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        return args;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) values.putNull(column);
        else if (v instanceof Date) values.put(column, ((Date) v).getTime());
        else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof Long || v instanceof Integer) values.put(column, ((Number) v).longValue());
        else if (v instanceof Number) values.put(column, ((Number) v).doubleValue());
        else values.put(column, v.toString());
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        return new Date(c.getLong(i));
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }

    private static boolean supported(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Date.class || Number.class.isAssignableFrom(t)
                || t == Boolean.class;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || !supported(f.getType())) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> type) throws DbException {
        Field named = null;
        for (Field f : columns(type)) {
            if (f.isAnnotationPresent(Id.class)) return f;
            if (f.getName().equals("id") || f.getName().equals("_id")) named = f;
        }
        if (named == null) throw new DbException(new IllegalArgumentException("no id in " + type.getName()));
        return named;
    }

    private static boolean autoIncrement(Field id) {
        Class<?> t = id.getType();
        return !id.isAnnotationPresent(NoAutoIncrement.class)
                && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static String columnName(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null ? column.column() : f.getName();
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
