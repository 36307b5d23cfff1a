/*
 * Renders the first loaded countdown event into every instance of this small home-screen widget. A
 * refresh runs on enable, on each update callback, and on a broadcast whose action is the device
 * action prefix plus "_appwidget_days_action". refreshWidgets loads the events, turns the first
 * one's date into a day count and passes it to layoutItem, which stores the bar width, inside
 * room, outside room and title width on the item. It then builds views for each widget id that
 * place the title, size the bar, show the up or down arrow and attach two tap targets. layoutItem
 * and the arrow choice both use isCountUp, so bar size and arrow follow the same rule.
 */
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
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.utils.CountdownDates;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.TextWidth;

import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class DaysWidgetSmallProvider extends AppWidgetProvider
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
	 * The passed appWidgetIds are ignored; refreshWidgets looks up every id for this provider
	 * itself, so all instances are redrawn each time.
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
		// Only this exact action string forces a refresh; a matching broadcast still goes on to
		// super.onReceive below.
		if ((DeviceInfo.getActionPrefix(context) + "_appwidget_days_action").equals(action))
		{// 根据广播刷新widget
			shouldUpdate = true;
		}

		if (shouldUpdate)
		{
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			refreshWidgets(context, appWidgetManager);
		}

		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled, so this call keeps those callbacks working.
		super.onReceive(context, intent);
	}

	private void refreshWidgets(Context context, AppWidgetManager appWidgetManager)
	{
		ComponentName thisWidget = new ComponentName(context, DaysWidgetSmallProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds != null)
		{
			List<CountDown> events = EventDefaults.loadAllEvents();
			// With no events nothing is sent, and existing instances keep whatever views they
			// showed before.
			if (events.size() >= 1)
			{
				// Only the first converted item is shown, so its position in the list decides what
				// the widget displays.
				CountDownItem countDownItem = EventDefaults.toCountdownItems(events).get(0);

				String daysText = "";
				// For dateType 1 with repeatType 1, the count runs to the next anniversary of
				// the date.
				if (countDownItem.countDown.dateType == 1 && countDownItem.countDown.repeatType == 1)
				{
					daysText = DateUtils.getDateDiffText(CountdownDates.getNextAnniversary(countDownItem.countDown.normalDate), countDownItem.countDown.repeatType, "dd");
				} else
				{
					daysText = DateUtils.getDateDiffText(countDownItem.countDown.normalDate, countDownItem.countDown.repeatType, "dd");
				}

				// daysText must parse as an integer; parseInt throws NumberFormatException
				// otherwise, and nothing here catches it.
				int day = Integer.parseInt(daysText);

				// Called before the loop because it sets barWidth, roomInside, roomOutside and
				// titleWidth on the item, which the title placement and bar sizing read.
				layoutItem(countDownItem, day, context);

				int appWidgetIdsLength = appWidgetIds.length;
				for (int i = 0; i < appWidgetIdsLength; i++)
				{
					int appWidgetId = appWidgetIds[i];
					// Each widget id gets its own RemoteViews built from the same computed item.
					RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.days_widget);

					views.setViewVisibility(R.id.appwidget_small_day_rl, View.VISIBLE);
					views.setTextViewText(R.id.appwidget_small_title_in_tv, countDownItem.countDown.title);
					views.setTextViewText(R.id.appwidget_small_title_out_tv, countDownItem.countDown.title);

					// roomOutside is the space beside the bar, roomInside the space inside it.
					// Outside wins if it fits, then inside, else the larger side.
					if (countDownItem.roomOutside >= countDownItem.titleWidth)
					{
						views.setTextViewText(R.id.appwidget_small_title_in_tv, "");
						views.setTextViewText(R.id.appwidget_small_title_out_tv, countDownItem.countDown.title);
					} else if (countDownItem.roomInside >= countDownItem.titleWidth)
					{
						// barWidth - roomOutside equals 2×bar width - item width.
						views.setInt(R.id.appwidget_small_title_in_tv, "setWidth", countDownItem.barWidth - countDownItem.roomOutside);
						views.setTextViewText(R.id.appwidget_small_title_in_tv, countDownItem.countDown.title);
						views.setTextViewText(R.id.appwidget_small_title_out_tv, "");
					} else if (countDownItem.roomInside < countDownItem.titleWidth && countDownItem.roomOutside < countDownItem.titleWidth)
					{
						// Neither side fits here, so the title goes inside only when that room is
						// strictly larger; with roomInside 150, roomOutside 150 and title 200, it
						// goes outside.
						if (countDownItem.roomInside > countDownItem.roomOutside)
						{
							views.setInt(R.id.appwidget_small_title_in_tv, "setWidth", countDownItem.barWidth - countDownItem.roomOutside);
							views.setTextViewText(R.id.appwidget_small_title_in_tv, countDownItem.countDown.title);
							views.setTextViewText(R.id.appwidget_small_title_out_tv, "");
						} else
						{
							views.setTextViewText(R.id.appwidget_small_title_in_tv, "");
							views.setTextViewText(R.id.appwidget_small_title_out_tv, countDownItem.countDown.title);
						}
					} else
					{
						views.setTextViewText(R.id.appwidget_small_title_in_tv, "");
						views.setTextViewText(R.id.appwidget_small_title_out_tv, countDownItem.countDown.title);
					}

					// The bar is drawn as a text view whose width comes straight from layoutItem.
					views.setInt(R.id.appwidget_small_color_tv, "setWidth", countDownItem.barWidth);

					if (isCountUp(countDownItem))
					{
						views.setViewVisibility(R.id.appwidget_small_up_iv, View.VISIBLE);
						views.setViewVisibility(R.id.appwidget_small_down_iv, View.INVISIBLE);
					} else
					{
						views.setViewVisibility(R.id.appwidget_small_up_iv, View.INVISIBLE);
						views.setViewVisibility(R.id.appwidget_small_down_iv, View.VISIBLE);
					}
					// Reparsing normalises the text, so "007" is shown as "7".
					views.setTextViewText(R.id.appwidget_small_day_tv, "" + Integer.parseInt(daysText));

					// Create an Intent to launch AddEventActivity
					Intent intent = new Intent(context, AddEventActivity.class);
					// Both pending intents use request code 0, but they target different
					// activities, so they stay distinct and FLAG_UPDATE_CURRENT only refreshes
					// each one's own extras.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Get the layout for the App Widget and attach an on-click
					// listener to the button
					views.setOnClickPendingIntent(R.id.appwidget_small_add_rl, pendingIntent);

					// Create an Intent to launch SplashActivity
					Intent mainIntent = new Intent(context, SplashActivity.class);
					PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Tapping the day area opens SplashActivity, while the add area opens
					// AddEventActivity.
					views.setOnClickPendingIntent(R.id.appwidget_small_day_rl, mainPendingIntent);

					// Tell the AppWidgetManager to perform an update on the
					// current
					// app widget
					try
					{
						// A failure for one id is only logged, and the loop goes on to the
						// remaining ids.
						appWidgetManager.updateAppWidget(appWidgetId, views);
						Logger.debug("appWidgetManager t=" + appWidgetId);
					} catch (Throwable t)
					{
						Logger.debug("appWidgetManager t=" + t.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns true only for repeatType 0 with a date in the past; every other repeat type reports
	 * a countdown.
	 */
	private boolean isCountUp(CountDownItem item)
	{
		boolean countUp = true;
		// Only repeatType 0 can count up, and only once its date is past.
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
		// Screen width minus the margin on both sides; a 1080 px screen with a 30 px margin gives
		// 1020.
		return ZUIDaysApplication.getInstance().getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.addwidget_margin) * 2;
	}

	public void layoutItem(CountDownItem countDownItem, int days, Context context)
	{
		int itemWidth = getItemWidth(context);
		int halfWidth = itemWidth / 2;
		int px60 = context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width);
		int px75 = context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_2_digital_width_with_plus);
		int px48 = context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width);
		int px55 = context.getResources().getDimensionPixelSize(R.dimen.min_cd_num_width_with_plus);
		// This default survives only when days is 10 to 90, the scaled width is below px60, and
		// the item counts up.
		int barWidth = px75;

		boolean isPast = isCountUp(countDownItem);

		// Negative day counts are below 10, so they take the small fixed-width branch.
		if (days > 90)
		{// >90
			// Above 90 days, the bar goes from half width to full width at 365 days, capped at
			// itemWidth. With itemWidth 1000, days 200 gives 700.
			barWidth = (int) (halfWidth + (float) halfWidth / 275 * (days - 90));
			// The cap applies beyond 365 days: at 365, 500 + 500/275×275 already reaches 1000.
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
			// With halfWidth 500, days 10 gives 55; if that is below px60, a countdown widens to
			// px60 and a count-up keeps px75.
			if (scaledWidth < px60)
			{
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

		// Space left inside the bar after the day number, measured at the number text size, and a
		// margin on each side; short bars make this negative, so the inside branch cannot win.
		int titleInWidth = barWidth - TextWidth.measureText(days + "", context.getResources().getDimensionPixelSize(R.dimen.txt_size_24), FontUtils.getNumberTypeface()) - context.getResources().getDimensionPixelSize(R.dimen.addwidget_margin) * 2;

		int titleTxtWidth = TextWidth.measureText(countDownItem.countDown.title, context.getResources().getDimensionPixelSize(R.dimen.cd_list_title), FontUtils.getTitleTypeface());
		countDownItem.roomInside = titleInWidth;
		// Zero once the bar is capped at full width, so the title can then only fit inside.
		countDownItem.roomOutside = itemWidth - barWidth;
		countDownItem.titleWidth = titleTxtWidth;
	}
}
