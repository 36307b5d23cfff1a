/*
 * Plain holder for one recommendation row, filled either by RecommendationParser writing the
 * package-private fields directly or by callers through the setters. Several setters carry other
 * names than their fields: setName sets title, setDescription sets detail, setDownloadUrl sets
 * url, setClickEvent sets type and setClickUrl sets linkUrl. brief has a getter but no setter, so
 * only same-package code can fill it.
 */
package com.garvinex.common.recommendation;

/**
 * One row of the recommendation list: an app from the service or an ad from one of the ad
 * sources (then adData holds the ad object and type is "ads_click").
 */
public class RecommendedAppModel {

    /**
     * Zero when the service item had no id.
     */
    int id;
    String title;
    String brief;
    String detail;
    /**
     * Null for rows parsed from the service; holds the ad object for ad rows.
     */
    Object adData;
    String coverUrl;
    String iconUrl;
    String packageName;
    String url;
    String type;
    String linkUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public String getDetail() {
        return detail;
    }

    public void setDescription(String detail) {
        this.detail = detail;
    }

    /**
     * Returns the same field as getAdData; the two are interchangeable.
     */
    public Object getAd() {
        return adData;
    }

    public Object getAdData() {
        return adData;
    }

    public void setAdData(Object adData) {
        this.adData = adData;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    // The direct download address
    public String getUrl() {
        return url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    // What the row button does: appstore_download, direct_download, googleplay_download,
    // link_open or ads_click
    public String getType() {
        return type;
    }

    public void setClickEvent(String type) {
        this.type = type;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setClickUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
