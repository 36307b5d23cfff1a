/*
 * Builds the search request URL for an AdSource and turns the JSON reply into AdData objects.
 * buildRequestUrl appends the slot and app ids, a SHA-1 hash of the Android ID, the advertising
 * id, OS and device fields, country and network codes cut from the subscriber id, the ad count and
 * the host package. parseAds reads the ads array and builds one AdData per entry. It keeps only
 * ads that are not for the host app and not already installed, and a bad entry is logged and
 * skipped while the rest go on.
 */
package com.ixterex.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.garvinex.suite.utils.net.UrlResolver;
import com.ixterex.adcache.AdConfig;
import com.ixterex.ads.AdData;
import com.ixterex.util.AdIdProvider;
import com.ixterex.util.AdUtils;
import com.ixterex.util.Hasher;
import com.ixterex.util.Logger;
import com.ixterex.util.TelephonyUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchAdSource extends AdSource {
    public SearchAdSource(Context context) {
        super(context);
    }

    @Override
    public final String buildRequestUrl() {
        // Each variable value is passed through encode, while the fixed flags and the package name
        // are appended as they are.
        StringBuffer sb = new StringBuffer(UrlResolver.serviceUrl("http://ads.example/search.php"));
        sb.append("?");
        sb.append("sid=" + encode(this.sid));
        sb.append("&aid=" + encode(aid));
        // The Android ID is hashed with SHA-1 before it is sent.
        sb.append("&udid=" + encode(Hasher.hash(Settings.Secure.getString(this.context.getContentResolver(), "android_id"), "sha-1")));
        sb.append("&gaid=" + encode(AdIdProvider.getInstance(this.context).getAdId()));
        sb.append("&os=1");
        sb.append("&osv=" + encode(Build.VERSION.RELEASE));
        sb.append("&dt=0");
        sb.append("&dml=" + encode(Build.MODEL));
        sb.append("&dpd=" + encode(Build.PRODUCT));
        sb.append("&so=0");
        String subscriberId = TelephonyUtil.getSubscriberId(this.context);
        String mcc = null;
        // The length check guards the substring. A null id, or one of six characters or fewer,
        // leaves mcc null before it is encoded; for an id starting 310260 the mcc is 310.
        if(subscriberId != null && subscriberId.length() > 6) {
            mcc = subscriberId.substring(0, 3);
        }

        sb.append("&mcc=" + encode(mcc));
        // The subscriber id is read again here. mnc takes the characters at index 3 and 4, because
        // the substring end is exclusive, so an id starting 310260 gives 26.
        subscriberId = TelephonyUtil.getSubscriberId(this.context);
        String mnc = null;
        // The subscriber id starts with the 3-digit country code, then the 2-digit network code
        if(subscriberId != null && subscriberId.length() > 6) {
            mnc = subscriberId.substring(3, 5);
        }

        sb.append("&mnc=" + encode(mnc));
        sb.append("&withapk=1");
        // Asks for maxAdCount ads, while AdDatabase.getBestAds later returns at most half that
        // number.
        sb.append("&adnum=" + AdConfig.maxAdCount);
        sb.append("&ngp=1");

        // The host package is added only when context is non-null and is not encoded.
        if (this.context != null) {
            sb.append("&pk=").append(this.context.getPackageName());
        }
        return sb.toString();

    }

    @Override
    public final ArrayList parseAds(String adString) {
        ArrayList ads = new ArrayList();
        // A null reply is logged and an empty list is returned, never null.
        if (adString != null) {
            try {
                JSONObject jsonObj = new JSONObject(adString);
                // getJSONArray throws when ads is missing; the outer catch logs it and the method
                // returns the list collected so far.
                JSONArray jsonArray = jsonObj.getJSONArray("ads");
                AdData ad;
                if (jsonArray != null && jsonArray.length() > 0) {
                    for(int i = 0; i < jsonArray.length(); ++i) {
                        // Each entry has its own try, so a required field that is missing makes
                        // getString throw and drops only that entry.
                        try {
                            jsonObj = jsonArray.getJSONObject(i);
                            String pkg = jsonObj.getString("app_package_name");
                            String adId = jsonObj.getString("ad_id");
                            String clickTrackUrl = jsonObj.getString("click_track_url");
                            String clickRecordUrl = jsonObj.getString("click_record_url");
                            String title = jsonObj.getString("title");
                            String iconUrl = jsonObj.getString("icon_image_url");
                            String content = jsonObj.getString("main_content");
                            String imageUrl = jsonObj.getString("main_image_url");
                            // preload is optional, and only the integer 1 turns it on, so 0 or 2
                            // leave it false.
                            boolean isPreload = false;
                            if(jsonObj.has("preload")) {
                                isPreload = jsonObj.getInt("preload") == 1;
                            }

                            if(jsonObj.has("dl_flag")) {
                                jsonObj.getString("dl_flag");
                            }

                            if(jsonObj.has("apk_downloadurl")) {
                                String downloadUrl = jsonObj.getString("apk_downloadurl");
                                if(!downloadUrl.contains("http://")) {
                                    downloadUrl = "http://" + downloadUrl;
                                }
                            }

                            ad = new AdData();
                            ad.setPackageName(pkg);
                            ad.setAdId(adId);
                            ad.setTitle(title);
                            ad.setIconUrl(iconUrl);
                            ad.setImageUrl(imageUrl);
                            ad.setContent(content);
                            ad.setClickRecordUrl(clickRecordUrl);
                            ad.setClickTrackUrl(clickTrackUrl);
                            ad.setPreload(isPreload);
                            String adPackage = ad.getPackageName();
                            String hostPackage = AdUtils.getHostPackageName(this.context);
                            // skip ads for the host app itself or for apps already installed
                            if((AdUtils.isEmpty(adPackage) || AdUtils.isEmpty(hostPackage)) || !adPackage.equals(hostPackage) && !AdUtils.isInstalled(this.context, adPackage)) {
                                ads.add(ad);
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Logger.error("get ad data is null");
        }
    return ads;
    }
}
