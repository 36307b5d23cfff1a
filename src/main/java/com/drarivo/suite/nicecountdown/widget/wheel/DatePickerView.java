/*
 * A date picker built from four wheels (calendar type, year, month, day) that shows a date either
 * as a solar date with numeric months or as a lunar date with named months and leap months.
 * Changes to the type, year or month wheel go through one listener, which reads every wheel,
 * converts between calendars with LunarCalendar when the type flips, and rebuilds the month and
 * day adapters through updateSolar or updateLunar. Callers seed it with initPicker and read it
 * back with getChinaDateString, getNormalDateString and getPickerDateType. Year positions are
 * offset from 1901 throughout.
 */
package com.drarivo.suite.nicecountdown.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garvinex.suite.utils.log.Logger;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.FontUtils;
import com.drarivo.suite.nicecountdown.utils.DateUtils;
import com.drarivo.suite.nicecountdown.utils.LunarCalendar;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePickerView extends LinearLayout {

    /**
     * Position 0 is 公历 (solar) and 1 is 农历 (lunar); the listener and both string getters branch on
     * this.
     */
    private WheelView typeWheel;
    /**
     * Position n stands for the year 1901 + n, covering 1901 to 2049.
     */
    private WheelView yearWheel;
    /**
     * Holds either 12 numeric months or the lunar month names of the shown year, depending on the
     * type wheel.
     */
    private WheelView monthWheel;
    /**
     * Has no change listener, so picking a day rebuilds nothing; its range is rebuilt by
     * updateSolar and updateLunar.
     */
    private WheelView dayWheel;
    /**
     * Kept for building adapters and reading resources after construction.
     */
    private Context context;
    /**
     * 由于农历存在闰月，所以监听器内需要根据当前滚轮的值来换算日期
     */
    OnWheelChangedListener changeListener = new OnWheelChangedListener() {

        // Reads all four positions after the change, then takes one path: lunar to solar or solar
        // to lunar when the type wheel flips, or a refresh in the current mode when the year or
        // month wheel moved.
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            int typePos = typeWheel.getCurrentItem();//农历，阳历参数
            int yearPos = yearWheel.getCurrentItem();
            int monthPos = monthWheel.getCurrentItem();
            int dayPos = dayWheel.getCurrentItem();

            //记录当前值
            int year = yearPos + 1901;
            int day = dayPos + 1;

            //lunar date
            // The month wheel still lists the months of the year it was built for, so after a year
            // change its position is read with the old year's leap month.
            int leapMonth = LunarCalendar.leapMonth(wheel == yearWheel ? oldValue + 1901 : year);
            boolean hasLeapMonth = leapMonth > 0;

            //从农历切换为公历
            if (wheel == typeWheel && newValue == 0 && oldValue == 1) {

                // Lunar positions map to months around the leap month L: positions below L are
                // month position+1, position L is the leap copy of month L, and positions above L
                // are month position. With L = 4, position 3 is month 4, position 4 is leap month
                // 4 and position 5 is month 5.
                int lunarMonth = monthPos;
                boolean isLeapMonth = false;
                if (hasLeapMonth) {
                    if (monthPos >= leapMonth) {
                        lunarMonth = lunarMonth;
                    } else {
                        lunarMonth += 1;
                    }
                } else {
                    lunarMonth += 1;
                }
                // Only position L itself is the leap month, and the flag tells lunarToSolar which
                // of the two months numbered L is meant.
                isLeapMonth = leapMonth > 0 && (monthPos == leapMonth);
                Logger.debug("DatePickerView", " 农历日期 :  " + "年 : " + year + " 月 : " + lunarMonth + " 日 : " + day + " 闰月 : " + leapMonth + " 当前是否是闰月 : " + (isLeapMonth ? 1 : 0));
                int newDate[] = LunarCalendar.lunarToSolar(year, lunarMonth, day, isLeapMonth);
                // Rebuilds the month and day wheels with numeric ranges for the converted date and
                // moves the year wheel to its year.
                updateSolar(newDate[0], newDate[1], newDate[2]);
                Logger.debug("DatePickerView", "转换后公历 : " + "年" + newDate[0] + "月" + newDate[1] + "日" + newDate[2]);
            }
            //从公历切换为农历
            if (wheel == typeWheel && newValue == 1 && oldValue == 0) {

                // The solar month position is zero-based, so position 2 is March.
                int month = monthPos + 1;
                Logger.debug("DatePickerView", " 公历日期 :  " + "年 : " + year + " 月 : " + month + " 日 : " + day);
                int newDate[] = LunarCalendar.solarToLunar(year, month, day);
                // solarToLunar returns year, month, day and a leap flag (above 0 for a leap
                // month), which updateLunar takes in that order.
                updateLunar(newDate[0], newDate[1], newDate[2], newDate[3]);
                Logger.debug("DatePickerView", "转换后农历 : " + "年" + newDate[0] + "月" + newDate[1] + "日" + newDate[2] + "是否是闰月" + newDate[3]);
            }

            // Year or month moved in solar mode: refreshing with the same numbers gives the day
            // wheel the new month's length, e.g. 31 March moved to April becomes 30 April.
            if (wheel != typeWheel && typePos == 0) {

                int month = monthPos + 1;
                updateSolar(year, month, day);
            }

            // Year or month moved in lunar mode: the month position is decoded with the same leap
            // mapping as above and the lunar wheels are rebuilt, since another year can have a
            // different leap month and month names.
            if (wheel != typeWheel && typePos == 1) {

                int lunarMonth = monthPos;
                boolean isLeapMonth = false;
                if (hasLeapMonth) {
                    if (monthPos >= leapMonth) {
                        lunarMonth = lunarMonth;
                    } else {
                        lunarMonth += 1;
                    }
                } else {
                    lunarMonth += 1;
                }

                isLeapMonth = leapMonth > 0 && (monthPos == leapMonth);

                updateLunar(year, lunarMonth, day, isLeapMonth ? 1 : 0);
            }
        }
    };

    /**
     * Each constructor builds the wheels and shows today's date in solar mode.
     */
    public DatePickerView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    /**
     * 使用阳历公式刷新
     */
    private void updateSolar(int year, int month, int day) {
        Logger.debug("DatePickerView", "update Normal " + " year : " + year + " month : " + month + " day : " + day);
        //month
        int count = 12;
        // Rebuilt on every call because lunar mode replaces this adapter with month names;
        // switching back needs the numeric 1 to 12 list again.
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, count);
        setWheelStyle(monthAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(month - 1);
        //day
        count = LunarCalendar.solarMonthDays(year, month);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, count);
        setWheelStyle(dayAdapter);
        dayWheel.setViewAdapter(dayAdapter);
        // Clamps a day the new month lacks: day 31 in a 30-day month becomes position 29.
        day = Math.min(count, day);
        dayWheel.setCurrentItem(day - 1);
        //year
        // Set last: its change event reads the month and day wheels, which now hold solar values
        yearWheel.setCurrentItem(year - 1901);
    }

    /**
     * 初始化日期选择器
     *
     * @param type  阳历：0 阴历：1
     * @param year //年
     * @param month //月
     * @param day   //日
     */
    private void initType(int type, int year, int month, int day) {
        Logger.debug("DatePickerView", "init type : " + type + " year : " + year + " month : " + month + " day : " + day);
        //date type  阳历 0 农历 1
        String[] types = {"公历", "农历"};
        ArrayWheelAdapter typeAdapter = new ArrayWheelAdapter<String>(context, types);
        setWheelStyle(typeAdapter);
        typeWheel.setViewAdapter(typeAdapter);
        typeWheel.setCurrentItem(type);

        //year
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, 1901, 2049);
        setWheelStyle(yearAdapter);
        // The year adapter is built only here; updateSolar and updateLunar just move its position.
        yearWheel.setViewAdapter(yearAdapter);
        // year must be within 1901–2049; 2016 becomes position 115.
        yearWheel.setCurrentItem(year - 1901);

        //type
        if (type == 0) {

            updateSolar(year, month, day);
        } else {
            // For lunar mode the given date is solar, so it is converted first.
            int newDate[] = LunarCalendar.solarToLunar(year, month, day);
            updateLunar(newDate[0], newDate[1], newDate[2], newDate[3]);
        }
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.picker_date, this);

        typeWheel = (WheelView) view.findViewById(R.id.wheel_type);
        yearWheel = (WheelView) view.findViewById(R.id.wheel_year);
        monthWheel = (WheelView) view.findViewById(R.id.wheel_month);
        dayWheel = (WheelView) view.findViewById(R.id.wheel_day);

        setupWheel(typeWheel);
        setupWheel(yearWheel);
        setupWheel(monthWheel);
        setupWheel(dayWheel);

        // Starts on today's date in solar mode; Calendar.MONTH is zero-based, hence the +1.
        // initType runs before any listener is attached, so its setCurrentItem calls reach no
        // conversion logic.
        Calendar calendar = Calendar.getInstance();

        //update year month day
        initType(0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        //listener
        typeWheel.addChangingListener(changeListener);
        yearWheel.addChangingListener(changeListener);
        monthWheel.addChangingListener(changeListener);
    }

    /**
     * 设置Wheel的基本属性
     */
    private void setupWheel(WheelView wheel) {
        wheel.setWheelBackground(R.drawable.wheel_bg_holo);
        wheel.setWheelForeground(R.drawable.wheel_val_holo);
        wheel.setShadowColor(0, 0, 0);
    }

    /**
     * set DataPickerView style
     */
    private void setWheelStyle(AbstractWheelTextAdapter adapter) {
        // Shared by every adapter the picker builds, so rebuilt month and day adapters look like
        // the originals.
        adapter.setTextColor(context.getResources().getColor(R.color.white));
        adapter.a(FontUtils.getTypeface());
        adapter.setTextSize(18);
        adapter.d(context.getResources().getDimensionPixelSize(R.dimen.wheel_date_text_padding));
        adapter.e(context.getResources().getDimensionPixelSize(R.dimen.wheel_date_text_padding));
    }

    /**
     * 使用农历公式刷新
     *
     * @param leapStatus //是否是闰月
     */
    private void updateLunar(int year, int month, int day, int leapStatus) {
        Logger.debug("DatePickerView", "update Lunar " + " year : " + year + " month : " + month + " day : " + day);
        //year
        yearWheel.setCurrentItem(year - 1901);
        //month
        int monthPos = LunarCalendar.lunarMonthIndex(year, month, leapStatus);
        String monthNames[] = LunarCalendar.lunarMonthNames(year);
        ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(context, monthNames);
        setWheelStyle(monthAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(monthPos);
        //calculate month days
        int monthDays;
        // Day names and month length both depend on whether this is the leap month, so the flag
        // must agree with the month position set above.
        boolean lunarLeap = (leapStatus > 0);
        String[] dayNames = LunarCalendar.lunarDayNames(year, month, lunarLeap);
        monthDays = LunarCalendar.lunarMonthDays(year, month, lunarLeap);
        //day
        ArrayWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, dayNames);
        setWheelStyle(dayAdapter);
        dayWheel.setViewAdapter(dayAdapter);
        // Clamps the day as updateSolar does, e.g. day 30 in a 29-day month becomes position 28.
        day = Math.min(monthDays, day);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * 根据传进来的年月计算
     */
    public void initPicker(int type, String birthday) {
        // The string is always read as a solar yyyy-MM-dd date; for type 1 it is converted to
        // lunar before display.
        Calendar calendar = DateUtils.parseCalendar(birthday, "yyyy-MM-dd");
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Logger.debug("DatePickerView", "init Picker " + " type : " + type + " year : " + year + " month : " + month + " day : " + day);
        if (type == 0) {

            typeWheel.setCurrentItem(0);
            updateSolar(year, month, day);
        } else {

            typeWheel.setCurrentItem(1);
            int newDate[] = LunarCalendar.solarToLunar(year, month, day);
            updateLunar(newDate[0], newDate[1], newDate[2], newDate[3]);
        }
    }

    /**
     * Builds a Chinese lunar date such as 2016年, then 闰 for a leap month, the month numeral with
     * 月, and the day name; a solar selection is converted with solarToLunar first, a lunar one is
     * decoded with the leap-month mapping used in the listener.
     */
    public String getChinaDateString() {
        StringBuffer stringBuffer = new StringBuffer();
        int typePos = typeWheel.getCurrentItem();//农历，阳历参数
        int yearPos = yearWheel.getCurrentItem();
        int monthPos = monthWheel.getCurrentItem();
        int dayPos = dayWheel.getCurrentItem();

        //记录当前值
        int year = yearPos + 1901;
        int month;
        int day = dayPos + 1;

        //lunar date
        int leapMonth = LunarCalendar.leapMonth(year);
        boolean hasLeapMonth = leapMonth > 0;

        //选择的是阳历，需要转换成农历
        if (typePos == 0) {
            day = dayPos + 1;
            int newDate[] = LunarCalendar.solarToLunar(year, monthPos + 1, day);
            stringBuffer.append(newDate[0] + "年");
            if (newDate[3] > 0) stringBuffer.append("闰");
            // monthNumerals is indexed from 0, so month 1 reads entry 0.
            stringBuffer.append(LunarCalendar.monthNumerals[newDate[1] - 1] + "月");
            stringBuffer.append(LunarCalendar.lunarDayName(newDate[2]));
            //选择的是农历
        } else if (typePos == 1) {

            if (hasLeapMonth) {
                if (monthPos >= leapMonth) {
                    month = monthPos;
                } else {
                    month = monthPos + 1;
                }
            } else {
                month = monthPos + 1;
            }
            boolean isLeapMonth = leapMonth > 0 && (monthPos == leapMonth);

            stringBuffer.append(year + "年");
            if (isLeapMonth) stringBuffer.append("闰");
            stringBuffer.append(LunarCalendar.monthNumerals[month - 1] + "月");
            stringBuffer.append(LunarCalendar.lunarDayName(day));
        }

        return stringBuffer.toString();
    }

    /**
     * Returns year-month-day with no zero padding, e.g. 2016-3-5; a lunar selection is decoded
     * with the leap-month mapping and converted with lunarToSolar.
     */
    public String getNormalDateString() {

        StringBuffer stringBuffer = new StringBuffer();
        int typePos = typeWheel.getCurrentItem();//农历，阳历参数
        int yearPos = yearWheel.getCurrentItem();
        int monthPos = monthWheel.getCurrentItem();
        int dayPos = dayWheel.getCurrentItem();

        //记录当前值
        int year = yearPos + 1901;
        int month;
        int day = dayPos + 1;

        //lunar date
        int leapMonth = LunarCalendar.leapMonth(year);
        boolean hasLeapMonth = leapMonth > 0;

        //选择的是阳历
        if (typePos == 0) {
            month = monthPos + 1;

            stringBuffer.append(year + "-");
            stringBuffer.append(month + "-");
            stringBuffer.append(day);
            //选择的是农历，需要转换成阳历
        } else if (typePos == 1) {

            if (hasLeapMonth) {
                if (monthPos >= leapMonth) {
                    month = monthPos;
                } else {
                    month = monthPos + 1;
                }
            } else {
                month = monthPos + 1;
            }
            boolean isLeapMonth = leapMonth > 0 && (monthPos == leapMonth);
            int newDate[] = LunarCalendar.lunarToSolar(year, month, day, isLeapMonth);

            stringBuffer.append(newDate[0] + "-");
            stringBuffer.append(newDate[1] + "-");
            stringBuffer.append(newDate[2]);
        }

        return stringBuffer.toString();
    }

    /**
     * 0 for solar, 1 for lunar, matching the type argument of initPicker.
     */
    public int getPickerDateType() {
        return typeWheel.getCurrentItem();
    }
}
