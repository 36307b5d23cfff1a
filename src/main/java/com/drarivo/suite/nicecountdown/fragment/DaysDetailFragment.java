/*
 * Shows one countdown on a single pager page: its title, date and background image, plus a
 * vertical pager that breaks the time left or passed into days, months-and-days, and
 * years-months-days. newInstance stores the model and position in the arguments. initData reads
 * them back in onCreate, and createContentView calls refreshDays, which computes three
 * dash-separated diff strings and installs a fresh DiffPagerAdapter. Between onCreate and
 * onDestroy the fragment listens on EventBus: a ModelEvent with its own position swaps the model
 * and refreshes, and a RefreshEvent resets the overlay. A single tap on the pager fades the
 * overlay in or out and posts a ScrollEvent.
 */
package com.drarivo.suite.nicecountdown.fragment;

import de.greenrobot.event.EventBus;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.bus.event.ModelEvent;
import com.drarivo.suite.nicecountdown.bus.event.RefreshEvent;
import com.drarivo.suite.nicecountdown.bus.event.ScrollEvent;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.ViewAnimator;
import com.drarivo.suite.nicecountdown.widget.accelerometer.AccelerometerImageView;
import com.drarivo.suite.nicecountdown.widget.pager.VerticalViewPager;
import com.drarivo.suite.nicecountdown.widget.pager.ViewPagerAdapter;

public class DaysDetailFragment extends BaseFragment {

    private TextView dateText;
    private TextView titleText;
    private TextView backButton;

    /**
     * Taken from the arguments; it is matched against ModelEvent.position and set as the root
     * view's tag on every resume.
     */
    private int position;
    private CountDown model;

    private ProgressBar progressBar;
    private AccelerometerImageView imageView;
    private RelativeLayout container;

    private VerticalViewPager verticalPager;
    private DiffPagerAdapter adapter;

    /**
     * Results of DateUtils.getDateDiffText for the formats yyyy-MM-dd, MM-dd and dd. They are
     * split on "-" and each field is parsed as an int, so a field that is not an integer throws
     * NumberFormatException in getDiffLevel or instantiateItem.
     */
    private String diffYmd;
    private String diffMd;
    private String diffD;

    /**
     * Set to true when a fade animation starts and to false when it ends; taps that arrive while
     * it is true are ignored.
     */
    private boolean animating = false;

    private GestureDetector gestureDetector;

