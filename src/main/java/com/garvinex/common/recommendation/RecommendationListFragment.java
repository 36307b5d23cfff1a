/*
 * Shows a paged list of recommended apps fetched through a cached REST query, mixing in ad entries
 * from up to four ad sources, each converted to RecommendedAppModel. initData reads ad settings
 * from the arguments, starts the Facebook and dig loads, builds the request service and adapter,
 * then requests the first page; initView wires scroll and pull handlers and starts the pingstart
 * and parbat loads. Every page and ad result ends up in the shared apps list, which backs the
 * adapter and is edited by showApps, appendApps, prependApps and mergeApps before each
 * notifyDataSetChanged. Page responses and ad callbacks can arrive in either order, so each
 * first-page path reapplies whichever ad list already has entries. setChannel must run before
 * initData, unless the channel is restored from saved state.
 */
package com.garvinex.common.recommendation;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.garvinex.common.recommendation.restful.RestfulClientFactory;
import com.garvinex.common.recommendation.restful.RestfulRequest;
import com.garvinex.common.requestcache.CachedCallback;
import com.garvinex.common.requestcache.RequestCacheBuilder;
import com.garvinex.suite.utils.net.NetworkUtils;
import com.drarivo.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendationListFragment extends BaseFragment {

    private PullToRefreshListView refreshList;
    /**
     * Built in initData over the same apps list, so list edits appear after notifyDataSetChanged;
     * it stays null until then, which is why callers check for null.
     */
    private RecommendationAdapter adapter;

    /**
     * Shown instead of server data when the first-page cache callback gets null JSON;
     * setCachedApps copies entries into this list rather than keeping the caller's list.
     */
    private ArrayList<RecommendedAppModel> cachedApps = new ArrayList<>();
    /**
     * The one list the adapter displays; every page, ad insertion and merge edits it in place.
     */
    private ArrayList<RecommendedAppModel> apps = new ArrayList<>();

    /**
     * Added to the ListView in inflateView, so entries must be present before the view is
     * inflated.
     */
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();

    // One worker thread for every instance, so screens opened again add no threads
    private static Executor executor = Executors.newSingleThreadExecutor();
    private RestfulRequest requestService;
    /**
     * Number of pages received so far; requests ask for pageIndex + 1, so 0 means no page has
     * arrived yet.
     */
    private int pageIndex;

    private String channel;
    private String tabList = "app_tab_list";

    /**
     * Mirrors the server's has_next flag; once it is false, the scroll prefetch stops and pull
     * mode is disabled.
     */
    private boolean hasNext = true;

    //Parbat Ad
    private com.parbat.b.a_2 parbatAds;
    private String parbatAppId;
    private String parbatSlotId;
    private List<RecommendedAppModel> parbatApps = new ArrayList<>();

    //Pingstart Ad
    private com.pingstart.adsdk.c_2 pingstartAds;
    private int pingstartAppId;
    private int pingstartSlotId;
    private List<RecommendedAppModel> pingstartApps = new ArrayList<>();

    //Facebook Ad
    private String facebookPlacementId;
    private NativeAdsManager facebookAds;
    /**
     * Read from the arguments with a default of 10; zero or less skips the Facebook load entirely.
     */
    private int facebookAdRequestCount;
    private List<RecommendedAppModel> facebookApps = new ArrayList<>();

    //Dig AD
    private String digGoodAppId;
    private String digGoodSlotId;
    private com.ixterex.ads.AdLoader digAds;
    private List<RecommendedAppModel> digApps = new ArrayList<>();

    /**
     * Static, so every instance shares it; it is replaced with the app_store array whenever a
     * first-page cache or persisted response is parsed.
     */
    static ArrayList<StoreApp> appStoreItems = new ArrayList<>();
    /**
     * Optional outer listener that the list's own scroll listener forwards to.
     */
    private AbsListView.OnScrollListener scrollListener;

    public void setCachedApps(ArrayList<RecommendedAppModel> apps) {
        cachedApps.clear();
        cachedApps.addAll(apps);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recommendation_list_fragment, container);

        refreshList = (PullToRefreshListView) findView(R.id.list_view);
        // Headers and footers are added before setAdapter, which older ListView versions require.
        if (headerViews.size() > 0) {
            for (View view : headerViews)
                refreshList.getRefreshableView().addHeaderView(view);
        }
        if (footerViews.size() > 0) {
            for (View view : footerViews)
                refreshList.getRefreshableView().addFooterView(view);
        }

        refreshList.setAdapter(adapter);

        return root;
    }

    @Override
    protected void initView(View root) {
        refreshList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // The visible position, minus header rows, is doubled before it is compared with
                // the list size.
                int itemCount = (firstVisibleItem - refreshList.getRefreshableView().getHeaderViewsCount()) * 2;
                if (itemCount < 0) itemCount = 0;
                // Prefetch only in a narrow band near the end. Example: with 30 apps, itemCount
                // must lie strictly between 20 and 24; with one header, firstVisibleItem 12 gives
                // (12-1)*2 = 22 and triggers, while 11 gives 20 and 13 gives 24, and neither does.
                if (hasNext
                        && apps.size() > 0
                        && itemCount > apps.size() - 10
                        && itemCount < apps.size() - 6) {
                    // The extra checks on the list state and on network connectivity keep the
                    // repeated scroll events in that band from starting the call again and again.
                    if (!refreshList.i() && NetworkUtils.isConnected(getActivity())) {
                        refreshList.setRefreshing(false);
                    }
                }
            }
        });

        // The first callback is empty; the second requests the next page.
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                loadApps();
            }

        });

        // 加载广告
        loadPingstartAds();
        // Each load call does nothing when initData did not create that source's ad object.
        loadParbatAds();
    }

    @Override
    protected void initData() {
        // newInstance always supplies a Bundle. Missing keys fall back to "" or 0, which leaves
        // that ad source disabled.
        parbatAppId = getArguments().getString("parbat_app_id", "");
        parbatSlotId = getArguments().getString("parbat_slot_id", "");
        digGoodAppId = getArguments().getString("dig_good_app_id", "");
        digGoodSlotId = getArguments().getString("dig_good_slot_id", "");
        pingstartAppId = getArguments().getInt("pingstart_app_id", 0);
        pingstartSlotId = getArguments().getInt("pingstart_slot_id", 0);
        facebookPlacementId = getArguments().getString("fb_placement_id", "");
        facebookAdRequestCount = getArguments().getInt("facebook_ad_request_count", 10);

        // Each ad source is created only when all of its ids are non-empty, or positive for the
        // int ids.
        if (!TextUtils.isEmpty(parbatAppId) && !TextUtils.isEmpty(parbatSlotId)) {
            parbatAds = com.parbat.b.a_2.a(getActivity(), parbatAppId, parbatSlotId);
        }
        if (pingstartAppId > 0 && pingstartSlotId > 0) {
            pingstartAds = new com.pingstart.adsdk.c_2(getActivity(), pingstartAppId, pingstartSlotId);
        }
        if (!TextUtils.isEmpty(facebookPlacementId)) {
            loadFacebookAds(facebookPlacementId);
        }
        if (!TextUtils.isEmpty(digGoodAppId) && !TextUtils.isEmpty(digGoodSlotId)) {
            loadDigAds(digGoodAppId, digGoodSlotId);
        }

        requestService = new RequestCacheBuilder().build(getActivity(), RestfulClientFactory.create(getActivity()), RestfulRequest.class);

        // loadDigAds has already run above, so digAds is set before it is passed here. parbatAds
        // and digAds are null when not configured.
        this.adapter = new RecommendationAdapter(getActivity(), apps, parbatAds, digAds);

        // Checked after the ad loads start but before the first request, so a missing channel
        // throws before any page query is sent.
        if (TextUtils.isEmpty(channel)) {
            throw new NullPointerException("Must call setChannel(String channel) method before request data.");
        }

        loadApps();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so onCreate can restore the channel after the fragment is recreated.
        outState.putString("Channel", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A channel already set through setChannel takes precedence over the saved one.
        if (TextUtils.isEmpty(channel) && savedInstanceState != null) {
            channel = savedInstanceState.getString("Channel");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The adapter is null if initData never ran.
        if (adapter != null) {
            adapter.destroy();
        }
        if (pingstartAds != null) {
            pingstartAds.a();
        }
    }

    //region Request data
    private void loadApps() {
        // Requests the next page (pageIndex + 1) with 30 items per page.
        requestService.queryRecommendedApps(tabList, channel, pageIndex + 1, 30, new CachedCallback<JSONObject>() {

            @Override
            public CacheType cacheType() {
                // Only the first page uses the persistent cache: with pageIndex 0 the call gets
                // PERSISTENT, and later pages get NONE.
                return pageIndex + 1 == 1 ? CacheType.PERSISTENT : CacheType.NONE;
            }

            @Override
            public void cachedDataObtain(JSONObject jsonObject) {
                // When the cache has no JSON, this falls back to cachedApps; if that is empty too,
                // the list keeps its current contents.
                if (jsonObject != null) {
                    ArrayList<StoreApp> storeApps = RecommendationParser.parseAppStores(jsonObject.optJSONArray("app_store"));
                    appStoreItems.clear();
                    appStoreItems.addAll(storeApps);
                    ArrayList<RecommendedAppModel> pageApps = RecommendationParser.parseApps(jsonObject.optJSONArray("apps"));
                    showApps(pageApps);
                } else if (cachedApps.size() > 0) {
                    showApps(cachedApps);
                }

                // At most one ad list is reapplied, in the order pingstart, parbat, dig. The final
                // branch passes an empty list, which updateApps ignores.
                if (!pingstartApps.isEmpty()) {
                    updateApps(false, pingstartApps);
                } else if (!parbatApps.isEmpty()) {
                    updateApps(false, parbatApps);
                } else if (!digApps.isEmpty()) {
                    prependApps(digApps);
                } else {
                    updateApps(false, new ArrayList<RecommendedAppModel>());
                }
            }

            @Override
            public void success(JSONObject jsonObject, Response response, boolean persistedCache) {
                // Counted on every success, even when persistedCache is false and nothing is
                // shown.
                pageIndex++;
                // A missing has_next reads as 0 and so ends paging.
                hasNext = jsonObject.optInt("has_next") == 0 ? false : true;

                // Items are parsed and shown only when persistedCache is true; otherwise only the
                // paging state and the refresh controls change.
                if (persistedCache) {
                    ArrayList<StoreApp> storeApps = RecommendationParser.parseAppStores(jsonObject.optJSONArray("app_store"));
                    appStoreItems.clear();
                    appStoreItems.addAll(storeApps);
                    ArrayList<RecommendedAppModel> pageApps = RecommendationParser.parseApps(jsonObject.optJSONArray("apps"));
                    // The first page replaces the whole list and reapplies ads, the same way the
                    // cache path does; later pages are added to the end.
                    if (pageIndex == 1) {
                        showApps(pageApps);

                        if (!pingstartApps.isEmpty()) {
                            updateApps(false, pingstartApps);
                        } else if (!parbatApps.isEmpty()) {
                            updateApps(false, parbatApps);
                        } else if (!digApps.isEmpty()) {
                            prependApps(digApps);
                        } else {
                            updateApps(false, new ArrayList<RecommendedAppModel>());
                        }
                    } else {
                        appendApps(pageApps);
                    }
                }

                refreshList.j();
                if (!hasNext) {
                    refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // pageIndex is left unchanged, so the next request asks for the same page again.
                refreshList.j();
                error.printStackTrace();
            }
        });
    }

    /**
     * Replaces the list contents. Pending Facebook ads go first and are then cleared, so each
     * batch is shown only once.
     */
    private void showApps(final List<RecommendedAppModel> apps) {
        this.apps.clear();
        if (!facebookApps.isEmpty()) {
            this.apps.addAll(facebookApps);
            facebookApps.clear();
        }
        this.apps.addAll(apps);
        if (adapter != null) adapter.notifyDataSetChanged();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> appsFavourited = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).getAdData() == null) appsFavourited.add(apps.get(i).getId() + "");
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                }
            }
        });
    }

    /**
     * Both modes merge through mergeApps without the first flag. Ad callbacks pass true and merge
     * only into a non-empty list. For example, ads that arrive before any page are skipped here
     * and reapplied later by the first-page path.
     */
    private void updateApps(boolean animate, List<RecommendedAppModel> fetchedApps) {
        if (animate) {
            if (!apps.isEmpty()) mergeFetchedApps(fetchedApps);
        } else {
            if (!fetchedApps.isEmpty()) mergeFetchedApps(fetchedApps);
        }
    }

    private void appendApps(final List<RecommendedAppModel> apps) {
        this.apps.addAll(apps);
        if (adapter != null) adapter.notifyDataSetChanged();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> appsFavourited = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).getAdData() == null) appsFavourited.add(apps.get(i).getId() + "");
                }
            }
        });
    }

    /**
     * Up to four entries go to the top and the rest to the end. Example: with 6 entries, entries 0
     * to 3 take positions 0 to 3, and entries 4 and 5 follow the last existing item.
     */
    private void prependApps(final List<RecommendedAppModel> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        if (apps.size() > 4) {
            this.apps.addAll(0, apps.subList(0, 4));
            for (int i = 4; i < apps.size(); i++) {
                this.apps.add(apps.get(i));
            }
        } else {
            this.apps.addAll(0, apps);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        // The worker reads a copy: the main thread may change the list while it runs
        final List<RecommendedAppModel> shownApps = new ArrayList<>(this.apps);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> appsFavourited = new ArrayList<>();
                for (int i = 0; i < shownApps.size(); i++) {
                    if (shownApps.get(i).getAdData() == null)
                        appsFavourited.add(shownApps.get(i).getId() + "");
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                }
            }
        });
    }

    /**
     * Always takes the deduplicating branch of mergeApps.
     */
    private void mergeFetchedApps(List<RecommendedAppModel> fetchedApps) {
        mergeApps(fetchedApps, false);
    }

    private void mergeApps(List<RecommendedAppModel> ads, boolean first) {
        if (first) {
            appendApps(ads);
            int position = 0;
            ArrayList<RecommendedAppModel> mergedApps = new ArrayList<>();
            // Leading Facebook ads stay on top; if the list holds nothing else, start over from the first item
            for (int i = 0; i < apps.size(); i++) {
                RecommendedAppModel app = apps.get(i);
                if (app.getAdData() instanceof NativeAd) {
                    mergedApps.add(app);
                } else {
                    position = i;
                    break;
                }
            }
            // After each app, insert the next group of up to five ads
            int index = 0;
            while (position < apps.size()) {
                mergedApps.add(apps.get(position));
                for (int i = index; i < ads.size(); i++) {
                    mergedApps.add(ads.get(i));
                    if (i % 5 == 4 || i == ads.size() - 1) {
                        index = i + 1;
                        break;
                    }
                }
                position++;
            }
            if (index < ads.size()) {
                for (int j = index; j < ads.size(); j++) {
                    mergedApps.add(ads.get(j));
                }
            }
            showApps(mergedApps);
        } else {
            // Drops every ad whose package name matches any listed entry. removeAll edits the
            // passed list itself, so pingstartApps or parbatApps lose those entries. Pingstart and
            // parbat models all carry an empty package name, so once one batch is listed, a second
            // pass with those lists removes every entry and adds nothing.
            List<RecommendedAppModel> repetitive = new ArrayList<>();
            for (RecommendedAppModel adApp : ads) {
                for (RecommendedAppModel listedApp : apps) {
                    if (adApp.getPackageName().equals(listedApp.getPackageName())) {
                        repetitive.add(adApp);
                        break;
                    }
                }
            }
            ads.removeAll(repetitive);
            appendApps(ads);
        }
    }

    //endregion

    // region loadAds

    private void loadPingstartAds() {
        // Each received ad becomes a model whose id is its position in the batch. The package name
        // is empty and the download url is made unique by that index.
        if (pingstartAds != null) {
            pingstartAds.a(new com.pingstart.adsdk.b_2() {
                @Override
                public void a(ArrayList arrayList) {
                    // A null list is ignored, so the previous pingstartApps remain.
                    if (arrayList != null) {
                        pingstartApps.clear();
                        for (int i = 0; i < arrayList.size(); i++) {
                            com.pingstart.adsdk.a.a_2 ad = (com.pingstart.adsdk.a.a_2) arrayList.get(i);
                            RecommendedAppModel model = new RecommendedAppModel();
                            model.setId(i);
                            model.setAdData(ad);
                            model.setPackageName("");
                            model.setDescription(ad.b());
                            model.setCoverUrl("");
                            model.setClickUrl(ad.d());
                            model.setIconUrl(ad.c());
                            model.setName(ad.a());
                            model.setDownloadUrl("fake_download_url_" + i);

                            model.setClickEvent("ads_click");
                            pingstartApps.add(model);
                        }
                        // updateApps runs through handler rather than directly inside the ad
                        // callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateApps(true, pingstartApps);
                            }
                        });
                    }
                }

                @Override
                public void a() {
                }
            });
        }
    }

    private void loadParbatAds() {
        if (parbatAds != null) {
            parbatAds.a(getActivity(), new com.parbat.g.a_2() {
                @Override
                public void a(List<com.parbat.e.a_2> ads) {
                    // Same conversion as for pingstart, with no download url set.
                    if (ads != null) {
                        parbatApps.clear();
                        for (int i = 0; i < ads.size(); i++) {
                            com.parbat.e.a_2 ad = ads.get(i);
                            RecommendedAppModel model = new RecommendedAppModel();
                            model.setId(i);
                            model.setAdData(ad);
                            model.setPackageName("");
                            model.setDescription(ad.c());
                            model.setCoverUrl("");
                            model.setClickUrl(ad.d());
                            model.setIconUrl(ad.a(6));
                            model.setName(ad.b());

                            model.setClickEvent("ads_click");
                            parbatApps.add(model);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateApps(true, parbatApps);
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadFacebookAds(String placementId) {
        // A zero or negative count skips both the load and the analytics event.
        if (facebookAdRequestCount <= 0) {
            return;
        }
        facebookAds = new NativeAdsManager(getActivity(), placementId, facebookAdRequestCount);
        facebookAds.setListener(facebookListener);
        facebookAds.a();
        if (getActivity() != null) {
            MobclickAgent.onEvent(getActivity(), "RecommendationFacebookAdRequest");
        }
    }

    private NativeAdsManager.Listener facebookListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            facebookApps.clear();
            int adCount = facebookAds.b();
            // The count is capped at the requested number only when that number is 3 or less.
            // Example: requested 2 and b() gives 5, so 2 are built; requested 10 and b() gives 12,
            // so all 12 are built.
            if (adCount >= facebookAdRequestCount && facebookAdRequestCount <= 3) {
                adCount = facebookAdRequestCount;
            }
            for (int i = 0; i < adCount; i++) {
                NativeAd ad = facebookAds.c();
                RecommendedAppModel model = new RecommendedAppModel();
                model.setId(i);
                model.setAdData(ad);
                model.setPackageName(ad.e());
                model.setDescription(ad.f());
                model.setCoverUrl(ad.c().a());
                model.setClickUrl("");
                model.setIconUrl(ad.b().a());
                model.setName(ad.d());
                model.setClickEvent("ads_click");
                facebookApps.add(model);
            }

            // showApps clears this.apps before adding its argument, so it gets a copy; passing
            // apps itself would empty the list. Re-showing the current items this way puts the new
            // Facebook ads at the top.
            List<RecommendedAppModel> list = new ArrayList<>();
            list.addAll(apps);
            showApps(list);
        }

        @Override
        public void onAdError(AdError error) {
            if (getActivity() != null) {
                HashMap<String, String> result = new HashMap<>();
                // The error reaches Umeng analytics with its message, or "Unknown" when the error
                // is null.
                result.put("ErrorMsg", error == null ? "Unknown" : error.a());
                MobclickAgent.onEvent(getActivity(), "RecommendationFacebookAdError", result);
            }
        }
    };

    //endregion
    //region Dig Ad.
    private void loadDigAds(String digAppId, String digSlotId) {
        // Uses the application context, and the listener is set before load() is called.
        digAds = com.ixterex.ads.AdLoader.getInstance(getContext().getApplicationContext(), digAppId, digSlotId);
        digAds.setListener(new com.ixterex.ads.AdListener() {
            @Override
            public void onTimeout() {
                // A timeout is only logged; digApps keeps any earlier results.
                Log.e("RecommendationListFragm", "onAdError");
            }

            @Override
            public void onAdsLoaded(List adDatas) {
                if (adDatas != null) {
                    digApps.clear();
                    for (int i = 0; i < adDatas.size(); i++) {
                        com.ixterex.ads.AdData ad = (com.ixterex.ads.AdData) adDatas.get(i);
                        RecommendedAppModel model = new RecommendedAppModel();
                        model.setId(i);
                        model.setAdData(ad);
                        model.setPackageName(ad.getTitle());
                        model.setDescription(ad.getContent());
                        model.setCoverUrl("");
                        model.setClickUrl("");
                        model.setIconUrl(ad.getIconUrl());
                        model.setName(ad.getTitle());
                        model.setClickEvent("ads_click");
                        digApps.add(model);
                    }
                    // Dig results are shown at once and also reapplied whenever the first page is
                    // shown.
                    prependApps(digApps);
                }
            }
        });
        digAds.load();
    }
    //endregion

    //region Create fragment
    public static RecommendationListFragment newInstance() {
        // The Bundle starts empty, so every ad source stays disabled unless the caller adds the
        // argument keys read in initData.
        RecommendationListFragment fragment = new RecommendationListFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }
    //endregion
}
