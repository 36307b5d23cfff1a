/*
 * Binds a list of recommendation cards. Each row comes from a RecommendedAppModel and shows one of
 * three things: a native ad, an AdData ad, or a plain recommended app whose cover and icon load
 * through the shared Universal Image Loader instance. A click on an app row goes to
 * handleAppClick, which starts the app if it is installed; otherwise, by the model's type string,
 * it adds a shortcut, queues a direct download, resolves and opens a store URL, opens a link, or
 * hands an ad click to its SDK. The click path and getView share pendingUrl: setting it and
 * calling notifyDataSetChanged shows a progress bar on the matching row, and clearing it hides the
 * bar. Work that finishes later checks destroyed, which destroy() sets, before it touches the UI.
 */
package com.garvinex.common.recommendation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.drarivo.sdk.download.providers.ZMDownloadManager;
import com.garvinex.suite.utils.common.AppUtils;
import com.garvinex.suite.utils.device.DeviceInfo;
import com.garvinex.suite.utils.storage.DirUtils;
import com.garvinex.suite.utils.net.UrlResolver;
import com.garvinex.suite.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendationAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<RecommendedAppModel> models;
    private DisplayImageOptions coverOptions;
    private DisplayImageOptions iconOptions;
    private ZMDownloadManager downloadManager;
    /**
     * Receives clicks on rows whose ad is of the com.parbat.e.a_2 type. When it is null, those
     * clicks do nothing.
     */
    private com.parbat.b.a_2 adListener;
    /**
     * Card size in pixels, fixed in the constructor from the screen width. cardHeight is used only
     * by plain app rows.
     */
    private int cardWidth;
    private int cardHeight;
    /**
     * Records clicks on rows that carry an AdData ad.
     */
    private com.ixterex.ads.AdLoader adLoader;
    /**
     * Starts null. Empty or null means no store resolution or ad click is in flight.
     */
    private String pendingUrl;
    /**
     * Runs the store URL resolution off the calling thread, one task at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Made with the no-argument constructor, so it binds to the Looper of the thread that builds
     * the adapter, and all posted UI refreshes run there.
     */
    private Handler handler = new Handler();
    private boolean destroyed;

    /**
     * Only sets the flag. The delayed store opening and the ad callback in handleAppClick check it
     * and then skip their UI work.
     */
    public void destroy() {
        destroyed = true;
    }

    public RecommendationAdapter(Context context, ArrayList<RecommendedAppModel> recommendedApps, com.parbat.b.a_2 adListener, com.ixterex.ads.AdLoader adLoader) {
        this.adLoader = adLoader;
        this.context = context;
        this.adListener = adListener;
        this.models = recommendedApps;

        this.downloadManager = new ZMDownloadManager(context, context.getContentResolver(), context.getPackageName());

        // The screen width less the card margin on both sides. For example, 1080 px with a 20 px
        // margin gives 1040.
        cardWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.lib_recommendation_card_view_margin) * 2;
        // Keeps a 16:9 cover ratio: 1040 / 16 * 9 = 585.
        cardHeight = (int) (cardWidth / 16f * 9f);

        try {
            imageLoader = ImageLoader.getInstance();

            // Cover placeholder for the loading, empty-URI and failure states. The icon options
            // below copy these settings and swap in the icon placeholder.
            coverOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.lib_recommendation_pic_ad)
                    .showImageOnFail(R.drawable.lib_recommendation_pic_ad)
                    .showImageOnLoading(R.drawable.lib_recommendation_pic_ad)
                    .build();
            iconOptions = new DisplayImageOptions.Builder().cloneFrom(coverOptions)
                    .showImageForEmptyUri(R.drawable.lib_recommendation_pic_icon)
                    .showImageOnFail(R.drawable.lib_recommendation_pic_icon)
                    .showImageOnLoading(R.drawable.lib_recommendation_pic_icon)
                    .build();

            // The ImageLoader is a process-wide singleton, so only the first adapter configures it
            // and later ones reuse that configuration.
            if (!imageLoader.isInited()) {
                initImageCache();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the image fields may stay null. getView
            // checks imageLoader before each image load.
            e.printStackTrace();
        }
    }

    /**
     * The LruDiscCache constructor can throw IOException, which initImageCache catches to retry
     * with another directory.
     */
    private void configureImageLoader(Context context, File cacheDir) throws IOException {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Priority is NORM_PRIORITY − 2 = 3. LIFO order loads the most recently requested images
        // first, which favours rows just scrolled into view.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCache(new LruDiscCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 *
                        1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }


    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. BaseAdapter's hasStableIds stays false, so the ids are not used
        // to track rows.
        return 0;
    }

    /**
     * Reuses convertView and its ViewHolder when given one. Because of that, every per-row
     * property (max lines, visibility, text, click listener, layout size) is set again on each
     * call, in every branch, so nothing left over from an earlier row shows through.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final RecommendedAppModel model = models.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.recommendation_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
            holder.briefView = (TextView) convertView.findViewById(R.id.txt_brief);
            holder.detailView = (TextView) convertView.findViewById(R.id.txt_detail);
            holder.coverView = (ImageView) convertView.findViewById(R.id.img_cover);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.img_download);
            holder.adImageView = (ImageView) convertView.findViewById(R.id.ad_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleView.setText(model.getTitle());
        holder.briefView.setText(model.getBrief());
        holder.detailView.setText(model.getDetail());
        // Ad rows cap the detail at 3 lines. Other rows must reset to unlimited, since a recycled
        // view keeps the cap.
        if (model.getAd() != null) {
            holder.detailView.setMaxLines(3);
        } else {
            holder.detailView.setMaxLines(Integer.MAX_VALUE);
        }
        // Visibility follows the model's own detail text, even where an AdData row replaces that
        // text further down.
        holder.detailView.setVisibility(TextUtils.isEmpty(model.getDetail()) ? View.GONE : View.VISIBLE);

        // There are three row kinds, checked in order: NativeAd, AdData, then a plain app row for
        // anything else, including a null ad.
        if (model.getAd() != null && model.getAd() instanceof NativeAd) {
            final NativeAd nativeAd = (NativeAd) model
                    .getAd();
            holder.downloadButton.setText(nativeAd.g());
            NativeAd.a_2 coverImage = nativeAd.c();
            int width = coverImage.b();
            int height = coverImage.c();

            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.width = cardWidth;
            // Scales the local height by cardWidth / width to keep the ad image's proportions. For
            // example, width 1200, height 628 and cardWidth 1040 give 544.
            params.height = (int) ((float) height * cardWidth / width);

            holder.coverView.setVisibility(View.VISIBLE);
            holder.adImageView.setVisibility(View.VISIBLE);
            nativeAd.a(holder.downloadButton);
            // Only the b callback sends an analytics event; the two a callbacks are empty.
            nativeAd.a(new com.facebook.ads.c_2() {
                @Override
                public void a(com.facebook.ads.a_2 ad) {

                }

                @Override
                public void a(com.facebook.ads.a_2 ad, com.facebook.ads.AdError adError) {

                }

                @Override
                public void b(com.facebook.ads.a_2 ad) {
                    MobclickAgent.onEvent(context, "RecommendationFacebookAdClick");
                }
            });
            nativeAd.a(new com.facebook.ads.f() {
                @Override
                public void a(com.facebook.ads.a_2 ad) {
                    MobclickAgent.onEvent(context, "RecommendationFacebookAdDisplay");
                }
            });
        } else if (model.getAd() != null && model.getAd() instanceof com.ixterex.ads.AdData) {
            // The ad's title, content and icon replace the model's, and the cover is hidden.
            final com.ixterex.ads.AdData adData = (com.ixterex.ads.AdData) model.getAd();
            holder.downloadButton.setText(R.string.lib_recommendation_download);
            holder.coverView.setVisibility(View.GONE);
            holder.titleView.setText(adData.getTitle());
            holder.detailView.setText(adData.getContent());
            holder.adImageView.setVisibility(View.VISIBLE);
            if (imageLoader != null) {
                imageLoader.displayImage(adData.getIconUrl(), holder.iconView, iconOptions);
            }
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adLoader.recordClick(adData);
                }
            });
        } else {
            // Plain rows always use the fixed 16:9 card size.
            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.width = cardWidth;
            params.height = cardHeight;
            // An invalid, empty or null cover URL hides the cover.
            holder.coverView.setVisibility(URLUtil.isValidUrl(model.getCoverUrl()) ? View.VISIBLE : View.GONE);
            holder.adImageView.setVisibility(View.GONE);
            int resId;
            // The label matches the first check in handleAppClick: an installed package gets
            // "open", so the click starts the app.
            if (DeviceInfo.isAppInstalled(context, model.getPackageName())) {
                resId = R.string.lib_recommendation_open;
            } else {
                resId = R.string.lib_recommendation_download;
            }
            holder.downloadButton.setText(resId);
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAppClick(model);
                }
            });
        }

        if (imageLoader != null) {
            // A row of the second ad kind keeps the ad's own icon, loaded above
            if (!(model.getAd() instanceof com.ixterex.ads.AdData)) {
                imageLoader.displayImage(model.getIconUrl(), holder.iconView, iconOptions);
            }
            // Runs for every row kind, including rows whose cover is hidden.
            imageLoader.displayImage(model.getCoverUrl(), holder.coverView, coverOptions);
        }

        // The progress bar marks only the row whose URL equals the in-flight pendingUrl.
        if (!TextUtils.isEmpty(pendingUrl) && pendingUrl.equals(model.getUrl())) {
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            holder.downloadProgress.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An installed package is started whatever the model's type. Otherwise the type string picks
     * the action, and unknown types open the link URL.
     */
    private void handleAppClick(RecommendedAppModel model) {
        if (DeviceInfo.isAppInstalled(context, model.getPackageName())) {
            Intent intent = DeviceInfo.getLaunchIntent(context, model.getPackageName());
            // NEW_TASK lets startActivity work when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        switch (model.getType()) {
            case "appstore_download":
                // Despite its name, launchApp starts no app: it adds a shortcut for the package
                // unless one of the store apps reports it as added.
                launchApp(model.getPackageName());
                break;
            case "direct_download":
                // The numeric id becomes a string to serve as the download's primary key.
                enqueueDownload(model.getTitle(), model.getUrl(), "" + model.getId());
                break;
            case "googleplay_download":
                // pendingUrl doubles as the single in-flight guard: while it is non-empty,
                // further store or ad clicks are ignored and the row whose URL matches it shows
                // the progress bar.
                if (TextUtils.isEmpty(pendingUrl)) {
                    // Set and refreshed before any resolution runs, so the matching row's progress
                    // bar shows at once.
                    pendingUrl = model.getUrl();
                    notifyDataSetChanged();
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field, not the model, when the task runs. With the guard
                            // above, the field still holds this model's URL.
                            final String url = UrlResolver.resolveUrl(pendingUrl);
                            if (!destroyed) {
                                // Hops back to the handler's thread after 300 ms. If resolution
                                // gives an empty result, the store opens with the unresolved URL.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!destroyed) {
                                            if (!TextUtils.isEmpty(url)) {
                                                AppUtils.openStore(context, url);
                                            } else {
                                                AppUtils.openStore(context, pendingUrl);
                                            }
                                            // Clearing the guard both hides the progress bar and
                                            // lets the next store or ad click through.
                                            pendingUrl = "";
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, 300);
                            }
                        }
                    });
                }
                break;
            case "link_open":
                AppUtils.openUrl(context, model.getLinkUrl());
                break;
            case "ads_click":
                // Checks for the store app's package before any ad work. If it is missing, a toast
                // shows and pendingUrl stays untouched.
                if (!DeviceInfo.isAppInstalled(context, "com.android.vending")) {
                    Toast.makeText(context, R.string.google_play_no_installed, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(pendingUrl) && !destroyed) {
                    Object ad = model.getAd();
                    // This ad kind is handed straight to the listener, without setting pendingUrl,
                    // so no progress bar shows.
                    if (ad instanceof com.parbat.e.a_2 && adListener != null) {
                        adListener.a(context, (com.parbat.e.a_2) ad);
                    } else if (ad instanceof com.pingstart.adsdk.a.a_2) {
                        // For this ad kind, the guard is set and the row refreshed before the SDK
                        // call. The callback or the catch below clears it.
                        pendingUrl = model.getUrl();
                        notifyDataSetChanged();
                        try {
                            ((com.pingstart.adsdk.a.a_2) ad).a(context, new com.pingstart.adsdk.a_2() {
                                @Override
                                public void a() {
                                    // If the adapter is destroyed first, the guard is left set and
                                    // no refresh is posted.
                                    if (!destroyed) {
                                        pendingUrl = "";
                                        // The refresh goes through the handler, so
                                        // notifyDataSetChanged runs on the handler's thread
                                        // whichever thread the SDK calls back on.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Throwable t) {
                            // A throw from the SDK call clears the guard, so later store and ad
                            // clicks are not blocked.
                            pendingUrl = "";
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
                break;
            default:
                AppUtils.openUrl(context, model.getLinkUrl());
                break;
        }
    }

    private void launchApp(String packageName) {
        // Iterates a copy of the shared static list, so changes to that list during the loop don't
        // affect it.
        ArrayList<StoreApp> storeApps = new ArrayList<StoreApp>(RecommendationListFragment.appStoreItems);
        StoreApp storeApp;
        for (int i = 0; i < storeApps.size(); i++) {
            storeApp = storeApps.get(i);
            // The first store app that reports the package as added stops the method, so no
            // shortcut is made.
            if (AppUtils.isAdded(context, packageName, storeApp.getPackageName()))
                return;
        }

        AppUtils.addShortcut(context, packageName);
    }

    private void enqueueDownload(String title, String url, String recommendId) {
        Uri srcUri = Uri.parse(url);
        // Shows in the system downloads UI, keyed by the recommendation id, and saves to the
        // public Downloads directory with subpath "/".
        ZMDownloadManager.Request request = new ZMDownloadManager.Request(srcUri);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        request.setPrimaryKey(recommendId);
        // mobile and wifi
        request.setAllowedNetworkTypes(ZMDownloadManager.NETWORK_MOBILE | ZMDownloadManager.NETWORK_WIFI);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/");
        request.setIsPostData(true);
        // Hands the request to the download manager built in the constructor.
        downloadManager.handleEnqueue(context, request);
    }

    /**
     * Caches the row's child views, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView titleView;
        TextView briefView;
        TextView detailView;
        ImageView coverView;
        ImageView iconView;
        ImageView adImageView;
        Button downloadButton;
        ProgressBar downloadProgress;
    }

    /**
     * Tries the primary cache directory first and retries once with the fallback directory on
     * IOException. A second failure leaves ImageLoader uninitialised, and the rows load no images.
     */
    private void initImageCache() {
        try {
            String cacheLoc = DirUtils.getCacheDir(context);
            // The primary directory sits under the app cache root from DirUtils.
            File cacheDir = new File(cacheLoc + File.separator + CacheNames.primaryCacheDir);
            configureImageLoader(context, cacheDir);
        } catch (IOException e) {
            Logger.warn("cache can't be initialized when instantiating UniversalImageLoader " +
                    "instance");
            String cacheLoc = DirUtils.getCacheDir(context);
            // The fallback uses the same cache root with a different subdirectory name.
            File cacheDir = new File(cacheLoc + File.separator + CacheNames.fallbackCacheDir);
            try {
                configureImageLoader(context, cacheDir);
            } catch (IOException eNested) {
                eNested.printStackTrace();
                imageLoader = null;
            }
        }
    }
}
