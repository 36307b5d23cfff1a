package com.drarivo.suite.nicecountdown.model;

/**
 * Plain bean. The setters store values without any checks.
 */
public class SyncRecord {

    private long id;
    private int count;
    private String name;

    public long getId() {
        return id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }
}
