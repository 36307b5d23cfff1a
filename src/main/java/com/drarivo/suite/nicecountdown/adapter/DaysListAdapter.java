package com.drarivo.suite.nicecountdown.adapter;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvinex.library.dslv.DragSortListView;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.application.ZUIDaysApplication;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.TextWidth;
import com.drarivo.suite.nicecountdown.widget.fontview.ZUINormalTextView;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetBigProvider;
import com.drarivo.suite.nicecountdown.widget.smallwidget.DaysWidgetSmallProvider;

import java.util.List;

/**
 * Countdown list. Each row's colored bar widens with the day count, and the title goes inside the
 * bar or beside it, whichever fits.
 */
public class DaysListAdapter extends ItemListAdapter<CountDownItem> {
    private Context context2;
    public DragSortListView.DragSortListener dragListener = new DragSortListView.DragSortListener() {
        @Override // com.garvinex.library.dslv.DragSortListView.DragSortListener
        public void drop(int from, int to) {
            CountDownItem item = (CountDownItem) DaysListAdapter.this.getItem(from);
            DaysListAdapter.this.items.remove(from);
            DaysListAdapter.this.items.add(to, item);
            DaysListAdapter.this.notifyDataSetChanged();
            // Every item is saved, not only the moved range, so sort always equals the list index.
            for (int i = 0; i < DaysListAdapter.this.getCount(); i++) {
                CountDownItem item2 = (CountDownItem) DaysListAdapter.this.getItem(i);
                item2.countDown.sort = i;
                item2.countDown.save();
            }
            Intent intent = new Intent(DaysListAdapter.this.context.getPackageName() + "_appwidget_days_action");
            // The explicit component limits each broadcast to this app's provider class.
            intent.setComponent(new ComponentName(DaysListAdapter.this.context, DaysWidgetSmallProvider.class));
            DaysListAdapter.this.context.sendBroadcast(intent);
            Intent intent2 = new Intent(DaysListAdapter.this.context.getPackageName() + "_big_appwidget_days_action");
            intent2.setComponent(new ComponentName(DaysListAdapter.this.context, DaysWidgetBigProvider.class));
            DaysListAdapter.this.context.sendBroadcast(intent2);
        }

        @Override // com.garvinex.library.dslv.DragSortListView.DragSortListener
        public void drag(int from, int to) {
        }

        @Override // com.garvinex.library.dslv.DragSortListView.DragSortListener
        public void remove(int which) {
        }
    };

    public DaysListAdapter(Context context, List<CountDownItem> items) {
        super(context, items);
        this.context2 = context;
    }

