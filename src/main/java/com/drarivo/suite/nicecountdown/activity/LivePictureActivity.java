/*
 * Shows a grid of remote pictures the user can pick from, and returns the picked picture's image
 * URL as the activity result. initServices loads any stored pictures and the REST service.
 * initLayout builds the grid, a footer that shows progress, the end of the data or a network
 * error, and a banner ad sized to the screen width. initData requests page 1, which refreshes the
 * stored list only when the picture ids differ. After that, LoadMoreScrollListener appends later
 * pages of 30 as the user scrolls, and currentPage advances only after a successful response.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.adapter.ItemListAdapter;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.network.rest.RestAdapterFactory;
import com.drarivo.suite.nicecountdown.network.api.SuiteApiService;
import com.drarivo.suite.nicecountdown.model.Picture;
import com.drarivo.suite.nicecountdown.model.parser.PhotoJsonParser;
import com.drarivo.suite.nicecountdown.utils.LoadMoreScrollListener;
import com.drarivo.suite.nicecountdown.widget.gv.GridViewWithHeaderAndFooter;
import com.garvinex.suite.utils.log.Logger;
import com.garvinex.suite.utils.net.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LivePictureActivity extends LockGuardActivity implements UnifiedBannerADListener {

    public static final String TAG = LivePictureActivity.class.getSimpleName();

    private ImageButton backButton;

    private LayoutInflater layoutInflater;

    private GridViewWithHeaderAndFooter gridView;

    private PictureAdapter adapter;

    /**
     * Starts empty and is replaced in initServices by the stored list when one exists; initData
     * builds the adapter on it.
     */
    private List<Picture> pictures = new ArrayList<Picture>();

    private View footerView;

    private ProgressBar loadingProgress;

    private TextView loadingText;

    private SuiteApiService pictureApi;

    /**
     * Next page to request. It starts at 1 and rises only after a successful response, so a failed
     * page is asked for again on the next load-more.
     */
    private int currentPage = 1;


    ViewGroup bannerContainer;
    UnifiedBannerView banner;
    String bannerPosId;

    /**
     * Returns true when newPictures is null, or when it matches the current list in size and in
     * picId at every index, so null or unchanged data leaves the grid alone. Example: current [a,
     * b] and new [a, c] differ at index 1 and give false; lists of different sizes give false
     * without comparing any ids.
     */
    private boolean isSamePictures(List<Picture> newPictures){
        boolean isSame = false;
        if(newPictures == null){
            isSame = true;
        }else if(pictures.size() == newPictures.size()){
            isSame = true;
            for(int i=0;i<newPictures.size();i++){
                if(!pictures.get(i).picId.equals(newPictures.get(i).picId)){
                    isSame = false;
                    break;
                }
            }
        }
        return isSame;
    }

    private void loadPage(int page) {
        Logger.log(TAG, "page:" + currentPage);
        // Asks for 30 photos of the given page; the callback then uses currentPage to choose
        // between refreshing the first page and appending a later one.
        pictureApi.getPhotos(page, 30, new Callback<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject, Response response) {
                // The second argument tells the parser whether this response is the first page.
                List<Picture> pictureList = PhotoJsonParser.parsePhotos(getContext(), currentPage == 1, jsonObject);
                if (currentPage == 1) {
                    // With nothing stored, the first page is simply added; with a stored list, it
                    // replaces the items only when the ids differ, so an unchanged response causes
                    // no redraw.
                    if (pictures == null || pictures.isEmpty()) {
                        adapter.addItems(pictureList);
                    } else {
                        if(!isSamePictures(pictureList)){
                            Logger.log(TAG,"更新了");
                            adapter.setItems(pictureList);
                        }
                    }
                } else {
                    adapter.addItems(pictureList);
                    // An empty later page marks the end of the data: the spinner goes away and the
                    // footer shows the done message. Otherwise the footer is hidden until the next
                    // load-more shows it again.
                    if (pictureList.isEmpty()) {
                        loadingProgress.setVisibility(View.GONE);
                        loadingText.setText(getString(R.string.text_msg_done));
                    } else {
                        footerView.setVisibility(View.INVISIBLE);
                    }
                }
                // Advanced on every successful response, including an empty one.
                currentPage++;
            }

            @Override
            public void failure(RetrofitError error) {
                // The footer stops spinning and tells of the failed page
                loadingProgress.setVisibility(View.GONE);
                loadingText.setText(R.string.text_msg_net_error);
            }
        });
    }

    /**
     * Called by the scroll listener to fetch more; the footer is made visible first so its spinner
     * shows while the page loads.
     */
    LoadMoreScrollListener.OnLoadMoreListener loadMoreListener = new LoadMoreScrollListener.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            footerView.setVisibility(View.VISIBLE);
            loadPage(currentPage);
        }
    };

    /**
     * Destroys and removes any existing banner before building a new one, so this method leaves at
     * most one banner in the container. The new view is added with screen-width params and
     * returned for the caller to load.
     */
    private UnifiedBannerView createBanner(){
        if(banner != null){
            bannerContainer.removeView(banner);
            banner.destroy();
        }
        bannerPosId = "YOUR_BANNER_POS_ID";
        banner = new UnifiedBannerView(this, "YOUR_GDT_APP_ID", bannerPosId, this);
        banner.setRefresh(30);
        bannerContainer.addView(banner, getBannerLayoutParams());
        return banner;
    }

    // Full screen width, height keeps a 6.4:1 ratio
    private FrameLayout.LayoutParams getBannerLayoutParams(){
        // Example: a screen 1080 px wide gets a 1080 x 169 px banner, since 1080 / 6.4 = 168.75
        // rounds to 169.
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4f));
    }


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_live_pictue);
        backButton = findViewById(R.id.btn_back);
        TextView title = findViewById(R.id.txt_title);
        gridView = findViewById(R.id.grid_view);
        bannerContainer = findViewById(R.id.bannerContainer);

        // Uses layoutInflater, which initServices sets, so initServices must have run before this
        // method.
        footerView = layoutInflater.inflate(R.layout.footer_view, null);
        loadingProgress = footerView.findViewById(R.id.progressbar);
        loadingText = footerView.findViewById(R.id.load_txt);
        gridView.addFooterView(footerView);


        title.setText(getString(R.string.title_net_picture));

        // The ad is requested as soon as its container exists.
        createBanner().loadAD();

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new PictureAdapter(this, pictures);
        gridView.setAdapter(adapter);

        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener(loadMoreListener);
        gridView.setOnScrollListener(scrollListener);

        // When offline, no request is made and the footer shows the network error instead of
        // spinning.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            loadingProgress.setVisibility(View.GONE);
            loadingText.setText(R.string.text_msg_net_error);
        } else {
            // Stored pictures are already on screen, so the footer is hidden while page 1
            // refreshes them.
            if(pictures != null && !pictures.isEmpty()) {
                footerView.setVisibility(View.GONE);
            }
            loadPage(currentPage);
        }
    }

    @Override
    protected void initServices() {
        layoutInflater = LayoutInflater.from(this);
        pictureApi = RestAdapterFactory.createDayAdapter(this).create(SuiteApiService.class);
        // The empty list is kept when nothing is stored, so pictures is not null after this.
        List<Picture> recentPictures = EventDefaults.loadPictures();
        if(recentPictures != null){
            pictures = recentPictures;
        }
    }

    @Override
    protected void bindListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Logs an analytics event on every tap, then returns the tapped picture's URL
                // under the "picture" extra with RESULT_OK and closes the screen.
                MobclickAgent.onEvent(getActivity(), "SelectPicFromNet");
                if (adapter.getItem(position) != null) {
                    Picture picture = (Picture) adapter.getItem(position);
                    Intent i = new Intent();
                    i.putExtra("picture", picture.imageUrl);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with the same slide-down transition that onBackPressed uses for the
                // system back key.
                finish();
                overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    public class PictureAdapter extends ItemListAdapter<Picture> {

        private ImageLoader imageLoader = ImageLoader.getInstance();

        public PictureAdapter(Context context, List<Picture> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId() {
            return R.layout.adapter_image;
        }

        @Override
        public View bindView(final int position, View convertView, final ViewHolder holder) {
            Picture picture = (Picture) getItem(position);

            ImageView imageView = (ImageView) holder.findView(R.id.item_image);
            // Clears the old bitmap so a recycled cell does not show the previous picture while
            // the new one loads.
            imageView.setImageBitmap(null);
            int width = screenWidth / 2;
            int height = screenHeight / 2;

            // The URL asks the image server for an auto-oriented thumbnail at half the screen size
            // and quality 80; on a 1080 x 1920 screen that is thumbnail/540x960.
            imageLoader.displayImage(picture.imageUrl + "?imageMogr/v2/auto-orient/thumbnail/" + width + "x" + height + "/quality/80", imageView);
            // Each cell is half the grid's height, so two rows fill the visible grid.
            int viewHeight = gridView.getHeight() / 2;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            convertView.setLayoutParams(lp);

            return convertView;
        }

    }



    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (banner != null) {
            // Recomputes the banner size from the new screen width, for example after a rotation.
            banner.setLayoutParams(getBannerLayoutParams());
        }
    }

    /**
     * None of the ad callbacks, including onNoAD, take any action.
     */
    @Override
    public void onADReceive() {

    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADClosed() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onADOpenOverlay() {

    }

    @Override
    public void onADCloseOverlay() {

    }

    @Override
    public void onNoAD(AdError adError) {
    }


}