    /**
     * Shows the spinner when a load starts and hides it on completion, failure or cancellation, so
     * it never stays visible after a load settles.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            progressBar.setVisibility(View.VISIBLE);
        }
    };

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions assetsOptions;

    /**
     * The model goes into the arguments through putSerializable, so CountDown has to be
     * Serializable, and the arguments survive recreation of the fragment.
     */
    public static DaysDetailFragment newInstance(CountDown countDown, int position) {
        DaysDetailFragment fragment = new DaysDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("COUNT_DOWN_MODEL", countDown);
        args.putInt("POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Number of pager pages, based on the first field of each diff string. For example, diffYmd
     * "0-2-5" with diffMd "2-5" has zero years and two months, so the result is 2; "1-0-3" gives
     * 3; "0-0-7" with "0-7" gives 1.
     */
    private int getDiffLevel() {
        int level = Integer.parseInt(diffMd.split("-")[0]) > 0 ? 2 : 1;
        return Integer.parseInt(diffYmd.split("-")[0]) > 0 ? 3 : level;
    }

    /**
     * Does nothing until createContentView has assigned imageView.
     */
    public void setTilt(float tilt) {
        if (imageView != null)
            imageView.onAccelerometerChanged(tilt);
    }

    protected void loadImage(String path, AccelerometerImageView imageView) {
        if (path.startsWith("http://")) {
            imageLoader.displayImage(path, imageView, displayOptions, loadingListener);
        } else if (path.startsWith("file://")) {
            imageLoader.displayImage(path, imageView, displayOptions, loadingListener);
        } else if (path.startsWith("assets://")) {
            imageLoader.displayImage(path, imageView, assetsOptions, loadingListener);
        } else {
            imageLoader.displayImage(path, imageView, displayOptions, loadingListener);
        }
    }

    public void setInfoVisible(boolean visible) {
        if (imageView != null) {
        }
    }

    @Override
    protected void initViews(View contentView) {
        // The detector only observes touches on the pager to spot single taps.
        gestureDetector = new GestureDetector(new TapListener());
        verticalPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the pager still receives it and
                // swiping keeps working.
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        // The views are looked up here rather than in initViews because refreshDays below needs
        // them, and BaseFragment calls initViews only after this method returns.
        View contentView = inflater.inflate(R.layout.fragment_days_detail, container,
                false);

        imageView = (AccelerometerImageView) contentView.findViewById(R.id.image_days);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
        this.container = (RelativeLayout) contentView.findViewById(R.id.layout_container);
        backButton = (TextView) contentView.findViewById(R.id.btn_header_back);
        dateText = (TextView) contentView.findViewById(R.id.txt_date);
        titleText = (TextView) contentView.findViewById(R.id.txt_title);
        verticalPager = (VerticalViewPager) contentView.findViewById(R.id.vertical_pager);

        // model is already set, because BaseFragment.onCreate calls initData before onCreateView
        // runs.
        refreshDays();
        return contentView;
    }

    /**
     * Does nothing until the view has been created.
     */
    public void setScrollingEnabled(boolean enabled) {
        if (imageView != null)
            imageView.setScrollingEnable(enabled);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        model = (CountDown) getArguments().getSerializable("COUNT_DOWN_MODEL");
        position = getArguments().getInt("POSITION");
        imageLoader = ImageLoader.getInstance();
        // Assets are already on the device, so only memory caching is used for them; other images
        // are also cached on disk.
        assetsOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initData, so model and position are set before any bus
        // event can arrive.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(RefreshEvent event) {
        ViewAnimator.reset(container);
    }

    public void onEvent(ModelEvent event) {
        // Each page listens on the same bus, so only the fragment whose position matches takes the
        // new model; the others ignore the event.
        if (position == event.position) {
            model = event.model;
            refreshDays();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is non-null here because onCreateView always returns the inflated view.
        getView().setTag(position);
    }

    /**
     * Fades the overlay in over 300 ms and posts ScrollEvent(true) when the animation starts.
     */
    public void animateIn() {
        ViewAnimator.animateIn(container, 300L, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                EventBus.getDefault().post(new ScrollEvent(true));
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    /**
     * Fades the overlay out over 300 ms and posts ScrollEvent(false) when the animation starts.
     */
    public void animateOut() {
        ViewAnimator.animateOut(container, 300L, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                EventBus.getDefault().post(new ScrollEvent(false));
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    /**
     * onSingleTapConfirmed fires only once the double-tap timeout has passed without a second tap.
     */
    class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!animating) {
                // Exact float comparison: only a fully opaque container calls animateOut (fades
                // the overlay away). Any other alpha calls animateIn.
                if (container.getAlpha() == 1) {
                    animateOut();
                } else {
                    animateIn();
                }
            }
            // Returning false leaves the tap unconsumed.
            return false;
        }
    }

    /**
     * A countdown with both repeatType 1 and dateType 1 is measured against the next anniversary
     * of normalDate; every other combination is measured against normalDate itself. All three diff
     * formats use the same target date, so the pages agree with each other.
     */
    public void refreshDays() {
        if (model.repeatType == 1
                && model.dateType == 1) {
            diffYmd = DateUtils.getDateDiffText(
                    CountdownDates.getNextAnniversary(model.normalDate), model.repeatType,
                    "yyyy-MM-dd");
            diffMd = DateUtils.getDateDiffText(
                    CountdownDates.getNextAnniversary(model.normalDate), model.repeatType, "MM-dd");
            diffD = DateUtils.getDateDiffText(
                    CountdownDates.getNextAnniversary(model.normalDate), model.repeatType, "dd");
        } else {
            diffYmd = DateUtils.getDateDiffText(model.normalDate, model.repeatType, "yyyy-MM-dd");
            diffMd = DateUtils.getDateDiffText(model.normalDate, model.repeatType, "MM-dd");
            diffD = DateUtils.getDateDiffText(model.normalDate, model.repeatType, "dd");
        }

        // A new adapter is built on every refresh so that getCount picks up the page count implied
        // by the new diffs.
        adapter = new DiffPagerAdapter();
        verticalPager.setAdapter(adapter);

        // Any dateType other than 0 shows chinaDate.
        if (model.dateType == 0) {
            dateText.setText(model.normalDate);
        } else {
            dateText.setText(model.chinaDate);
        }

        titleText.setText(model.title);
        setInfoVisible(true);
        // The load is posted to the view's message queue, so it starts after the current UI pass
        // rather than in the middle of it.
        imageView.post(new Runnable() {

            @Override
            public void run() {
                loadImage(model.imagePath, imageView);
            }
        });
    }

    /**
     * Page 0 shows days only, page 1 shows months and days, and page 2 shows years, months and
     * days. Each number is paired with a singular or plural label.
     */
    public class DiffPagerAdapter extends ViewPagerAdapter {

        /**
         * Indexed by the field's place within a page, so the first field is the largest.
         * TextView.setTextSize(float) reads these values as sp.
         */
        private int[] textSizes = new int[]{104, 66, 50};
        private int[] subTextSizes = new int[]{50, 40, 30};

        @Override
        public int getCount() {

            // The page count follows the current diff strings, so if it is 1 only the days page
            // can be shown.
            return getDiffLevel();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup item = (ViewGroup) View.inflate(getActivity(), R.layout.adapter_diff, null);
            // The width available for a number and its label is the screen width minus twice the
            // padding. For example, 1080 px with 48 px padding gives 1080 - 96 = 984 px.
            int diffWidth = getActivity().getResources().getDisplayMetrics().widthPixels
                    - getActivity().getResources().getDimensionPixelSize(
                    R.dimen.cd_day_measur_padding)
                    * 2;

            // The days page always adds its field, even when the count is 0, because it has no
            // zero check.
            if (position == 0) {
                String[] values = diffD.split("-");
                int[] pluralLabels = new int[]{R.string.diff_days};
                int[] labels = new int[]{R.string.diff_day};
                View diffView = View.inflate(getActivity(), R.layout.adapter_diff_item, null);
                TextView number = (TextView) diffView.findViewById(R.id.number);
                TextView top = (TextView) diffView.findViewById(R.id.top_txt);
                TextView bottom = (TextView) diffView.findViewById(R.id.bottom_txt);

                number.setTextSize(textSizes[0]);
                top.setTextSize(subTextSizes[0]);
                bottom.setTextSize(subTextSizes[0]);
                // Parsing and reprinting drops leading zeros, so "07" becomes "7".
                number.setText("" + Integer.parseInt(values[0]));

                // Only counts above 1 take the plural label, so both 0 and 1 use the singular.
                if (Integer.parseInt(values[0]) > 1) {
                    top.setText(getString(pluralLabels[0]));
                } else {
                    top.setText(getString(labels[0]));
                }

                // A measure spec of 0 is UNSPECIFIED with size 0, so these calls return each
                // text's natural single-line width.
                top.measure(0, 0);
                int width = top.getMeasuredWidth();
                number.measure(0, 0);
                int numberWidth = number.getMeasuredWidth();

                // If the label and the number do not fit side by side, the label moves below the
                // number. For example, a 700 px number with a 300 px label gives 1000 px, which
                // exceeds 984 px, so the bottom text is used.
                if (width + numberWidth > diffWidth) {
                    bottom.setVisibility(View.VISIBLE);
                    top.setVisibility(View.GONE);
                    if (Integer.parseInt(values[0]) > 1) {
                        bottom.setText(getString(pluralLabels[0]));
                    } else {
                        bottom.setText(getString(labels[0]));
                    }
                } else {
                    top.setVisibility(View.VISIBLE);
                    bottom.setVisibility(View.GONE);
                }

                item.addView(diffView);

            } else if (position == 1) {
                // The months-and-days page: its field count comes from the split, and each field
                // indexes textSizes and the label arrays.
                String[] values = diffMd.split("-");
                int[] pluralLabels = new int[]{R.string.diff_months, R.string.diff_days};
                int[] labels = new int[]{R.string.diff_month, R.string.diff_day};
                for (int i = 0; i < values.length; i++) {
                    View diffView = View.inflate(getActivity(), R.layout.adapter_diff_item, null);
                    TextView number = (TextView) diffView.findViewById(R.id.number);
                    TextView top = (TextView) diffView.findViewById(R.id.top_txt);
                    TextView bottom = (TextView) diffView.findViewById(R.id.bottom_txt);

                    number.setTextSize(textSizes[i]);
                    top.setTextSize(subTextSizes[i]);
                    bottom.setTextSize(subTextSizes[i]);
                    number.setText("" + Integer.parseInt(values[i]));

                    if (Integer.parseInt(values[i]) > 1) {
                        top.setText(getString(pluralLabels[i]));
                    } else {
                        top.setText(getString(labels[i]));
                    }

                    top.measure(0, 0);
                    int width = top.getMeasuredWidth();
                    number.measure(0, 0);
                    int numberWidth = number.getMeasuredWidth();
                    if (width + numberWidth > diffWidth) {
                        bottom.setVisibility(View.VISIBLE);
                        top.setVisibility(View.GONE);
                        if (Integer.parseInt(values[i]) > 1) {
                            bottom.setText(getString(pluralLabels[i]));
                        } else {
                            bottom.setText(getString(labels[i]));
                        }
                    } else {
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                    }

                    // Zero fields are skipped, so "3-0" shows only the three-months row.
                    if (Integer.parseInt(values[i]) > 0) {
                        item.addView(diffView);
                    }
                }
            } else if (position == 2) {
                // Same layout as the months page, with three fields: years, months and days.
                String[] values = diffYmd.split("-");
                int[] pluralLabels = new int[]{R.string.diff_years, R.string.diff_months,
                        R.string.diff_days};
                int[] labels = new int[]{R.string.diff_year, R.string.diff_month, R.string.diff_day};
                for (int i = 0; i < values.length; i++) {
                    View diffView = View.inflate(getActivity(), R.layout.adapter_diff_item, null);
                    TextView number = (TextView) diffView.findViewById(R.id.number);
                    TextView top = (TextView) diffView.findViewById(R.id.top_txt);
                    TextView bottom = (TextView) diffView.findViewById(R.id.bottom_txt);

                    number.setTextSize(textSizes[i]);
                    top.setTextSize(subTextSizes[i]);
                    bottom.setTextSize(subTextSizes[i]);
                    number.setText("" + Integer.parseInt(values[i]));

                    if (Integer.parseInt(values[i]) > 1) {
                        top.setText(getString(pluralLabels[i]));
                    } else {
                        top.setText(getString(labels[i]));
                    }

                    top.measure(0, 0);
                    int width = top.getMeasuredWidth();
                    number.measure(0, 0);
                    int numberWidth = number.getMeasuredWidth();
                    if (width + numberWidth > diffWidth) {
                        bottom.setVisibility(View.VISIBLE);
                        top.setVisibility(View.GONE);
                        if (Integer.parseInt(values[i]) > 1) {
                            bottom.setText(getString(pluralLabels[i]));
                        } else {
                            bottom.setText(getString(labels[i]));
                        }
                    } else {
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                    }

                    if (Integer.parseInt(values[i]) > 0) {
                        item.addView(diffView);
                    }
                }
            }
            // The item is added to the pager and also returned as the key that isViewFromObject
            // checks.
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the item that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view belongs to a key only if it is that same item object returned by
            // instantiateItem.
            if (view.equals(object)) {
                return true;
            }
            return false;
        }
    }
}