    /**
     * Results go on item fields: position holds the bar width, viewType the room for the title
     * inside the bar, sortOrder the room right of the bar, and flags the title width.
     */
    public void measureItem(CountDownItem item, int countdownInt) {
        int countdownContentWidth = getContentWidth();
        int countdownMiddle = countdownContentWidth / 2;
        int countdownMinWidth2Digital = this.context2.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width);
        int countdownMinWidth2DigitalWithPlus = this.context2.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width_with_plus);
        int countdownMinWidth = this.context2.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width);
        int countdownMinWidthWithPlus = this.context2.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width_with_plus);
        boolean isPast = isSinceDay(item);
        // Width of the colored bar; past two-digit counts keep the wider "with plus" minimum
        int countdownWidth = countdownMinWidth2DigitalWithPlus;
        if (countdownInt > 90) {
            // Above 90 days the bar grows from half the content width by middle/275 per extra day,
            // capped at full width. With width 1000, 365 days gives 500 + (500/275)*275 = 1000.
            countdownWidth = (int) (countdownMiddle + ((countdownMiddle / 275.0f) * (countdownInt - 90)));
            if (countdownWidth > countdownContentWidth) {
                countdownWidth = countdownContentWidth;
            }
        } else if (countdownInt >= 10 && countdownInt <= 90) {
            // The bar grows by middle/90 per day: with middle 500, 60 days gives 333.
            int scaledWidth = countdownMiddle * countdownInt / 90;
            if (scaledWidth < countdownMinWidth2Digital) {
                // A past date under the two-digit minimum keeps the wider initial value.
                if (!isPast) {
                    countdownWidth = countdownMinWidth2Digital;
                }
            } else {
                countdownWidth = scaledWidth;
            }
        } else if (isPast) {
            countdownWidth = countdownMinWidthWithPlus;
        } else {
            countdownWidth = countdownMinWidth;
        }
        item.position = countdownWidth;
        // Room inside the bar is the bar width minus the number's text width and padding on both
        // sides; it can come out negative.
        int titleInWidth = countdownWidth - TextWidth.measureText("" + countdownInt, this.context2.getResources().getDimensionPixelSize(R.dimen.cd_days_txt_size), FontUtils.getNumberTypeface())
                - this.context2.getResources().getDimensionPixelSize(R.dimen.cd_days_padding) * 2;
        int titleWidth = TextWidth.measureText(item.countDown.title, this.context2.getResources().getDimensionPixelSize(R.dimen.cd_list_title), FontUtils.getTitleTypeface());
        item.viewType = titleInWidth;
        item.sortOrder = countdownContentWidth - countdownWidth;
        item.flags = titleWidth;
    }

    private boolean isSinceDay(CountDownItem item) {
        // Only repeatType 0 can count as past; every other repeat type returns false.
        if (item.countDown.repeatType == 0) {
            return DateUtils.isPast(item.countDown.normalDate);
        }
        return false;
    }

    public int getContentWidth() {
        int padding = this.context2.getResources().getDimensionPixelSize(R.dimen.cd_days_padding) * 2;
        // Screen width from the application resources, minus the padding on both sides.
        return ZUIDaysApplication.getInstance().getResources().getDisplayMetrics().widthPixels - padding;
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public int getLayoutId() {
        return R.layout.adapter_days_list;
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public View bindView(int position, View view, ItemListAdapter<CountDownItem>.ViewHolder holder) {
        CountDownItem item = (CountDownItem) getItem(position);
        TextView countdownColor = (TextView) holder.findView(R.id.item_cd_color);
        ZUINormalTextView countdownDays = (ZUINormalTextView) holder.findView(R.id.item_cd_days);
        ZUINormalTextView countdownTitleIn = (ZUINormalTextView) holder.findView(R.id.item_cd_title_in);
        ZUINormalTextView countdownTitleOut = (ZUINormalTextView) holder.findView(R.id.item_cd_title_out);
        ImageView ivIsSinceDay = (ImageView) holder.findView(R.id.img_is_since_day);
        ImageView ivCountDownDay = (ImageView) holder.findView(R.id.img_countdown_day);
        String countdownTime;
        // For dateType 1 with repeatType 1, the count runs to the next anniversary instead of the
        // stored date.
        if (item.countDown.dateType == 1 && item.countDown.repeatType == 1) {
            countdownTime = DateUtils.getDateDiffText(CountdownDates.getNextAnniversary(item.countDown.normalDate), item.countDown.repeatType, "dd");
        } else {
            countdownTime = DateUtils.getDateDiffText(item.countDown.normalDate, item.countDown.repeatType, "dd");
        }
        // The "dd" text must parse as an integer, or Integer.valueOf throws NumberFormatException.
        measureItem(item, Integer.valueOf(countdownTime).intValue());
        // Title goes outside when the space right of the bar fits it, and inside when the inner
        // room fits it. If neither fits, the larger side wins and a tie goes outside.
        if (item.sortOrder >= item.flags) {
            bindAltTitleViews(item, countdownTitleIn, countdownTitleOut);
        } else if (item.viewType >= item.flags) {
            bindTitleViews(item, countdownTitleIn, countdownTitleOut);
        } else if (item.viewType < item.flags && item.sortOrder < item.flags) {
            if (item.viewType > item.sortOrder) {
                bindTitleViews(item, countdownTitleIn, countdownTitleOut);
            } else {
                bindAltTitleViews(item, countdownTitleIn, countdownTitleOut);
            }
        } else {
            bindAltTitleViews(item, countdownTitleIn, countdownTitleOut);
        }
        // Parsing drops leading zeros, e.g. "05" shows as "5".
        countdownDays.setText("" + Integer.parseInt(countdownTime));
        countdownColor.setBackgroundColor(Color.parseColor(item.countDown.color));
        countdownColor.setWidth(item.position);
        countdownTitleIn.setWidth(item.position);
        // selected marks an item already animated, so a row animates once rather than on every
        // rebind.
        if (!item.selected) {
            int animDuration = (item.position + 50) * 1300 / getContentWidth();
            animateScale(countdownColor, animDuration);
            animateFade(countdownTitleOut, animDuration);
            animateFade(countdownTitleIn, animDuration);
            item.selected = true;
        }
        if (isSinceDay(item)) {
            // 0 is VISIBLE and 4 is INVISIBLE; the hidden icon keeps its layout space.
            ivIsSinceDay.setVisibility(0);
            ivCountDownDay.setVisibility(4);
        } else {
            ivCountDownDay.setVisibility(0);
            ivIsSinceDay.setVisibility(4);
        }
        return view;
    }

    private void animateScale(final View views, int times) {
        // The pivot sits at the left edge so the bar grows to the right.
        views.setPivotX(0.0f);
        views.setPivotY(0.0f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(views, "scaleX", 0.0f, 1.0f);
        // Durations below 500 ms are raised to 500.
        scaleAnimator.setDuration(times > 500 ? times : 500L);
        scaleAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        scaleAnimator.start();
    }

    private void animateFade(final View views, int times) {
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(views, "alpha", 0.0f, 1.0f);
        scaleAnimator.setDuration(times > 500 ? times : 500L);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());
        scaleAnimator.start();
    }

    private void bindTitleViews(CountDownItem item, TextView titleInTv, TextView titleOutTv) {
        titleInTv.setText(item.countDown.title);
        RelativeLayout.LayoutParams titleViewInLp = (RelativeLayout.LayoutParams) titleInTv.getLayoutParams();
        // The inner title gets only the room left after the number, so a long title does not cover
        // it.
        titleViewInLp.width = item.viewType;
        titleInTv.setLayoutParams(titleViewInLp);
        titleOutTv.setText("");
    }

    private void bindAltTitleViews(CountDownItem item, TextView titleInTv, TextView titleOutTv) {
        titleOutTv.setText(item.countDown.title);
        titleInTv.setText("");
    }
}
