package com.drarivo.suite.nicecountdown.widget.smallwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.garvinex.suite.utils.device.DeviceInfo;
import com.garvinex.suite.utils.log.Logger;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.activity.AddEventActivity;
import com.drarivo.suite.nicecountdown.activity.SplashActivity;
import com.drarivo.suite.nicecountdown.application.ZUIDaysApplication;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.TextWidth;

import java.util.List;

/**
 * Draws the first three countdown items as bars whose width grows with the day count, and places
 * each title inside or beside its bar.
 */
public class DaysWidgetBigProvider extends AppWidgetProvider
{

	@Override
	public void onEnabled(Context context)
	{
		// 每次新增Widget实例时都会有一个Update操作，updateAppWidget，而Update操作用到的AppWidgetManager会来自onUpdate回调论
		// 里面，过后每次通过该AppWidgetManager更新Widget就都会作用所有的Widget实例
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		refreshWidgets(context, appWidgetManager);
	}

	@Override
	public void onDisabled(Context context)
	{
		// 最后一个Widget实例被删掉的时候
	}

	/**
	 * The given appWidgetIds are ignored; updateItemViews looks up every instance of this provider
	 * itself.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// 每次增加Widget实例的时候(这时enabled估计因为其他已经实例化的Widget的存在而不回调)，或者有Widget实例因为大小变化而更新
		refreshWidgets(context, appWidgetManager);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean shouldUpdate = false;
		String action = intent.getAction();
		// Only this broadcast, the device action prefix plus this suffix, forces a refresh. The
		// small widget listens for a different suffix, so each broadcast refreshes one widget
		// kind.
		if ((DeviceInfo.getActionPrefix(context) + "_big_appwidget_days_action").equals(action))
		{// 根据广播刷新widget
			shouldUpdate = true;
		}

		if (shouldUpdate)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			refreshWidgets(context, appWidgetManager);
		}

		// Still called for every intent, so the standard widget broadcasts reach onUpdate,
		// onEnabled and onDisabled.
		super.onReceive(context, intent);
	}

	private void refreshWidgets(Context context, AppWidgetManager appWidgetManager)
	{
		List<CountDownItem> items = EventDefaults.toCountdownItems(EventDefaults.loadAllEvents());
		// One RemoteViews gathers every slot, so the last update carries all three.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.days_widget_big_provider);

		// At most three items, one per slot. With fewer events the later slots get no update, and
		// an empty list updates nothing.
		for (int index = 0; index < items.size() && index <= 2; index++)
		{
			CountDownItem countdownItem = items.get(index);
			switch (index)
			{
				case 0:
				{
					updateItemViews(countdownItem, context, appWidgetManager, views, R.id.appwidget_first_title_in_tv, R.id.appwidget_first_title_out_tv, R.id.appwidget_first_color_tv, R.id.appwidget_first_down_iv, R.id.appwidget_first_up_iv, R.id.appwidget_first_day_tv, R.id.appwidget_first_day_rl);
				}
					break;
				case 1:
				{
					updateItemViews(countdownItem, context, appWidgetManager, views, R.id.appwidget_second_title_in_tv, R.id.appwidget_second_title_out_tv, R.id.appwidget_second_color_tv, R.id.appwidget_second_down_iv, R.id.appwidget_second_up_iv, R.id.appwidget_second_day_tv, R.id.appwidget_second_day_rl);
				}
					break;
				case 2:
				{
					updateItemViews(countdownItem, context, appWidgetManager, views, R.id.appwidget_third_title_in_tv, R.id.appwidget_third_title_out_tv, R.id.appwidget_third_color_tv, R.id.appwidget_third_down_iv, R.id.appwidget_third_up_iv, R.id.appwidget_third_day_tv, R.id.appwidget_third_day_rl);
				}
					break;
			}
		}
	}

	private void updateItemViews(CountDownItem countdownItem, Context context, AppWidgetManager appWidgetManager, RemoteViews views, int titleInTvId, int titleOutTvId, int colorTvId, int downIvId, int upIvId, int dayTvId, int dayRlId)
	{
		// Looks up only this provider's instances, so small-widget instances are untouched.
		ComponentName thisWidget = new ComponentName(context, DaysWidgetBigProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds != null)
		{
			String daysText = "";
			// For dateType 1 with repeatType 1, the count runs to the next anniversary of the
			// date rather than to the date itself.
			if (countdownItem.countDown.dateType == 1 && countdownItem.countDown.repeatType == 1)
			{
				daysText = DateUtils.getDateDiffText(CountdownDates.getNextAnniversary(countdownItem.countDown.normalDate), countdownItem.countDown.repeatType, "dd");
			} else
			{
				daysText = DateUtils.getDateDiffText(countdownItem.countDown.normalDate, countdownItem.countDown.repeatType, "dd");
			}

			// Throws NumberFormatException if the diff text is not a plain integer. Nothing in
			// this method catches it, so the refresh stops.
			int day = Integer.parseInt(daysText);

			// Must run before the views are built: it fills barWidth, roomInside, roomOutside and
			// titleWidth, which the title placement below reads.
			layoutItem(countdownItem, day, context);

			int appWidgetIdsLength = appWidgetIds.length;
			for (int i = 0; i < appWidgetIdsLength; i++)
			{
				int appWidgetId = appWidgetIds[i];

				views.setViewVisibility(dayRlId, View.VISIBLE);
				views.setTextViewText(titleInTvId, countdownItem.countDown.title);
				views.setTextViewText(titleOutTvId, countdownItem.countDown.title);

				// roomOutside is the space beside the bar, roomInside the space inside it after the
				// number. The title goes outside if it fits there, else inside if it fits there, else
				// on whichever side is larger.
				if (countdownItem.roomOutside >= countdownItem.titleWidth)
				{
					views.setTextViewText(titleInTvId, "");
					views.setTextViewText(titleOutTvId, countdownItem.countDown.title);
				} else if (countdownItem.roomInside >= countdownItem.titleWidth)
				{
					// barWidth - roomOutside equals 2×bar width - item width. For example, a 700 bar
					// in a 1000 item gives 400.
					views.setInt(titleInTvId, "setWidth", countdownItem.barWidth - countdownItem.roomOutside);
					views.setTextViewText(titleInTvId, countdownItem.countDown.title);
					views.setTextViewText(titleOutTvId, "");
				} else if (countdownItem.roomInside < countdownItem.titleWidth && countdownItem.roomOutside < countdownItem.titleWidth)
				{
					if (countdownItem.roomInside > countdownItem.roomOutside)
					{
						views.setInt(titleInTvId, "setWidth", countdownItem.barWidth - countdownItem.roomOutside);
						views.setTextViewText(titleInTvId, countdownItem.countDown.title);
						views.setTextViewText(titleOutTvId, "");
					} else
					{
						views.setTextViewText(titleInTvId, "");
						views.setTextViewText(titleOutTvId, countdownItem.countDown.title);
					}
				} else
				{
					views.setTextViewText(titleInTvId, "");
					views.setTextViewText(titleOutTvId, countdownItem.countDown.title);
				}

				views.setInt(colorTvId, "setWidth", countdownItem.barWidth);

				if (isCountUp(countdownItem))
				{
					views.setViewVisibility(upIvId, View.VISIBLE);
					views.setViewVisibility(downIvId, View.INVISIBLE);
				} else
				{
					views.setViewVisibility(upIvId, View.INVISIBLE);
					views.setViewVisibility(downIvId, View.VISIBLE);
				}
				views.setTextViewText(dayTvId, "" + Integer.parseInt(daysText));

				// Create an Intent to launch AddEventActivity
				Intent intent = new Intent(context, AddEventActivity.class);
				// Every instance uses request code 0. The two PendingIntents differ only by target
				// activity, so they stay distinct.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Get the layout for the App Widget and attach an on-click
				// listener to the button
				views.setOnClickPendingIntent(R.id.appwidget_big_add_rl, pendingIntent);

				// Create an Intent to launch SplashActivity
				Intent mainIntent = new Intent(context, SplashActivity.class);
				PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(dayRlId, mainPendingIntent);

				// Tell the AppWidgetManager to perform an update on the current
				// app widget
				try
				{
					// A failure for one instance is logged and the loop goes on with the rest.
					appWidgetManager.updateAppWidget(appWidgetId, views);
					Logger.debug("appWidgetManager t=" + appWidgetId);
				} catch (Throwable t)
				{
					Logger.debug("appWidgetManager t=" + t.getMessage());
				}
			}
		}
	}

	private boolean isCountUp(CountDownItem item)
	{
		boolean countUp = true;
		// Only repeatType 0 can count up, and only once its date is past. Every other mode counts
		// down.
		if (item.countDown.repeatType == 0)
		{
			countUp = DateUtils.isPast(item.countDown.normalDate);
		} else
		{
			countUp = false;
		}

		return countUp;
	}

	/**
	 * 获取条目宽度
	 */
	public int getItemWidth(Context context)
	{
		// Based on the full screen width, not the widget's own size. For example, a 1080 px screen
		// with 60 px dp_20 gives 960.
		return ZUIDaysApplication.getInstance().getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.dp_20) * 2;
	}

	public void layoutItem(CountDownItem countDownItem, int days, Context context)
	{
		int itemWidth = getItemWidth(context);
		int halfWidth = itemWidth / 2;
		int px60 = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
		int px75 = context.getResources().getDimensionPixelSize(R.dimen.dp_75);
		int px48 = context.getResources().getDimensionPixelSize(R.dimen.dp_48);
		int px55 = context.getResources().getDimensionPixelSize(R.dimen.dp_55);
		int barWidth = px75;

		boolean isPast = isCountUp(countDownItem);

		if (days > 90)
		{// >90
			// Above 90 days the bar starts at half width and reaches full width at 365 days. With
			// itemWidth 1000, days 200 gives 500 + 500/275×110 = 700. The result is capped at
			// itemWidth.
			barWidth = (int) (halfWidth + (float) halfWidth / 275 * (days - 90));
			if (barWidth > itemWidth)
			{
				barWidth = itemWidth;
			}
		} else if (days < 10 || days > 90)
		{// < 10
			if (isPast)
			{
				barWidth = px55;// 正计时
			} else
			{
				barWidth = px48;// 倒计时
			}

		} else
		{
			// The bar grows by halfWidth/90 per day. With halfWidth 500, days 50 gives 277.
			int scaledWidth = halfWidth * days / 90;
			if (scaledWidth < px60)
			{
				// Below px60, a countdown is raised to px60 and a count-up keeps the px75 start
				// value.
				if (!isPast)
				{
					barWidth = px60;
				}
			} else
			{
				barWidth = scaledWidth;
			}
		}

		countDownItem.barWidth = barWidth;

		// Room left inside the bar after the day number at sp_24 and two dp_20 margins. It can be
		// negative on short bars.
		int titleInWidth = barWidth - TextWidth.measureText(days + "", context.getResources().getDimensionPixelSize(R.dimen.sp_24), FontUtils.getNumberTypeface()) - context.getResources().getDimensionPixelSize(R.dimen.dp_20) * 2;

		int titleTxtWidth = TextWidth.measureText(countDownItem.countDown.title, context.getResources().getDimensionPixelSize(R.dimen.sp_14), FontUtils.getTitleTypeface());
		countDownItem.roomInside = titleInWidth;
		// Space left beside the bar within the item width.
		countDownItem.roomOutside = itemWidth - barWidth;
		countDownItem.titleWidth = titleTxtWidth;
	}
}
