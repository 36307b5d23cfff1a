/*
 * Runs the countdown list screen: a drag-sortable list of events, a birthday header that counts
 * years, months, weeks and days since a stored birth date, an empty-state box and a one-time guide
 * overlay. initLayout builds the views and fills the header. initServices pulls the online config,
 * notifies both home-screen widget providers and requests two promotions. bindListeners wires the
 * buttons and the list gestures. The days list and the swipe flags are shared state: a Size event
 * from the EventBus reloads days from storage, switches the empty view and pushes the list into
 * the adapter, while a right fling briefly blocks item taps from opening the pager. The splash
 * promotion's image is written to, or removed from, a fixed file on external storage on a
 * background thread.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.garvinex.library.dslv.DragSortListView;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.adapter.DaysListAdapter;
import com.drarivo.suite.nicecountdown.bus.event.Size;
import com.drarivo.suite.nicecountdown.helper.AdPrefs;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.network.rest.RestAdapterFactory;
import com.drarivo.suite.nicecountdown.network.api.SuiteApiService;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.model.AdModel;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetBigProvider;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetSmallProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

import np.DevToolsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ZUIDaysActivity extends LockGuardActivity {

    public final static String TAG = ZUIDaysActivity.class.getSimpleName();

    private RelativeLayout layoutDays;
    private RelativeLayout guideLayout;

    private LinearLayout emptyBox;
    private ImageButton settingButton;
    private ImageButton addEventButton;
    private Button addButton;
    private DragSortListView listView;
    private View birthdayHeaderView, emptyFooterView;
    private DaysListAdapter adapter;
    private List<CountDownItem> days;
    /**
     * Set for 300 ms after a left fling tries to open the pager at the first item.
     */
    private boolean isSwipingLeft = false;
    private AdModel adModel;
    private ImageView splashImage;

    /**
     * Text views inside the birthday header view, filled by refreshBirthdayCountdown.
     */
    private TextView yearsText, monthsText, weeksText, daysText;
    private RelativeLayout birthdayLayout;
    /**
     * Birth date parts with a 1-based month, so 1 is January; refreshBirthdayCountdown fills them
     * from the stored string or from today's date.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    private ImageLoader imageLoader;
    /**
     * The birthday header sits at list position 0, so position - 1 turns a tap into the adapter's
     * index: a tap on the first countdown, at position 1, opens the pager at 0. Taps are ignored
     * while isSwipingRight is set, so a right fling does not also open the pager.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isSwipingRight) {
                openDaysPager(position - 1);
            }
        }
    };

    /**
     * With splash true, writes the bitmap as a quality-100 JPEG to days_splash/splash.jpg under
     * external storage, creating the folder if needed. With splash false, deletes that file if it
     * exists and never touches the bitmap, which is why callers pass null in that case. Both
     * branches run on a new thread so the file work stays off the caller's thread, and write
     * errors are only printed.
     */
    private void saveSplashImage(final Bitmap bitmap,final boolean splash) {
        if (splash) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File splashDir = new File(Environment.getExternalStorageDirectory(),"days_splash");
                    if (!splashDir.exists()) {
                        splashDir.mkdir();
                    }
                    File splashFile = new File(splashDir,"splash.jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(splashFile);
                        // Closed on every path, so a failed write releases the file too
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File splashDir = new File(Environment.getExternalStorageDirectory(),"days_splash");
                    File splashFile = new File(splashDir,"splash.jpg");
                    // The delete runs only when both the folder and the file exist; nothing is
                    // reported either way.
                    if (splashDir.exists()&&splashFile.exists()){
                        splashFile.delete();
                    }
                }
            }).start();
        }
    }

    /**
     * Raised by a right fling and cleared 300 ms later. While it is set, item taps and
     * openDaysPager do nothing.
     */
    private boolean isSwipingRight = false;

    /**
     * Opens the pager screen at the given adapter index, passed as the POSITION extra, with a
     * right-in slide. The guard repeats the check in itemClickListener because the left-fling path
     * calls this method directly.
     */
    private void openDaysPager(int position) {
        if (!isSwipingRight) {
            Intent intent = new Intent(this, ZUIDaysPagerActivity.class);
            intent.putExtra("POSITION", position);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
        }
    }

    /**
     * Records the GoSetting analytics event before opening settings with an upward slide.
     */
    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(getActivity(), "GoSetting");

            Intent intent = new Intent(getActivity(), SettingActivity.class);
            getActivity().startActivity(intent);

            getActivity().overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
        }
    };

    /**
     * Opens the birthday screen with the brithday_edit extra set to true and a left slide.
     */
    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("brithday_edit", true);
            intent.setClass(getContext(), BrithdayActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    };

    /**
     * On press, the button grows to 120% in 150 ms. On release, it goes from 120% through 80% back
     * to 100% in 200 ms with overshoot. Returning false leaves the touch unconsumed, so the view's
     * click listener still fires.
     */
    private View.OnTouchListener addTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // All four holders are built on every touch event, but only down and up start an
            // animation; move events do nothing.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);

            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);

            PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, .8f, 1f);

            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, .8f, 1f);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
                objectAnimator.setInterpolator(new OvershootInterpolator(.8f));
                objectAnimator.setDuration(150);
                objectAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhX2, pvhY2);
                objectAnimator.setInterpolator(new OvershootInterpolator());
                objectAnimator.setDuration(200);
                objectAnimator.start();
            }

            return false;
        }
    };

    /**
     * Waits 400 ms before opening the add screen, by which time the 200 ms release animation from
     * addTouchListener has ended. The empty-state add button shares this listener.
     */
    private View.OnClickListener addEventClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(getActivity(), "AddEvent");
                    Intent intent = new Intent(getActivity(), AddEventActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_up_move_in, R.anim.activity_up_move_out);
                }
            }, 400);
        }
    };

    private View.OnClickListener adsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AdsActivity.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
        }
    };
    /**
     * A fling counts only if it is not the main fling, both events are present, vertical drift is
     * at most 200 and horizontal travel exceeds 100 at a speed above 150. Example: a fling from
     * x=400 to x=250 at velocity -600 is a left fling (150 > 100) and opens the pager at index 0
     * when days has items. Ending at x=550 instead makes it a right fling.
     */
    private DragSortListView.OnFlingListener flingListener = new DragSortListView.OnFlingListener() {
        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, boolean isMainFling) {
            // Any exception while reading the events is printed and the fling is dropped.
            try {
                if (isMainFling) {
                    return;
                }
                if (e1 == null || e2 == null) {
                    return;
                }
                if (Math.abs(e1.getY() - e2.getY()) > 200) {
                    return;
                }
                if (((e1.getX() - e2.getX()) > 100) && (Math.abs(velocityX) > 150)) {
                    if (days != null && !days.isEmpty()) {
                        isSwipingLeft = true;
                        openDaysPager(0);
                    }
                    // Cleared even when days is empty and no pager opened, so the flag never stays
                    // set.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSwipingLeft = false;
                        }
                    }, 300);
                } else if (((e2.getX() - e1.getX()) > 100) && (Math.abs(velocityX) > 150)) {
                    // A right fling opens nothing; it only blocks item taps and pager opens for
                    // the next 300 ms.
                    isSwipingRight = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isSwipingRight = false;
                        }
                    }, 300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reloads days from storage as countdown items, then sends one broadcast to each widget
     * provider. Because it reassigns days, a refreshEmptyView or reloadDays call made afterwards
     * sees the fresh list.
     */
    private void updateWidgets() {
        days = EventDefaults.toCountdownItems(EventDefaults.loadAllEvents());
        // The action is the package name plus a suffix, and the explicit component limits delivery
        // to that one provider.
        Intent updateIntent = new Intent(getPackageName() + "_appwidget_days_action");
        updateIntent.setComponent(new ComponentName(getContext(), DaysWidgetSmallProvider.class));
        getContext().sendBroadcast(updateIntent);

        Intent updateBigIntent = new Intent(getPackageName() + "_big_appwidget_days_action");
        updateBigIntent.setComponent(new ComponentName(getContext(), DaysWidgetBigProvider.class));
        getContext().sendBroadcast(updateBigIntent);
    }

    /**
     * Reads the brithday preference as year-month-day, for example 1990-5-20. If the value is
     * empty or does not parse, it uses today's date in GMT+8 instead. It then fills the four
     * header texts and sets the header's click listener.
     */
    private void refreshBirthdayCountdown() {
        birthdayLayout.setOnClickListener(birthdayClickListener);
        final PrefsManager prefsManager = PrefsManager.getInstance(getContext());
        // An unset birthday treats the birth date as today.
        if ("".equals(prefsManager.getString("brithday", ""))) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

            birthYear = currentDate.get(Calendar.YEAR);
            birthMonth = currentDate.get(Calendar.MONTH) + 1;
            birthDay = currentDate.get(Calendar.DAY_OF_MONTH);
        } else {
            String birthdayString = prefsManager.getString("brithday", "");
            // A value with too few parts throws an index exception, and a non-number throws a
            // NumberFormatException; both fall to the catch below.
            String[] birthdayParts = birthdayString.split("-");
            try {
                birthYear = Integer.parseInt(birthdayParts[0]);
                birthMonth = Integer.parseInt(birthdayParts[1]);
                birthDay = Integer.parseInt(birthdayParts[2]);
            } catch (Exception ex) {
                Calendar currentDate = Calendar.getInstance();
                currentDate.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

                birthYear = currentDate.get(Calendar.YEAR);
                birthMonth = currentDate.get(Calendar.MONTH) + 1;
                birthDay = currentDate.get(Calendar.DAY_OF_MONTH);
            }
        }

        final Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        final Calendar birthCal = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1. Because set only changes the date fields,
        // birthCal keeps the current time of day.
        birthCal.set(birthYear, (birthMonth - 1), birthDay);

        final int currentYear = currentCal.get(Calendar.YEAR);
        final int currentMonth = currentCal.get(Calendar.MONTH) + 1;
        currentCal.get(Calendar.WEEK_OF_YEAR);
        // Milliseconds from the birth moment to now, positive when the birth date is in the past.
        final BigDecimal millisBetween = new BigDecimal(currentCal.getTimeInMillis())
                .subtract(new BigDecimal(birthCal.getTimeInMillis()));
        // Rounding up counts any partial day as a whole one: 1.2 days gives 2, and a tiny
        // negative difference gives -1, which the next check clamps.
        long daysBetween = millisBetween.divide(new BigDecimal(1000 * 60 * 60 * 24), 0, BigDecimal.ROUND_UP).longValue();
        // A birth date later than now also ends here and shows 0 days.
        if (daysBetween < 0) {
            daysBetween = 0;
        }
        // This branch handles a birthday already reached this year: the birth month is earlier
        // than the current month, or it is the same month and the birth day is not after today.
        // Example: born 1990-05-20, today 2024-07-10, gives 34 years and 34*12 + (7-5-1) = 409
        // months, since the 10th comes before the 20th.
        if (birthMonth <= (currentCal.get(Calendar.MONTH) + 1) && !(birthMonth == currentMonth && birthDay > currentCal.get(Calendar.DATE))) {
            yearsText.setText(String.format(getString(R.string.year_unit), currentCal.get(Calendar.YEAR) - birthYear));
            int monthsBetween = currentYear - birthYear;
            monthsBetween *= 12;
            if (currentCal.get(Calendar.DATE) >= birthDay) {
                monthsBetween += (currentMonth - birthMonth);
            } else {
                monthsBetween += (currentMonth - birthMonth - 1);
            }
            // Only whole weeks are counted: 100 days gives 14.
            int weeksBetween = (int) (daysBetween / 7);
            weeksText.setText(String.format(getString(R.string.week_unit), weeksBetween));
            monthsText.setText(String.format(getString(R.string.month_unit), monthsBetween));
            daysText.setText(String.format(getString(R.string.day_unit), daysBetween));
        } else {
            yearsText.setText(String.format(getString(R.string.year_unit), currentYear - birthYear - 1));
            int monthsBetween = (currentYear - birthYear - 1) * 12;
            if (currentCal.get(Calendar.DATE) >= birthDay) {
                monthsBetween += (12 - birthMonth + currentMonth);
            } else {
                monthsBetween += (12 - birthMonth + currentMonth - 1);
            }
            int weeksBetween = (int) (daysBetween / 7);
            monthsText.setText(String.format(getString(R.string.month_unit), monthsBetween));
            weeksText.setText(String.format(getString(R.string.week_unit), weeksBetween));
            daysText.setText(String.format(getString(R.string.day_unit), daysBetween));
        }
    }

    /**
     * The GUIDE_FOR_DRAG_LIST preference defaults to true, so the guide shows until it is tapped
     * once. The tap hides it and stores false, so later calls keep it hidden.
     */
    private void updateGuide() {
        final PrefsManager prefsManager = PrefsManager.getInstance(getActivity());
        boolean isShow = prefsManager.getBoolean("GUIDE_FOR_DRAG_LIST", Boolean.TRUE);
        if (isShow) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideLayout.setVisibility(View.GONE);
                    prefsManager.putBoolean("GUIDE_FOR_DRAG_LIST", false);
                }
            });
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only a loaded but empty list shows the empty box; a null days shows the list layout. Returns
     * true when the empty box is showing.
     */
    private boolean refreshEmptyView() {
        boolean showEmpty = false;
        if (days != null && days.isEmpty()) {
            layoutDays.setVisibility(View.GONE);
            emptyBox.setVisibility(View.VISIBLE);
            showEmpty = true;
        } else {
            layoutDays.setVisibility(View.VISIBLE);
            emptyBox.setVisibility(View.GONE);
        }
        return showEmpty;
    }

    /**
     * Pushes the current days list, as last loaded by updateWidgets, into the adapter.
     */
    private void reloadDays() {
        adapter.setItems(days);
    }

    /**
     * Requests promotions for the days_home key. When the apps array is non-empty, it picks one at
     * random, keeps it in adModel and passes it on as the ad_model extra. A null body, an empty
     * list or a failed request does nothing.
     */
    private void loadHomeAd()
    {
            String adKey = "days_home";
            String adCategory = "countdown";

            RestAdapterFactory.createSiteAdapter(this).create(SuiteApiService.class)
                    .getPromotion(adKey, adCategory, new retrofit.Callback<JSONObject>() {
                        @Override
                        public void success(JSONObject jsonObject, Response response) {
                            if (jsonObject != null) {
                                JSONArray jsonArray = jsonObject.optJSONArray("apps");
                                List<AdModel> models = AdModel.parseList(jsonArray);
                                if (models.size() != 0) {
                                    Random rand = new Random();
                                    // nextInt(size) returns 0 to size-1; with 3 models that is 0,
                                    // 1 or 2. The size check above avoids nextInt(0), which
                                    // throws.
                                    int index = rand.nextInt(models.size());
                                    adModel = models.get(index);
                                    // The picked home promotion is shown in its dialog screen.
                                    Intent intent = new Intent(getActivity(), AddToWxDialogActivity.class);
                                    intent.putExtra("ad_model", adModel);
                                    startActivity(intent);
                                }
                            }
                        }
                        @Override
                        public void failure(RetrofitError error) {
                        }
                    });
    }

    /**
     * Requests promotions for the app_open key. With none, it stores an empty ad type and deletes
     * the splash file. Otherwise it picks one at random, stores its fields in AdPrefs according to
     * its type, then downloads its image and saves it as the splash file.
     */
    private void  loadSplashAd(){
        String adKey = "app_open";
        String adCategory = "countdown";

        RestAdapterFactory.createSiteAdapter(this).create(SuiteApiService.class)
                .getPromotion(adKey, adCategory, new retrofit.Callback<JSONObject>() {
                    @Override
                    public void success(JSONObject jsonObject, Response response) {
                        if (jsonObject != null) {
                            JSONArray jsonArray = jsonObject.optJSONArray("apps");
                            List<AdModel> models = AdModel.parseList(jsonArray);
                            if (models.size() == 0) {
                                AdPrefs.setAdType("",getContext());
                                saveSplashImage(null,false);
                            } else {
                                Random rand = new Random();
                                int index = rand.nextInt(models.size());
                                AdModel adModel = models.get(index);
                                // The type string maps to a flag first: app gives 2, web 0 and
                                // wechat 1. Any other type leaves -1, which matches no case, so
                                // nothing goes into AdPrefs, although the image is still
                                // downloaded and saved.
                                int flag = -1;
                                switch (adModel.getType()) {
                                    case "app":
                                    {
                                        flag = 2;
                                        break;
                                    }
                                    case "web": {
                                        flag = 0;
                                        break;
                                    }
                                    case "wechat": {
                                        flag = 1;
                                        break;
                                    }
                                }
                                switch (flag){
                                    case 0:
                                    {
                                        // A web promotion stores only its type and splash link.
                                        AdPrefs.setAdType(adModel.getType(),getContext());
                                        AdPrefs.setAdSplashLink(adModel.getSplashLink(),getContext());
                                        break;
                                    }
                                    // A wechat promotion stores its type and getWxId value.
                                    case 1:{
                                        AdPrefs.setAdType(adModel.getType(),getContext());
                                        AdPrefs.setAdWxId(adModel.getWxId(),getContext());
                                        break;
                                    }
                                    // An app promotion stores the full set: package, download
                                    // priority, splash link, download URL and title, and
                                    // getGdtSplash. That last value is also written by
                                    // onlineConfigListener, and whichever write runs later wins.
                                    case 2:{
                                        AdPrefs.setAdType(adModel.getType(),getContext());
                                        AdPrefs.setPackageName(adModel.getPackageName(),getContext());
                                        AdPrefs.setDownloadPriority(adModel.getDownloadPriority(),getContext());
                                        AdPrefs.setAdSplashLink(adModel.getSplashLink(),getContext());
                                        AdPrefs.setDownloadUrl(adModel.getDownloadUrl(),getContext());
                                        AdPrefs.setDownloadAppTitle(adModel.getDownloadAppTitle(),getContext());
                                        AdPrefs.setAdGdtSplash(adModel.getGdtSplash(),getContext());
                                        break;
                                    }
                                }
                                // The listener acts only on success, handing the bitmap to
                                // saveSplashImage. Failure and cancel are ignored, so any older
                                // splash file stays in place.
                                imageLoader = ImageLoader.getInstance();
                                imageLoader.loadImage(adModel.getImageUrl(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                                        saveSplashImage(loadedImage, true);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }

                                });
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    /**
     * The header and footer are added before setAdapter, which older ListView versions require.
     * Both are added as not selectable, so taps on them never reach itemClickListener; the
     * header's own birthdayLayout listener handles its taps.
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_days_list);

        emptyBox = (LinearLayout) findViewById(R.id.box_empty_days);
        addButton = (Button) findViewById(R.id.add_my_count_down);
        settingButton = (ImageButton) findViewById(R.id.btn_setting);
        addEventButton = (ImageButton) findViewById(R.id.add_event_btn);
        layoutDays = (RelativeLayout) findViewById(R.id.layout_days);
        guideLayout = (RelativeLayout) findViewById(R.id.guide);
        listView = (DragSortListView) findViewById(android.R.id.list);
        birthdayHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.brithday_layout, null);
        emptyFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_layout, null);
        // The adapter starts with an empty list and gets days from the delayed reloadDays below.
        adapter = new DaysListAdapter(getActivity(), new ArrayList<CountDownItem>());

        yearsText = (TextView) birthdayHeaderView.findViewById(R.id.born_years_tv);
        monthsText = (TextView) birthdayHeaderView.findViewById(R.id.born_months_tv);
        weeksText = (TextView) birthdayHeaderView.findViewById(R.id.born_weeks_tv);
        daysText = (TextView) birthdayHeaderView.findViewById(R.id.born_days_tv);

        birthdayLayout = (RelativeLayout) birthdayHeaderView.findViewById(R.id.brithday_layout);
        // The header takes list position 0, which is why itemClickListener subtracts one.
        listView.addHeaderView(birthdayHeaderView, null, false);
        listView.addFooterView(emptyFooterView, null, false);
        refreshBirthdayCountdown();
        listView.setAdapter(adapter);

        // Runs 100 ms later and uses whatever days holds at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadDays();
            }
        }, 100);
        refreshEmptyView();
        updateGuide();

        // The screen metrics are only written to the log.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        float densityDPI = displayMetrics.densityDpi;
        Log.i("screen","width="+width);
        Log.i("screen","height="+height);
        Log.i("screen","density="+density);
        Log.i("screen","densityDPI="+densityDPI);


    }

    /**
     * Sets the config listener before requesting the update, so the callback is in place when data
     * arrives. It then refreshes widgets, which also loads days, and starts both promotion
     * requests; these are independent, so either may finish first.
     */
    @Override
    protected void initServices() {
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        updateWidgets();

        loadHomeAd();
        loadSplashAd();
    }

    /**
     * Both add buttons share one click listener, but only the top button gets the bounce touch
     * animation.
     */
    @Override
    protected void bindListeners() {
        settingButton.setOnClickListener(settingClickListener);
        findViewById(R.id.btn_ads).setOnClickListener(adsClickListener);
        addEventButton.setOnClickListener(addEventClickListener);
        addEventButton.setOnTouchListener(addTouchListener);
        addButton.setOnClickListener(addEventClickListener);
        // Drag-and-drop reordering is handled by the adapter's own listener.
        listView.setDragSortListener(adapter.dragListener);
        listView.setDragListOnFlingListener(flingListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Reads is_show_splash_ad from the full cached config rather than from data; data only decides
     * whether anything is stored. A missing key prints the exception and stores false.
     */
    private UmengOnlineConfigureListener onlineConfigListener = new UmengOnlineConfigureListener() {
        @Override
        public void onDataReceived(JSONObject data) {
            JSONObject json = OnlineConfigAgent.getInstance().getConfigParamsJson(ZUIDaysActivity.this);
            boolean showSplashAd = false;
            if (data != null) {
                try {
                    showSplashAd = json.getBoolean("is_show_splash_ad");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               AdPrefs.setAdGdtSplash(showSplashAd,ZUIDaysActivity.this);
            }
        }
    };

    /**
     * Registers with the default EventBus so onEvent(Size) receives posts; onDestroy unregisters
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DevToolsHelper.show();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        OnlineConfigAgent.getInstance().removeOnlineConfigListener();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on each Size post. It reloads days and notifies the widgets, switches between the empty
     * box and the list, then pushes days into the adapter at once when the list is empty, or after
     * 300 ms otherwise.
     */
    public void onEvent(Size event) {
        updateWidgets();
        boolean showEmpty = refreshEmptyView();
        if (showEmpty) {
            reloadDays();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadDays();
                }
            }, 300);
        }
    }

    /**
     * Recomputes the birthday header when the activity receives a new intent, so a birthday
     * changed since the last fill is shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshBirthdayCountdown();
    }
}
