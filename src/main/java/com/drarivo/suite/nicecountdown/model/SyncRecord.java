package com.drarivo.suite.nicecountdown.model;

/**
 * The timestamp, user id and signature that the sync and qiniu calls send. The setters store
 * values without any checks.
 */
public class SyncRecord {

    private long timestamp;
    private int userId;
    private String signature;

    public long getTimestamp() {
        return timestamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getUserId() {
        return userId;
    }

    public String getSignature() {
        return signature;
    }
}
