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

/**
 * Four wheels: type (0 solar, 1 lunar), year (1901–2049, position = year − 1901), month and day
 * (position = day − 1). In solar mode the month wheel has 12 numeric items. In lunar mode it holds
 * this year's lunar month names.
 */
public class DatePickerView extends LinearLayout {

    private WheelView typeWheel;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Context context;
    /**
     * 由于农历存在闰月，所以监听器内需要根据当前滚轮的值来换算日期
     */
    OnWheelChangedListener changeListener = new OnWheelChangedListener() {

        // A type change converts the shown date to the other calendar. A year or month change
        // rebuilds the month and day wheels in the current calendar. The day wheel has no
        // listener, so day changes never reach here.
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            int typePos = typeWheel.getCurrentItem();//农历，阳历参数
            int yearPos = yearWheel.getCurrentItem();
            int monthPos = monthWheel.getCurrentItem();
            int dayPos = dayWheel.getCurrentItem();

            //记录当前值
            int mYear = yearPos + 1901;
            // This day may be past the end of the rebuilt month; updateSolar and updateLunar clamp
            // it.
            int mDay = dayPos + 1;

            //lunar date
            // The month wheel still lists the months of the year it was built for, so after a year
            // change its position is read with the old year's leap month.
            int lunarMonth = LunarCalendar.leapMonth(wheel == yearWheel ? oldValue + 1901 : mYear);
            boolean mHasLunarMonth = lunarMonth > 0;

            //从农历切换为公历
            if (wheel == typeWheel && newValue == 0 && oldValue == 1) {

                // Lunar month position to month number when the year has leap month L, e.g. L = 4:
                // positions 0–3 give months 1–4, position 4 gives leap 4, position 5 gives month
                // 5. Without a leap month, month = position + 1.
                int mLunarMonth = monthPos;
                boolean isLeapMonth = false;
                if (mHasLunarMonth) {
                    if (monthPos >= lunarMonth) {
                        mLunarMonth = mLunarMonth;
                    } else {
                        mLunarMonth += 1;
                    }
                } else {
                    mLunarMonth += 1;
                }
                // Only the position exactly equal to L is the leap month.
                isLeapMonth = lunarMonth > 0 && (monthPos == lunarMonth);
                Logger.debug("DatePickerView", " 农历日期 :  " + "年 : " + mYear + " 月 : " + mLunarMonth + " 日 : " + mDay + " 闰月 : " + lunarMonth + " 当前是否是闰月 : " + (isLeapMonth ? 1 : 0));
                // Result is {year, month, day} in the solar calendar.
                int newDay[] = LunarCalendar.lunarToSolar(mYear, mLunarMonth, mDay, isLeapMonth);
                updateSolar(newDay[0], newDay[1], newDay[2]);
                Logger.debug("DatePickerView", "转换后公历 : " + "年" + newDay[0] + "月" + newDay[1] + "日" + newDay[2]);
            }
            //从公历切换为农历
            if (wheel == typeWheel && newValue == 1 && oldValue == 0) {

                int mMonth = monthPos + 1;
                Logger.debug("DatePickerView", " 公历日期 :  " + "年 : " + mYear + " 月 : " + mMonth + " 日 : " + mDay);
                // Result is {year, month, day, leap flag}; updateLunar treats a flag above 0 as
                // leap.
                int newDay[] = LunarCalendar.solarToLunar(mYear, mMonth, mDay);
                updateLunar(newDay[0], newDay[1], newDay[2], newDay[3]);
                Logger.debug("DatePickerView", "转换后农历 : " + "年" + newDay[0] + "月" + newDay[1] + "日" + newDay[2] + "是否是闰月" + newDay[3]);
            }

            // Skipped when the type wheel itself changed, so a type switch is handled only by the
            // branches above.
            if (wheel != typeWheel && typePos == 0) {

                int mMonth = monthPos + 1;
                updateSolar(mYear, mMonth, mDay);
            }

            if (wheel != typeWheel && typePos == 1) {

                int mLunarMonth = monthPos;
                boolean isLeapMonth = false;
                if (mHasLunarMonth) {
                    if (monthPos >= lunarMonth) {
                        mLunarMonth = mLunarMonth;
                    } else {
                        mLunarMonth += 1;
                    }
                } else {
                    mLunarMonth += 1;
                }

                isLeapMonth = lunarMonth > 0 && (monthPos == lunarMonth);

                updateLunar(mYear, mLunarMonth, mDay, isLeapMonth ? 1 : 0);
            }
        }
    };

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
    private void updateSolar(int mYear, int mMonth, int mDay) {
        Logger.debug("DatePickerView", "update Normal " + " year : " + mYear + " month : " + mMonth + " day : " + mDay);
        //month
        int month = 12;
        // Rebuilt on every update because lunar mode replaces this wheel with named months.
        NumericWheelAdapter monthDapter = new NumericWheelAdapter(context, 1, month);
        setWheelStyle(monthDapter);
        monthWheel.setViewAdapter(monthDapter);
        monthWheel.setCurrentItem(mMonth - 1);
        //day
        month = LunarCalendar.solarMonthDays(mYear, mMonth);
        NumericWheelAdapter dayDapter = new NumericWheelAdapter(context, 1, month);
        setWheelStyle(dayDapter);
        dayWheel.setViewAdapter(dayDapter);
        // Clamping keeps the day in range, e.g. day 31 moved into a 30-day month becomes 30.
        mDay = Math.min(month, mDay);
        dayWheel.setCurrentItem(mDay - 1);
        //year
        // Set last: its change event reads the month and day wheels, which now hold solar values
        yearWheel.setCurrentItem(mYear - 1901);
    }

    /**
     * 初始化日期选择器
     *
     * @param type  阳历：0 阴历：1
     * @param year1 //年
     * @param month //月
     * @param day   //日
     */
    private void initType(int type, int year1, int month, int day) {
        Logger.debug("DatePickerView", "init type : " + type + " year : " + year1 + " month : " + month + " day : " + day);
        //date type  阳历 0 农历 1
        String[] typeo = {"公历", "农历"};
        ArrayWheelAdapter typeDapter = new ArrayWheelAdapter<String>(context, typeo);
        setWheelStyle(typeDapter);
        typeWheel.setViewAdapter(typeDapter);
        typeWheel.setCurrentItem(type);

        //year
        NumericWheelAdapter yearDapter = new NumericWheelAdapter(context, 1901, 2049);
        setWheelStyle(yearDapter);
        yearWheel.setViewAdapter(yearDapter);
        // year1 must be within 1901–2049; 2016 becomes position 115.
        yearWheel.setCurrentItem(year1 - 1901);

        //type
        if (type == 0) {

            updateSolar(year1, month, day);
        } else {
            // The incoming date is always solar, so it is converted before the lunar wheels are
            // filled.
            int newDay[] = LunarCalendar.solarToLunar(year1, month, day);
            updateLunar(newDay[0], newDay[1], newDay[2], newDay[3]);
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

        // Calendar.MONTH is zero-based, hence the +1 below; the picker opens on today in solar
        // mode.
        Calendar calendar = Calendar.getInstance();

        //update year month day
        initType(0, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        //listener
        typeWheel.addChangingListener(changeListener);
        // Listeners are attached only after initType, so filling the initial values does not run
        // changeListener.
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
    private void setWheelStyle(AbstractWheelTextAdapter data) {
        data.setTextColor(context.getResources().getColor(R.color.white));
        data.a(FontUtils.getTypeface());
        data.setTextSize(18);
        data.d(context.getResources().getDimensionPixelSize(R.dimen.wheel_date_text_padding));
        data.e(context.getResources().getDimensionPixelSize(R.dimen.wheel_date_text_padding));
    }

    /**
     * 使用农历公式刷新
     *
     * @param status //是否是闰月
     */
    private void updateLunar(int mYear, int mMonth, int mDay, int status) {
        Logger.debug("DatePickerView", "update Lunar " + " year : " + mYear + " month : " + mMonth + " day : " + mDay);
        //year
        yearWheel.setCurrentItem(mYear - 1901);
        //month
        int monthPos = LunarCalendar.lunarMonthIndex(mYear, mMonth, status);
        // Month names depend on the year, so the month adapter is rebuilt on each update.
        String mMonths[] = LunarCalendar.lunarMonthNames(mYear);
        ArrayWheelAdapter monthDapter = new ArrayWheelAdapter<String>(context, mMonths);
        setWheelStyle(monthDapter);
        monthWheel.setViewAdapter(monthDapter);
        monthWheel.setCurrentItem(monthPos);
        //calculate month days
        int lunarDay;
        // Day names and day count both depend on whether the month is the leap one.
        boolean lunarLeap = (status > 0);
        String[] mDays = LunarCalendar.lunarDayNames(mYear, mMonth, lunarLeap);
        lunarDay = LunarCalendar.lunarMonthDays(mYear, mMonth, lunarLeap);
        //day
        ArrayWheelAdapter dayDapter = new ArrayWheelAdapter<String>(context, mDays);
        setWheelStyle(dayDapter);
        dayWheel.setViewAdapter(dayDapter);
        // A lunar month has 29 or 30 days; day 30 carried into a 29-day month becomes 29.
        mDay = Math.min(lunarDay, mDay);
        dayWheel.setCurrentItem(mDay - 1);
    }

    /**
     * 根据传进来的年月计算
     */
    public void initPicker(int type, String birthday) {
        // birthday is a solar date in yyyy-MM-dd form. It is converted to lunar when type is not
        // 0.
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
            int newDay[] = LunarCalendar.solarToLunar(year, month, day);
            updateLunar(newDay[0], newDay[1], newDay[2], newDay[3]);
        }
    }

    /**
     * Always returns lunar text: year, 闰 for a leap month, month numeral, day name. A solar
     * selection is converted first.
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
        int lunarMonth = LunarCalendar.leapMonth(year);
        boolean hasLunarMonth = lunarMonth > 0;

        //选择的是阳历，需要转换成农历
        if (typePos == 0) {
            day = dayPos + 1;
            int newDay[] = LunarCalendar.solarToLunar(year, monthPos + 1, day);
            stringBuffer.append(newDay[0] + "年");
            if (newDay[3] > 0) stringBuffer.append("闰");
            // monthNumerals is indexed from 0, so month 1 reads index 0.
            stringBuffer.append(LunarCalendar.monthNumerals[newDay[1] - 1] + "月");
            stringBuffer.append(LunarCalendar.lunarDayName(newDay[2]));
            //选择的是农历
        } else if (typePos == 1) {

            // Same position-to-month mapping as in changeListener.
            if (hasLunarMonth) {
                if (monthPos >= lunarMonth) {
                    month = monthPos;
                } else {
                    month = monthPos + 1;
                }
            } else {
                month = monthPos + 1;
            }
            boolean isLeapMonth = lunarMonth > 0 && (monthPos == lunarMonth);

            stringBuffer.append(year + "年");
            if (isLeapMonth) stringBuffer.append("闰");
            stringBuffer.append(LunarCalendar.monthNumerals[month - 1] + "月");
            stringBuffer.append(LunarCalendar.lunarDayName(day));
        }

        return stringBuffer.toString();
    }

    /**
     * Always returns a solar date as year-month-day without zero padding, e.g. 2016-3-5. A lunar
     * selection is converted first.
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
        int lunarMonth = LunarCalendar.leapMonth(year);
        boolean hasLunarMonth = lunarMonth > 0;

        //选择的是阳历
        if (typePos == 0) {
            month = monthPos + 1;

            stringBuffer.append(year + "-");
            stringBuffer.append(month + "-");
            stringBuffer.append(day);
            //选择的是农历，需要转换成阳历
        } else if (typePos == 1) {

            if (hasLunarMonth) {
                if (monthPos >= lunarMonth) {
                    month = monthPos;
                } else {
                    month = monthPos + 1;
                }
            } else {
                month = monthPos + 1;
            }
            boolean isLeapMonth = lunarMonth > 0 && (monthPos == lunarMonth);
            int newDay[] = LunarCalendar.lunarToSolar(year, month, day, isLeapMonth);

            stringBuffer.append(newDay[0] + "-");
            stringBuffer.append(newDay[1] + "-");
            stringBuffer.append(newDay[2]);
        }

        return stringBuffer.toString();
    }

    /**
     * 0 means solar, 1 means lunar.
     */
    public int getPickerDateType() {
        return typeWheel.getCurrentItem();
    }
}
