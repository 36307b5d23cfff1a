// Part of the ActiveAndroid replacement: the rest of a Select or Delete chain, run by execute().
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

public final class From {

    private final TableInfo table;
    private final boolean delete;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.table = TableInfo.of(type);
        this.delete = delete;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The rows as models for a Select; null after a Delete. */
    public <T extends Model> List<T> execute() {
        if (delete) {
            table.getDatabase().delete(table.getName(), null, null);
            return null;
        }
        return table.load(table.getDatabase().query(table.getName(), null, null, null, null, null, orderBy, limit));
    }
}
