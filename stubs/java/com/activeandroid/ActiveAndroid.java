// Stand-in for ActiveAndroid: models live in the app's SQLite database "Application.db", one
// table per @Table class, created on first use with an Id key and a TEXT column per public
// @Column field (String, the only kind the app declares). Values go in as SQL parameters.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ActiveAndroid {

    private static final Set<Class<?>> created = new HashSet<Class<?>>();
    private static Context context;
    private static SQLiteDatabase database;

    /**
     * Each call closes the open database and forgets which tables were made. ActiveAndroid's own
     * initialize returns without doing anything once it has already been initialized.
     */
    public static synchronized void initialize(Context ctx) {
        if (database != null)
            database.close();
        database = null;
        created.clear();
        context = ctx;
    }

    /** Every row of the model's table, oldest first (used by query.From). */
    public static <T extends Model> List<T> selectAll(Class<T> type) {
        List<T> rows = new ArrayList<T>();
        Cursor cursor = open(type).query(tableName(type), null, null, null, null, null, "Id");
        try {
            while (cursor.moveToNext()) {
                T row = type.newInstance();
                row.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field f : columns(type))
                    f.set(row, cursor.getString(cursor.getColumnIndexOrThrow(f.getAnnotation(Column.class).name())));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    static synchronized SQLiteDatabase open(Class<?> type) {
        if (database == null)
            database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(type))
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(" TEXT");
            // Every column is made TEXT whatever the field's Java type, where ActiveAndroid picks
            // a SQLite type from that type.
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : type.getFields())
            if (f.isAnnotationPresent(Column.class))
                fields.add(f);
        return fields;
    }
}
