/*
 * Seeds and loads countdown events with ActiveAndroid queries. On first start insertDefaultEvents
 * saves four sample countdowns and schedules a reminder for each through ReminderScheduler. A flag
 * in PrefsManager stops this from running twice. The loaders return saved events and pictures in
 * ascending Sort order, and toCountdownItems wraps events for the list UI.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.ui.item.CountDownItem;
import com.drarivo.suite.nicecountdown.model.CountDown;
import com.drarivo.suite.nicecountdown.model.Picture;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class EventDefaults {


    /**
     * Returns null for any key that is not one of the six asset paths in the map.
     */
    public static String getDefaultImageUrl(String key){
        return getDefaultImageMap().get(key);
    }

    /**
     * Builds a new map on every call, so callers can change the result without affecting later
     * calls.
     */
    public static HashMap<String,String> getDefaultImageMap(){
        HashMap<String,String> map = new HashMap<String,String>();

        map.put("assets://pictures/baby.jpg","http://cdn.example/images/554b6dbc8def0c73272584d8bd900d5b_900x800.jpg");
        map.put("assets://pictures/birthday.jpg","http://cdn.example/images/ae60404ab45902bc7c7e6cc1236d2276_2000x1365.jpg");
        map.put("assets://pictures/edit_default.jpg","http://cdn.example/images/1dd6e9fa36fa88934b21ff48c911a57f_1480x1280.jpg");
        map.put("assets://pictures/love.jpg","http://cdn.example/images/824fa998e8b8cc4753cbefa6dab63f82_1688x1125.jpg");
        map.put("assets://pictures/school.jpg","http://cdn.example/images/ff06a8abd6cf05724cfabba690d6d3b8_1800x1200.jpg");
        map.put("assets://pictures/sport.jpg","http://cdn.example/images/9959f04f72350195f2089df9eec983c1_2048x2048.jpg");

        return map;
    }

    /**
     * Wraps each event in a CountDownItem in the same order; an empty list gives an empty list.
     */
    public static List<CountDownItem> toCountdownItems(List<CountDown> events) {
        List<CountDownItem> items = new ArrayList<CountDownItem>();
        for (CountDown event : events) {
            items.add(new CountDownItem(event));
        }
        return items;
    }

    /**
     * The sample events all use repeatType 0, and each gets its next notify time from DateUtils
     * before it is saved and scheduled.
     */
    public static void insertDefaultEvents(Context context) {
        PrefsManager settings = PrefsManager.getInstance(context);
        ReminderListener scheduler = new ReminderScheduler(context);

        // The flag defaults to true, so a fresh install sees first start until the end of this
        // block writes false.
        boolean isFirstStart = settings.getBoolean("is_first_start", true);

        if (isFirstStart) {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so January is 0 and October is 9 in the checks below.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            CountDown countDown1 = new CountDown();
            countDown1.countId = System.currentTimeMillis();
            countDown1.title = context.getString(R.string.cd_title_1);

            // Only an exact January 1 keeps this year; on 5 March 2024, for example, the date
            // becomes 2025-01-01.
            if (month == 0 && day == 1) {
                countDown1.normalDate = year + "-01-01";
            } else {
                countDown1.normalDate = (year + 1) + "-01-01";
            }
            countDown1.repeatType = 0;
            countDown1.imagePath = "assets://pictures/holiday_7.jpg";
            countDown1.color = context.getString(R.string.cd_color_1);
            countDown1.notifyTime = countDown1.normalDate;
            countDown1 = DateUtils.updateNextNotifyTime(countDown1);
            // intValue keeps only the low 32 bits of the millisecond clock, so this sort key is
            // not the full timestamp.
            countDown1.sort = Long.valueOf(System.currentTimeMillis()).intValue();
            countDown1.save();
            // The event is saved before scheduling because ReminderScheduler looks up its position
            // among the saved events.
            scheduler.onEventReminder(countDown1);

            CountDown countDown2 = new CountDown();
            // CountId is unique: four saves can fall in one millisecond, so each follows the last
            countDown2.countId = countDown1.countId + 1;
            countDown2.title = context.getString(R.string.cd_title_2);

            // Before or on February 14 uses this year; after it uses next year. For example, month
            // 1 and day 20 (20 February 2024) gives 2025-02-14.
            if (month < 1) {
                countDown2.normalDate = year + "-02-14";
            } else if (month == 1 && day <= 14) {
                countDown2.normalDate = year + "-02-14";
            } else if (month == 1 && day > 14) {
                countDown2.normalDate = (year + 1) + "-02-14";
            } else {
                countDown2.normalDate = (year + 1) + "-02-14";
            }
            countDown2.repeatType = 0;
            countDown2.imagePath = "assets://pictures/love_6.jpg";
            countDown2.color = context.getString(R.string.cd_color_2);
            countDown2.notifyTime = countDown2.normalDate;
            countDown2 = DateUtils.updateNextNotifyTime(countDown2);
            countDown2.sort = Long.valueOf(System.currentTimeMillis()).intValue();
            countDown2.save();
            scheduler.onEventReminder(countDown2);

            CountDown countDown3 = new CountDown();
            countDown3.countId = countDown2.countId + 1;
            countDown3.title = context.getString(R.string.cd_title_3);

            // Any day before October, or exactly October 1, uses this year; on 2 October 2024 the
            // date becomes 2025-10-01.
            if (month < 9) {
                countDown3.normalDate = year + "-10-01";
            } else if (month == 9 && day == 1) {
                countDown3.normalDate = year + "-10-01";
            } else {
                countDown3.normalDate = (year + 1) + "-10-01";
            }
            countDown3.repeatType = 0;
            countDown3.imagePath = "assets://pictures/holiday_6.jpg";
            countDown3.color = context.getString(R.string.cd_color_3);
            countDown3.notifyTime = countDown3.normalDate;
            countDown3 = DateUtils.updateNextNotifyTime(countDown3);
            countDown3.sort = Long.valueOf(System.currentTimeMillis()).intValue();
            countDown3.save();
            scheduler.onEventReminder(countDown3);

            CountDown countDown4 = new CountDown();
            countDown4.countId = countDown3.countId + 1;
            countDown4.title = context.getString(R.string.cd_title_4);
            // Uses today's date without zero padding, so 5 March 2024 gives "2024-3-5"; the +1
            // turns the zero-based month into a calendar month.
            countDown4.normalDate = year + "-" + (month + 1) + "-" + day;
            countDown4.repeatType = 0;
            countDown4.imagePath = "assets://pictures/birthday_6.jpg";
            countDown4.color = context.getString(R.string.cd_color_4);
            countDown4.notifyTime = countDown4.normalDate;
            countDown4 = DateUtils.updateNextNotifyTime(countDown4);
            countDown4.sort = Long.valueOf(System.currentTimeMillis()).intValue();
            countDown4.save();
            scheduler.onEventReminder(countDown4);

            // The flag is cleared only after all four events are saved, so a crash partway through
            // leads to another seeding attempt on the next run.
            settings.putBoolean("is_first_start", false);
        }
    }

    public static List<CountDown> loadAllEvents() {
        // Sorting by the Sort column gives the list order that ReminderScheduler uses as each
        // event's position.
        return new Select()
                .from(CountDown.class)
                .orderBy("Sort ASC")
                .execute();
    }

    public static void deleteAllEvents() {
        new Delete().from(CountDown.class).execute();
    }

    public static List<Picture> loadPictures() {
        // Returns at most 30 pictures, the ones with the lowest Sort values.
        return new Select()
                .from(Picture.class)
                .orderBy("Sort ASC")
                .limit(30)
                .execute();
    }

}
