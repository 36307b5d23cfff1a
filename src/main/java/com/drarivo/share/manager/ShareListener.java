/*
 * Callback base for ShareManager shares; onCancel has an empty default, so subclasses only have to
 * implement the other two methods.
 */
package com.drarivo.share.manager;

public abstract class ShareListener {
    public abstract void onSuccess(ShareManager.SharePlatform platform);
    public abstract void onFailure(ShareManager.SharePlatform platform);
    public void onCancel(){}
}
