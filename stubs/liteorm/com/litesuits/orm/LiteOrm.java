/* Replacement for LiteOrm (com.litesuits.orm), which no registry here serves. */
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单表 ORM：把实体类的字段（除 static、transient 和 @Ignore）映射成 SQLite 表的列。
 * int/long 存 INTEGER，float/double 存 REAL，String 存 TEXT，boolean 存 "true"/"false"，
 * 其它类型（如 List）存 Gson 的 JSON 文本。表在第一次用到时按 @Table 的名字建立。
 */
public class LiteOrm {

    private static final String TAG = "LiteOrm";

    private final SQLiteDatabase mDatabase;
    private final Set<Class<?>> mCreatedTables = new HashSet<>();
    private final Gson mGson = new Gson();
    private boolean mDebugged;

    private LiteOrm(Context context, String dbName) {
        mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    /**
     * 打开（没有则创建）应用私有目录下名为 dbName 的数据库
     */
    public static LiteOrm newSingleInstance(Context context, String dbName) {
        return new LiteOrm(context.getApplicationContext(), dbName);
    }

    /**
     * 是否在日志中输出执行的语句
     */
    public void setDebugged(boolean debugged) {
        mDebugged = debugged;
    }

    /**
     * 保存（主键相同则替换）
     *
     * @return 保存的行数
     */
    public <T> int save(Collection<T> collection) {
        int count = 0;
        mDatabase.beginTransaction();
        try {
            for (T bean : collection) {
                String table = tableOf(bean.getClass());
                ContentValues values = new ContentValues();
                for (Field field : columnsOf(bean.getClass())) {
                    putValue(values, field.getName(), get(field, bean));
                }
                log("REPLACE INTO " + table + " " + values);
                if (mDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
        return count;
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        Class<T> clazz = builder.getQueryClass();
        String sql = builder.createSql(tableOf(clazz));
        log(sql + " " + Arrays.toString(builder.getWhereArgs()));
        List<Field> columns = columnsOf(clazz);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor cursor = mDatabase.rawQuery(sql, builder.getWhereArgs())) {
            while (cursor.moveToNext()) {
                T bean = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(bean, readValue(cursor, index, field));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("无法创建 " + clazz.getName(), e);
        }
        return list;
    }

    /**
     * 清空该类对应的表
     *
     * @return 删除的行数
     */
    public <T> int delete(Class<T> clazz) {
        String table = tableOf(clazz);
        log("DELETE FROM " + table);
        return mDatabase.delete(table, "1", null);
    }

    public void close() {
        mDatabase.close();
    }

    private void log(String message) {
        if (mDebugged) {
            Log.d(TAG, message);
        }
    }

    /**
     * 表名，表不存在时建表
     */
    private String tableOf(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        String name = table != null ? table.value() : clazz.getSimpleName();
        if (mCreatedTables.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            List<Field> columns = columnsOf(clazz);
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                sql.append(i > 0 ? ", " : "").append(field.getName()).append(' ').append(columnType(field.getType()));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    sql.append(" PRIMARY KEY");
                }
            }
            log(sql.append(')').toString());
            mDatabase.execSQL(sql.toString());
        }
        return name;
    }

    private static List<Field> columnsOf(Class<?> clazz) {
        List<Field> columns = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static Object get(Field field, Object bean) {
        try {
            return field.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(column, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof String || value instanceof Boolean) {
            values.put(column, value.toString());
        } else {
            values.put(column, mGson.toJson(value));
        }
    }

    private Object readValue(Cursor cursor, int index, Field field) {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(cursor.getString(index));
        }
        return mGson.fromJson(cursor.getString(index), field.getGenericType());
    }
}
