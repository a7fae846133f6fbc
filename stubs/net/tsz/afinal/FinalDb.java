/*
 * Maps plain objects to SQLite rows by reflection. `create` keeps one `FinalDb` per database path,
 * and opens a new one when the cached handle is closed or its file is gone. Every write or read
 * first goes through `checkTable`, which issues CREATE TABLE IF NOT EXISTS once per table for each
 * instance. `values` and `read` convert fields to and from columns by their Java type. Only fields
 * of a type that `columnType` accepts are stored; all other fields never reach the table.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for afinal's FinalDb (not on Maven Central): the same small ORM over SQLite. One table
 * per entity class (its name with '.' as '_'), one column per instance field, and the field "id"
 * (or "_id") as the autoincrement primary key. save() leaves the entity's id alone;
 * saveBindId() writes the new row id back into it. Values always go in as parameters.
 */
public class FinalDb {
    private static final String DEFAULT_NAME = "afinal.db";
    private static final Map<String, FinalDb> OPEN = new HashMap<>();

    private final SQLiteDatabase db;
    private final Set<String> tables = new HashSet<>();

    private FinalDb(SQLiteDatabase db) {
        this.db = db;
    }

    public static FinalDb create(Context context) {
        return create(context, DEFAULT_NAME);
    }

    public static synchronized FinalDb create(Context context, String dbName) {
        String path = context.getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
        FinalDb finalDb = OPEN.get(path);
        if (finalDb == null || !finalDb.db.isOpen() || !new java.io.File(path).exists()) {
            finalDb = new FinalDb(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, finalDb);
        }
        return finalDb;
    }

    // ------------------------------------------------------------------ writes

    public void save(Object entity) {
        insert(entity);
    }

    /**
     * Saves and writes the new row id into the entity's id field.
     */
    public boolean saveBindId(Object entity) {
        long rowId = insert(entity);
        if (rowId < 0) {
            return false;
        }
        Field id = idField(entity.getClass());
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else if (id.getType() == long.class || id.getType() == Long.class) {
                id.set(entity, rowId);
            } else {
                id.set(entity, String.valueOf(rowId));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public synchronized void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        ContentValues values = values(entity, false);
        db.update(table(clazz), values, idField(clazz).getName() + "=?", new String[]{idValue(entity)});
    }

    public synchronized void delete(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        db.delete(table(clazz), idField(clazz).getName() + "=?", new String[]{idValue(entity)});
    }

    private synchronized long insert(Object entity) {
        Class<?> clazz = entity.getClass();
        checkTable(clazz);
        return db.insert(table(clazz), null, values(entity, false));
    }

    // ------------------------------------------------------------------ reads

    /** Every row, in the order saved (by id). */
    public synchronized <T> List<T> findAll(Class<T> clazz) {
        checkTable(clazz);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.query(table(clazz), null, null, null, null, null, idField(clazz).getName())) {
            while (c.moveToNext()) {
                list.add(read(c, clazz));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ mapping

    private static String table(Class<?> clazz) {
        return clazz.getName().replace('.', '_');
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * In this stub only a field named `id` or `_id` is the primary key. afinal first looks for a
     * field carrying its `Id` annotation, which is ignored here, so a class that relies on that
     * annotation and has neither name throws.
     */
    private static Field idField(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no id field");
    }

    private static String columnType(Field f) {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == byte.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return null;
    }

    private synchronized void checkTable(Class<?> clazz) {
        String table = table(clazz);
        if (tables.contains(table)) {
            return;
        }
        Field id = idField(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean numericId = "INTEGER".equals(columnType(id));
        sql.append(id.getName()).append(numericId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
        for (Field f : fields(clazz)) {
            if (f != id && !f.getName().equals(id.getName())) {
                sql.append(", ").append(f.getName()).append(' ').append(columnType(f));
            }
        }
        db.execSQL(sql.append(')').toString());
        tables.add(table);
    }

    private static String idValue(Object entity) {
        try {
            return String.valueOf(idField(entity.getClass()).get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity's columns; a numeric id is left to the autoincrement. */
    private static ContentValues values(Object entity, boolean withId) {
        ContentValues v = new ContentValues();
        Field id = idField(entity.getClass());
        try {
            for (Field f : fields(entity.getClass())) {
                if (f.getName().equals(id.getName()) && !withId && "INTEGER".equals(columnType(f))) {
                    continue;
                }
                Object value = f.get(entity);
                String name = f.getName();
                if (value == null) {
                    v.putNull(name);
                } else if (value instanceof Boolean) {
                    v.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                    v.put(name, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    v.put(name, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    v.put(name, ((Number) value).doubleValue());
                } else {
                    v.put(name, String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return v;
    }

    private static <T> T read(Cursor c, Class<T> clazz) {
        try {
            java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            T entity = ctor.newInstance();
            for (Field f : fields(clazz)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(entity, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, c.getLong(i));
                } else if (t == short.class || t == Short.class) {
                    f.set(entity, c.getShort(i));
                } else if (t == byte.class) {
                    f.set(entity, (byte) c.getInt(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, c.getInt(i) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, c.getDouble(i));
                } else if (t == char.class || t == Character.class) {
                    String s = c.getString(i);
                    if (!s.isEmpty()) {
                        f.set(entity, s.charAt(0));
                    }
                } else {
                    f.set(entity, c.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + clazz.getName(), e);
        }
    }
}
