/*
 * Serializable holder for one ad's ids, texts, image URLs, click URLs and preload flag.
 * SearchAdSource fills it from parsed JSON and AdDatabase fills it from a table row, both only
 * through setters, and callers read it back with getters. Nothing is checked on the way in, so any
 * string getter returns null until its setter has run.
 */
package com.ixterex.ads;

import java.io.Serializable;

/**
 * Serializable lets a whole instance be passed or stored at once, since every field is a plain
 * string or boolean.
 */
public class AdData implements Serializable {
    private String adId;
    private final String adIdKey = "adid";
    /**
     * The track and record click URLs are kept apart and go to separate click_track_url and
     * click_record_url columns in AdDatabase.
     */
    private String clickTrackUrl;
    private final String clickTrackUrlKey = "click_track_url";
    private String clickRecordUrl;
    private final String clickRecordUrlKey = "click_record_url";
    private String content;
    private final String contentKey = "content";
    private boolean enabled = false;
    private String extra = "";
    private String extraTwo = "";
    private String iconUrl;
    private final String iconUrlKey = "icon_url";
    private String imageUrl;
    private final String imageUrlKey = "image_url";
    private final String isIconKey = "is_icon";
    private final String downloadUrlKey = "download_url";
    private String packageName;
    private final String packageNameKey = "package_name";
    /**
     * Set from the JSON preload field, but AdDatabase never stores it, so an ad read back from the
     * table always reports false.
     */
    private boolean preload;
    private String title;
    private final String titleKey = "title";

    /**
     * All value fields start null, the two extra strings start empty and both flags start false.
     */
    public AdData() {
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getClickTrackUrl() {
        return this.clickTrackUrl;
    }

    public void setClickTrackUrl(String clickTrackUrl) {
        this.clickTrackUrl = clickTrackUrl;
    }

    public String getClickRecordUrl() {
        return this.clickRecordUrl;
    }

    public void setClickRecordUrl(String clickRecordUrl) {
        this.clickRecordUrl = clickRecordUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isPreload() {
        return this.preload;
    }
}
