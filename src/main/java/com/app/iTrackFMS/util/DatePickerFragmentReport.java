/*
 * Offers a date, a time, or a date followed by a time for a report text field, selected by
 * datetimeFlag. A value of 2 gives a time-only dialog, 3 gives a date dialog that then opens a
 * time dialog, and 1 or any other value gives a date-only dialog. Dates are limited to the month
 * before now and written in the stored date pattern. Times are written as zero-padded 12-hour
 * text. Nothing here reloads a screen; the caller reads the field or its tag.
 */
package com.app.iTrackFMS.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.app.iTrackFMS.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragmentReport extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView editText;
/**
 * Static, so the constructor's write is shared: onCreateDialog and onDateSet read whatever value
 * the most recent constructor call stored.
 */
public static  int datetimeFlag =1;
public static Date strtDate;
    public DatePickerFragmentReport(TextView editText,int datetimeFlag) {
        this.editText = editText;
        this.datetimeFlag = datetimeFlag;
    }

    /** The system's own re-creation of the picker, after a rotation: it closes at once. */
    public DatePickerFragmentReport() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field the picker wrote to went with the screen before the rotation.
        if (editText == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Time-only mode returns the time dialog itself, so the DialogFragment shows and dismisses
        // it just as it does the date dialog.
        if (datetimeFlag == 2) {
           return getTimePickerDialog(editText,getActivity());
        } else if (datetimeFlag == 1 || datetimeFlag == 3) {
            return getDatePickerDialog();
        }else {
            return getDatePickerDialog();
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Zero-based month plus one: index 2 and day 5 give "3/5/" plus the year. The text is
        // parsed back below and reformatted with the date_formate preference (default yyyy/MM/dd);
        // if parsing fails, the M/d/yyyy text is kept.
        DATA.date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;

        try {
            Date mdate = new SimpleDateFormat("M/d/yyyy").parse(DATA.date);

            final SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
            DATA.date = new SimpleDateFormat(sharedPrefsHelper.get("date_formate", "yyyy/MM/dd")).format(mdate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        editText.setText(DATA.date);
        editText.setTag(DATA.date);

        // Only mode 3 chains the time dialog, which appends the time to the date just written.
        if (this.datetimeFlag == 3) {
            setTimeByTimePicker(editText, getActivity());
        }
    }

    /**
     * Shared by both time dialogs: set to the current time before each dialog is built, then
     * overwritten by the listener with the 12-hour hour and the minute.
     */
    int hour;
    int minute;


    public TimePickerDialog getTimePickerDialog(TextView editText, Activity activity) {
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, R.style.DatePickerTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourin, int minuteIn) {
                hour = hourin;
                minute = minuteIn;

                String am_pm;
                // 12-hour conversion: 15 becomes 3 PM, 0 becomes 12 AM, 12 stays PM, and 1 to 11
                // stay AM. The parse and format below then pad "3:07 PM" to "03:07 PM".
                if (hour > 12) {
                    hour -= 12;
                    am_pm = "PM";

                } else if (hour == 0) {
                    hour += 12;
                    am_pm = "AM";

                } else if (hour == 12) {
                    am_pm = "PM";
                } else {
                    am_pm = "AM";
                }
                String mMinute;

                if (minute < 10) {
                    mMinute = "0" + minute;
                } else {
                    mMinute = String.valueOf(minute);
                }

                String timeSet;
                timeSet = hour + ":" + mMinute + " " + am_pm;
                try {
                    Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeSet);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
                    timeSet = displayFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replaces the text, since in time-only mode the field holds just the time; the
                // tag copies it.
                editText.setText("" + timeSet);
                editText.setTag(editText.getText().toString());

            }
        }, hour, minute, false);

        timePickerDialog.setTitle("Select Time");
    // Not shown here; onCreateDialog hands it to the fragment, which shows it.
    return  timePickerDialog;
    }

    public DatePickerDialog getDatePickerDialog() {
        // Creating DatePickerDialog default current date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);



        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, this, year, month, day);



        // set max date
        dialog.getDatePicker().setMaxDate(new java.util.Date().getTime()); // disabled future date

        // set prev month date
        java.util.Date date = new java.util.Date();
        Calendar minCalendar = Calendar.getInstance();

        minCalendar.setTime(date);
        minCalendar.add(Calendar.MONTH, -1);

        long min = minCalendar.getTime().getTime();
        // The range runs from one calendar month before now up to now, whatever the flag.
        dialog.getDatePicker().setMinDate(min);


        return dialog;
    }

    /**
     * Builds and shows a separate time dialog itself, because the fragment's own dialog is the
     * date picker; its listener appends the time after a space.
     */
    public void setTimeByTimePicker(TextView editText,Activity activity) {
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, R.style.DatePickerTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourin, int minuteIn) {
                hour = hourin;
                minute = minuteIn;

                String am_pm;
                if (hour > 12) {
                    hour -= 12;
                    am_pm = "PM";

                } else if (hour == 0) {
                    hour += 12;
                    am_pm = "AM";

                } else if (hour == 12) {
                    am_pm = "PM";
                } else {
                    am_pm = "AM";
                }
                String mMinute;

                if (minute < 10) {
                    mMinute = "0" + minute;
                } else {
                    mMinute = String.valueOf(minute);
                }

                String timeSet;
                timeSet = hour + ":" + mMinute + " " + am_pm;
                try {
                    Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeSet);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
                    timeSet = displayFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                editText.append(" " + timeSet);
                editText.setTag(editText.getText().toString());
            }
        }, hour, minute, false);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

}
