package com.ixterex.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixterex.adcache.AdConfig;
import com.ixterex.ads.AdData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDatabaseTest {

    private AdDatabase store;

    @Before
    public void setUp() {
        store = new AdDatabase(RuntimeEnvironment.getApplication(), AdConfig.defaultAppId, AdConfig.defaultSlotId);
    }

    private static AdData ad(String id, String pkg) {
        AdData ad = new AdData();
        ad.setAdId(id);
        ad.setPackageName(pkg);
        ad.setTitle("title " + id);
        ad.setIconUrl("http://img.example/icon/" + id);
        ad.setImageUrl("http://img.example/image/" + id);
        ad.setContent("content " + id);
        ad.setClickRecordUrl("http://ads.example/record/" + id);
        ad.setClickTrackUrl("http://ads.example/track/" + id);
        return ad;
    }

    private List<String> bestIds() {
        List<String> ids = new ArrayList<>();
        for (Object ad : store.getBestAds()) {
            ids.add(((AdData) ad).getAdId());
        }
        return ids;
    }

    @Test
    public void storesEachAdOnceAndQueriesItBackWithoutInstalledApps() {
        store.insertAd(ad("a1", "com.example.one"));
        store.insertAd(ad("a1", "com.example.other"));
        // The host app is installed, so its ad is stored but not offered
        store.insertAd(ad("a2", "com.drarivo.suite.nicecountdown"));

        List ads = store.getBestAds();
        assertEquals(1, ads.size());
        AdData ad = (AdData) ads.get(0);
        assertEquals("a1", ad.getAdId());
        assertEquals("com.example.one", ad.getPackageName());
        assertEquals("title a1", ad.getTitle());
        assertEquals("http://img.example/icon/a1", ad.getIconUrl());
        assertEquals("http://img.example/image/a1", ad.getImageUrl());
        assertEquals("content a1", ad.getContent());
        assertEquals("http://ads.example/record/a1", ad.getClickRecordUrl());
        assertEquals("http://ads.example/track/a1", ad.getClickTrackUrl());
    }

    @Test
    public void ordersByStateLimitsToTenDeletesAndClears() {
        for (int i = 1; i <= 12; i++) {
            store.insertAd(ad("a" + i, "com.example.app" + i));
        }
        assertEquals(10, bestIds().size());

        store.incrementState("a1");
        store.deleteAd("a2");
        List<String> ids = bestIds();
        assertEquals("a3", ids.get(0));
        assertTrue(!ids.contains("a1") && !ids.contains("a2"));

        store.clearAds();
        assertTrue(store.getBestAds().isEmpty());
    }
}
