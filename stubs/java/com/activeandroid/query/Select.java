// Stand-in for ActiveAndroid's Select: only "select every row of a model's table".
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}
