/*
 * Shows a full-width dialog pinned to the bottom of the window, holding a DatePicker that starts
 * on the date given with a month from 1, and passes either the chosen date or a cancel to the
 * listener. The layout is inflated in the constructor, while the window is sized and the views are
 * wired in onCreate. Neither button dismisses the dialog itself, so the listener has to do that.
 */
package com.drarivo.suite.nicecountdown.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DatePickerBottomDialog extends Dialog {

    private OnDateSelectedListener listener;
    private Context context;
    private View contentView;
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * @param month month starting at 1
     */
    public DatePickerBottomDialog(Context context, OnDateSelectedListener listener, int year, int month, int dayOfMonth) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        // Inflated without a parent, so onCreate's window attributes decide its width and height.
        contentView = View.inflate(context, R.layout.date_picker_diglog, null);
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
    }

    private void bindViews(View view) {
        TextView cancelView = (TextView) view.findViewById(R.id.date_picker_cancel_tv);
        TextView confirmView = (TextView) view.findViewById(R.id.date_picker_confirm_tv);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getTimeZone("GMT+8:00");
        calendar.setTimeZone(timeZone);
        // Caps the picker at the current moment, so future dates cannot be chosen.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        // Converts the 1-based month to the picker's 0-based one, e.g. 3 becomes 2. The change
        // listener does nothing, so the picker's value is read only on confirm.
        datePicker.init(year, month - 1, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing focus commits a value still being typed into the picker's fields before
                // it is read.
                datePicker.clearFocus();
                final int year = datePicker.getYear();
                final int month = datePicker.getMonth() + 1; // 月份是从0开始的，正式数据需要+1
                final int dayOfMonth = datePicker.getDayOfMonth();
                listener.onDateSelected(year, month, dayOfMonth);


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Back or an outside tap cancels the dialog itself without calling listener.onCancel.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        // Bottom gravity with a match_parent width and a wrap_content height makes the dialog a
        // full-width sheet.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        bindViews(contentView);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int dayOfMonth);

        void onCancel();
    }
}
