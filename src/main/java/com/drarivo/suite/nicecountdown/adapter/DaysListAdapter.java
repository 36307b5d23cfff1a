/*
 * Shows countdown items as rows, each with a colored bar whose width grows with the day count and
 * a title placed inside or beside that bar. bindView takes the day difference from DateUtils and
 * passes it to measureItem, which stores barWidth, roomInside, roomOutside and titleWidth on the
 * item. bindView then uses those fields to choose the title placement. It also runs a scale and
 * fade animation, which item.animated limits to once per item. When dragListener receives a drop,
 * it reorders the list, saves every item's position in countDown.sort, and broadcasts to both
 * widget providers.
 */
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

public class DaysListAdapter extends ItemListAdapter<CountDownItem> {
    /**
     * Set this on a DragSortListView so that drops reorder the rows. Its drag and remove callbacks
     * are empty.
     */
    public DragSortListView.DragSortListener dragListener = new DragSortListView.DragSortListener() {
        @Override // com.garvinex.library.dslv.DragSortListView.DragSortListener
        public void drop(int from, int to) {
            // The item is read before remove(from), because removing shifts later indices. For
            // example, moving from 0 to 2 in [A,B,C] removes A to give [B,C], and add(2, A) then
            // gives [B,C,A].
            CountDownItem item = (CountDownItem) DaysListAdapter.this.getItem(from);
            DaysListAdapter.this.items.remove(from);
            DaysListAdapter.this.items.add(to, item);
            DaysListAdapter.this.notifyDataSetChanged();
            // Every item is renumbered and saved, not just the moved one, because a move shifts
            // all positions between from and to. Afterwards each item's sort equals its list
            // position.
            for (int i = 0; i < DaysListAdapter.this.getCount(); i++) {
                CountDownItem current = (CountDownItem) DaysListAdapter.this.getItem(i);
                current.countDown.sort = i;
                current.countDown.save();
            }
            // Each broadcast names its provider class explicitly and builds its action from the
            // package name, so both widget kinds can refresh their order.
            Intent smallIntent = new Intent(DaysListAdapter.this.context.getPackageName() + "_appwidget_days_action");
            smallIntent.setComponent(new ComponentName(DaysListAdapter.this.context, DaysWidgetSmallProvider.class));
            DaysListAdapter.this.context.sendBroadcast(smallIntent);
            Intent bigIntent = new Intent(DaysListAdapter.this.context.getPackageName() + "_big_appwidget_days_action");
            bigIntent.setComponent(new ComponentName(DaysListAdapter.this.context, DaysWidgetBigProvider.class));
            DaysListAdapter.this.context.sendBroadcast(bigIntent);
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
    }

    /**
     * Results go on item fields: barWidth, roomInside for the title inside the bar, roomOutside
     * right of the bar, and titleWidth.
     */
    public void measureItem(CountDownItem item, int days) {
        int countdownContentWidth = getContentWidth();
        int countdownMiddle = countdownContentWidth / 2;
        int countdownMinWidth2Digital = this.context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width);
        int countdownMinWidth2DigitalWithPlus = this.context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width_with_plus);
        int countdownMinWidth = this.context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width);
        int countdownMinWidthWithPlus = this.context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width_with_plus);
        boolean isPast = isSinceDay(item);
        // Width of the colored bar; past two-digit counts keep the wider "with plus" minimum
        int countdownWidth = countdownMinWidth2DigitalWithPlus;
        // Above 90 days, the bar starts at half the content width and adds middle/275 per extra
        // day, capped at full width. For example, with middle 500 and 200 days the width is 500 +
        // 1.818 * 110 = 700.
        if (days > 90) {
            countdownWidth = (int) (countdownMiddle + ((countdownMiddle / 275.0f) * (days - 90)));
            if (countdownWidth > countdownContentWidth) {
                countdownWidth = countdownContentWidth;
            }
        } else if (days >= 10 && days <= 90) {
            // The bar grows by middle/90 per day: with middle 500, 60 days gives 333.
            int scaledWidth = countdownMiddle * days / 90;
            if (scaledWidth < countdownMinWidth2Digital) {
                // Only a future date drops to the plain two-digit minimum. A past date keeps the
                // initial value when its scaled width is too small.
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
        item.barWidth = countdownWidth;
        // The room inside is the bar width, less the rendered width of the day number, less the
        // padding on both sides.
        int titleInWidth = countdownWidth - TextWidth.measureText("" + days, this.context.getResources().getDimensionPixelSize(R.dimen.cd_days_txt_size), FontUtils.getNumberTypeface())
                - this.context.getResources().getDimensionPixelSize(R.dimen.cd_days_padding) * 2;
        int titleWidth = TextWidth.measureText(item.countDown.title, this.context.getResources().getDimensionPixelSize(R.dimen.cd_list_title), FontUtils.getTitleTypeface());
        item.roomInside = titleInWidth;
        // The room outside is whatever content width is left to the right of the bar. It is zero
        // when the bar is capped at full width.
        item.roomOutside = countdownContentWidth - countdownWidth;
        item.titleWidth = titleWidth;
    }

    /**
     * Only one-off items (repeatType 0) can count as past. Any other repeatType returns false.
     */
    private boolean isSinceDay(CountDownItem item) {
        if (item.countDown.repeatType == 0) {
            return DateUtils.isPast(item.countDown.normalDate);
        }
        return false;
    }

    /**
     * Returns the screen width from the application's display metrics minus cd_days_padding on
     * both sides. Bar widths and animation durations are both scaled against this value.
     */
    public int getContentWidth() {
        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.cd_days_padding) * 2;
        return ZUIDaysApplication.getInstance().getResources().getDisplayMetrics().widthPixels - padding;
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public int getLayoutId() {
        return R.layout.adapter_days_list;
    }

    @Override // com.drarivo.suite.nicecountdown.adapter.ItemListAdapter
    public View bindView(int position, View view, ItemListAdapter<CountDownItem>.ViewHolder holder) {
        CountDownItem item = (CountDownItem) getItem(position);
        TextView countdownColor = holder.findView(R.id.item_cd_color);
        ZUINormalTextView countdownDays = holder.findView(R.id.item_cd_days);
        ZUINormalTextView countdownTitleIn = holder.findView(R.id.item_cd_title_in);
        ZUINormalTextView countdownTitleOut = holder.findView(R.id.item_cd_title_out);
        ImageView ivIsSinceDay = holder.findView(R.id.img_is_since_day);
        ImageView ivCountDownDay = holder.findView(R.id.img_countdown_day);
        String countdownTime;
        // For dateType 1 with repeatType 1, the difference is measured to the next anniversary of
        // the stored date instead of to the stored date itself.
        if (item.countDown.dateType == 1 && item.countDown.repeatType == 1) {
            countdownTime = DateUtils.getDateDiffText(CountdownDates.getNextAnniversary(item.countDown.normalDate), item.countDown.repeatType, "dd");
        } else {
            countdownTime = DateUtils.getDateDiffText(item.countDown.normalDate, item.countDown.repeatType, "dd");
        }
        // Integer.valueOf accepts only an optionally signed run of digits. Any other diff text
        // throws NumberFormatException.
        measureItem(item, Integer.valueOf(countdownTime).intValue());
        // Placement prefers outside whenever the title fits there, and inside next. When the title
        // fits on neither side, the side with more room wins, and ties go outside.
        if (item.roomOutside >= item.titleWidth) {
            bindTitleOutside(item, countdownTitleIn, countdownTitleOut);
        } else if (item.roomInside >= item.titleWidth) {
            bindTitleInside(item, countdownTitleIn, countdownTitleOut);
        } else if (item.roomInside < item.titleWidth && item.roomOutside < item.titleWidth) {
            if (item.roomInside > item.roomOutside) {
                bindTitleInside(item, countdownTitleIn, countdownTitleOut);
            } else {
                bindTitleOutside(item, countdownTitleIn, countdownTitleOut);
            }
        } else {
            bindTitleOutside(item, countdownTitleIn, countdownTitleOut);
        }
        // Parsing and re-stringifying drops any leading zeros, so "05" is shown as "5".
        countdownDays.setText("" + Integer.parseInt(countdownTime));
        countdownColor.setBackgroundColor(Color.parseColor(item.countDown.color));
        countdownColor.setWidth(item.barWidth);
        countdownTitleIn.setWidth(item.barWidth);
        // A row animates once rather than on every rebind.
        if (!item.animated) {
            // The duration scales with bar length. With barWidth 450 and content width 1000, (450
            // + 50) * 1300 / 1000 = 650 ms. Both animators raise any duration under 500 to 500 ms.
            int animDuration = (item.barWidth + 50) * 1300 / getContentWidth();
            animateScale(countdownColor, animDuration);
            animateFade(countdownTitleOut, animDuration);
            animateFade(countdownTitleIn, animDuration);
            item.animated = true;
        }
        if (isSinceDay(item)) {
            // The hidden icon keeps its layout space.
            ivIsSinceDay.setVisibility(View.VISIBLE);
            ivCountDownDay.setVisibility(View.INVISIBLE);
        } else {
            ivCountDownDay.setVisibility(View.VISIBLE);
            ivIsSinceDay.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void animateScale(final View view, int duration) {
        // The pivot sits at the left edge, so the bar grows rightward from zero. The overshoot
        // tension of 0.8 lets the bar pass full scale slightly before it settles.
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
        scaleAnimator.setDuration(duration > 500 ? duration : 500L);
        scaleAnimator.setInterpolator(new OvershootInterpolator(0.8f));
        scaleAnimator.start();
    }

    private void animateFade(final View view, int duration) {
        // Fades from transparent to opaque over at least 500 ms, speeding up toward the end.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        fadeAnimator.setDuration(duration > 500 ? duration : 500L);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.start();
    }

    /**
     * Sets the inside title's layout width to roomInside so it fits beside the day number. It
     * blanks the outside title, because a recycled row may still hold text from an earlier bind.
     */
    private void bindTitleInside(CountDownItem item, TextView titleInTv, TextView titleOutTv) {
        titleInTv.setText(item.countDown.title);
        RelativeLayout.LayoutParams titleViewInLp = (RelativeLayout.LayoutParams) titleInTv.getLayoutParams();
        titleViewInLp.width = item.roomInside;
        titleInTv.setLayoutParams(titleViewInLp);
        titleOutTv.setText("");
    }

    private void bindTitleOutside(CountDownItem item, TextView titleInTv, TextView titleOutTv) {
        // Clearing the inside title keeps a recycled row from showing the title twice.
        titleOutTv.setText(item.countDown.title);
        titleInTv.setText("");
    }
}
