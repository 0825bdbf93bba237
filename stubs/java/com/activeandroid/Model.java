// Stand-in for ActiveAndroid's Model: one row of its class's @Table, inserted on the first save
// and then updated or deleted by its Id (see ActiveAndroid).
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public abstract class Model {

    Long id;

    public final void save() {
        ContentValues values = new ContentValues();
        try {
            // Every column value is cast to String, so a non-String field throws here;
            // ActiveAndroid stores other types too.
            for (Field f : ActiveAndroid.columns(getClass()))
                values.put(f.getAnnotation(Column.class).name(), (String) f.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = ActiveAndroid.open(getClass());
        if (id == null)
            id = db.insertOrThrow(ActiveAndroid.tableName(getClass()), null, values);
        else
            db.update(ActiveAndroid.tableName(getClass()), values, "Id = ?", new String[] { id.toString() });
    }

    public final void delete() {
        ActiveAndroid.open(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id = ?", new String[] { String.valueOf(id) });
        id = null;
    }
}
