// Part of the ActiveAndroid replacement: the base of every stored model, with its row id
// (column Id). Like the original, it is not Serializable, so a model sent in an Intent loses its id.
package com.activeandroid;

public abstract class Model {

    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts a new row (a unique column with REPLACE overwrites the row it collides with), or updates this one. */
    public final void save() {
        TableInfo table = TableInfo.of(getClass());
        if (mId == null) {
            mId = table.getDatabase().insert(table.getName(), null, table.values(this));
        } else {
            table.getDatabase().update(table.getName(), table.values(this), "Id=?", new String[]{mId.toString()});
        }
    }
}
