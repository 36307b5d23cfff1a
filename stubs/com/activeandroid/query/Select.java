// Part of the ActiveAndroid replacement: SELECT * FROM the table of a model class.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
