/*
 * Holds one promotion entry, filled either from a JSON object or from a Parcel, and hands its
 * values out through read-only getters. parseList turns a JSON array into a list of these.
 * writeToParcel and the Parcel constructor let a promotion be marshalled into a Parcel and rebuilt
 * from it. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.drarivo.suite.nicecountdown.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One promotion of the "apps" list that /promotion/v2/ returns. Its JSON keys:
 * {"type": "app" | "web" | "wechat", "title", "content", "button_text", "image_url" (splash
 * image), "banner_url", "icon_url", "link" (text copied by the dialog's button), "splash_link",
 * "wx_id", "package_name", "download_priority", "download_url", "download_app_title",
 * "gdt_splash" (boolean)}. Missing keys read as "" (false for gdt_splash).
 */
public class AdModel implements Parcelable {

    /**
     * Only the two constructors assign fields, so an instance does not change afterwards. Values
     * read from JSON are never null, since optString gives a string even for a missing key.
     */
    private String type;
    private String title;
    private String content;
    private String buttonText;
    private String imageUrl;
    private String bannerUrl;
    private String iconUrl;
    private String link;
    private String splashLink;
    private String wxId;
    private String packageName;
    private String downloadPriority;
    private String downloadUrl;
    private String downloadAppTitle;
    private boolean gdtSplash;

    /**
     * Every lookup uses an opt method, so no key is required and a missing key or mismatched type
     * never throws.
     */
    public AdModel(JSONObject json) {
        type = json.optString("type");
        title = json.optString("title");
        content = json.optString("content");
        buttonText = json.optString("button_text");
        imageUrl = json.optString("image_url");
        bannerUrl = json.optString("banner_url");
        iconUrl = json.optString("icon_url");
        link = json.optString("link");
        splashLink = json.optString("splash_link");
        wxId = json.optString("wx_id");
        packageName = json.optString("package_name");
        downloadPriority = json.optString("download_priority");
        downloadUrl = json.optString("download_url");
        downloadAppTitle = json.optString("download_app_title");
        gdtSplash = json.optBoolean("gdt_splash");
    }

    /**
     * Reads fourteen strings, then one byte for gdtSplash, in the same order and types as
     * writeToParcel. Changing either order shifts every later field.
     */
    protected AdModel(Parcel in) {
        type = in.readString();
        title = in.readString();
        content = in.readString();
        buttonText = in.readString();
        imageUrl = in.readString();
        bannerUrl = in.readString();
        iconUrl = in.readString();
        link = in.readString();
        splashLink = in.readString();
        wxId = in.readString();
        packageName = in.readString();
        downloadPriority = in.readString();
        downloadUrl = in.readString();
        downloadAppTitle = in.readString();
        // Any non-zero byte reads as true, though writeToParcel only writes 1 or 0.
        gdtSplash = in.readByte() != 0;
    }

    /**
     * The promotions of the array, in order; empty for a null array, never null.
     */
    public static List<AdModel> parseList(JSONArray array) {
        // The list is always built fresh, so a null array still yields an empty list that the
        // caller may add to.
        List<AdModel> models = new ArrayList<AdModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not objects are skipped, so list positions can fall below array
                // indices. For example, [{…}, 5, {…}] gives two promotions, at 0 and 1.
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    models.add(new AdModel(json));
                }
            }
        }
        return models;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(buttonText);
        dest.writeString(imageUrl);
        dest.writeString(bannerUrl);
        dest.writeString(iconUrl);
        dest.writeString(link);
        dest.writeString(splashLink);
        dest.writeString(wxId);
        dest.writeString(packageName);
        dest.writeString(downloadPriority);
        dest.writeString(downloadUrl);
        dest.writeString(downloadAppTitle);
        // The boolean travels as one byte because the Parcel constructor reads it back with
        // readByte.
        dest.writeByte((byte) (gdtSplash ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable looks up this static field to unmarshal; it rebuilds each object through the
     * Parcel constructor and sizes arrays for newArray.
     */
    public static final Creator<AdModel> CREATOR = new Creator<AdModel>() {
        @Override
        public AdModel createFromParcel(Parcel in) {
            return new AdModel(in);
        }

        @Override
        public AdModel[] newArray(int size) {
            return new AdModel[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getSplashLink() {
        return splashLink;
    }

    public String getWxId() {
        return wxId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadPriority() {
        return downloadPriority;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadAppTitle() {
        return downloadAppTitle;
    }

    public boolean getGdtSplash() {
        return gdtSplash;
    }
}
