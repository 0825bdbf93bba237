// Stand-in for ActiveAndroid's From: runs the select, giving every row of the table as models.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public class From {

    private final Class<? extends Model> table;

    From(Class<? extends Model> table) {
        this.table = table;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) ActiveAndroid.selectAll(table);
    }
}
