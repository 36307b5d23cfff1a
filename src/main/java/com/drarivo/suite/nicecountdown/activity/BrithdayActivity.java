/*
 * Lets the user choose a birthday with a bottom date picker, saves it as a "year-month-day" string
 * under the "brithday" preference, then opens ZUIDaysActivity and closes. initLayout reads
 * preferences and editMode, which initServices sets, so initServices has to run before initLayout.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.widget.datepicker.DatePickerBottomDialog;

import java.util.Calendar;
import java.util.TimeZone;

public class BrithdayActivity extends BaseActivity {
  private TextView startButton;
  private boolean editMode;

  /**
   * Starting values; initLayout always overwrites them, either from the stored birthday or with
   * today's date.
   */
  private int year = 1991;
  private int month = 4;
  private int day = 23;
  private Dialog datePickerDialog;
  private TextView birthdayText;
  private PrefsManager preferences;

  @Override protected void initLayout(Bundle savedInstanceState) {
    setContentView(R.layout.brithday_activity);
    birthdayText  = ((TextView)findViewById(R.id.brithday_time_tv));
    startButton = ((TextView) findViewById(R.id.start_my_time_tv));
    if(editMode)
      startButton.setText("确认修改");
    // A stored "1991-4-23" splits into 1991, 4 and 23. If parsing throws, the fields fall back to
    // today in GMT+8, but the label still shows the stored text.
    if(!preferences.getString("brithday","").equals("")) {
      String[] date = preferences.getString("brithday","").split("-");
      try{
        year = Integer.parseInt(date[0]);
        month = Integer.parseInt(date[1]);
        day = Integer.parseInt(date[2]);
      }catch (Exception e){
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        year = c.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to get the 1 to 12 form used in the stored
        // string.
        month = c.get(Calendar.MONTH)+1;
        day = c.get(Calendar.DAY_OF_MONTH);
      }
      birthdayText.setText(preferences.getString("brithday",""));
    } else {
      Calendar c = Calendar.getInstance();
      c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH)+1;
      day = c.get(Calendar.DAY_OF_MONTH);
      birthdayText.setText(year+"-"+month+"-"+day);
    }
    // The picker is built once with the values at this moment; later selections update the fields
    // but not this dialog's starting date.
    datePickerDialog = new DatePickerBottomDialog(this,dateSetListener,year,month,day);
  }

  @Override protected void initServices() {
    editMode = getIntent().getBooleanExtra("brithday_edit",false);
    preferences = PrefsManager.getInstance(getContext());
  }

  @Override protected void bindListeners() {
    birthdayText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(datePickerDialog != null){
          datePickerDialog.show();
        }
      }
    });
    startButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Saved in the same dash-separated form that initLayout splits on the next visit.
        PrefsManager.getInstance(getContext()).putString("brithday", year + "-" + month + "-" + day);
        Intent intent = new Intent(getActivity(), ZUIDaysActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
      }
    });
  }

  private DatePickerBottomDialog.OnDateSelectedListener dateSetListener = new DatePickerBottomDialog.OnDateSelectedListener() {
    @Override
    public void onCancel() {
      datePickerDialog.dismiss();
    }

    @Override
    public void onDateSelected(int year, int month, int day) {
      BrithdayActivity.this.month = month;
      BrithdayActivity.this.day = day;
      BrithdayActivity.this.year = year;
      datePickerDialog.dismiss();
      birthdayText.setText(year + "-" + month + "-" + day);
    }
  };
}
