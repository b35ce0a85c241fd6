/*
 * Lets the user pick a date and then a time for a text field, writes both into it, and makes the
 * hosting screen reload. onCreateDialog builds a date dialog whose range runs from one month back
 * (or, for the end-date field, from strtDate) up to now. onDateSet formats the chosen date with
 * the stored date pattern and writes it into the field and into the shared DATA.date. It then
 * calls setTimeByTimePicker, which opens a time dialog directly rather than through this fragment.
 * That dialog's listener appends the time and calls the reload method that matches the activity's
 * type.
 */
package com.app.iTrackFMS.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.activity.vehicle.ActivityMap;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Lower bound for the end-date picker. It is public and static, so every instance shares it,
     * and this class never assigns it; while it is null, the end-date picker falls back to the
     * one-month bound.
     */
    public static Date strtDate;
    /**
     * Target field, set only by the one-argument constructor, so it is null when the system
     * re-creates the fragment through the empty constructor.
     */
    EditText editText;

    public DatePickerFragment(EditText editText) {
        this.editText = editText;

    }

    /** The system's own re-creation of the picker, after a rotation: it closes at once. */
    public DatePickerFragment() {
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
        // Creating DatePickerDialog default current date
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        // The picker opens on today's date; Calendar's month is zero-based, which is the form
        // DatePickerDialog expects.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, this, year, month, day);


        // set max date
        dialog.getDatePicker().setMaxDate(new java.util.Date().getTime());

        // Only the field with id etEndDate can use strtDate as its lower bound. Every other field,
        // and the end field while strtDate is null, gets a bound one calendar month before now, so
        // together with the max date the choice spans at most a month.
        if (editText.getId() == R.id.etEndDate) {
            if (strtDate != null) {
                dialog.getDatePicker().setMinDate(strtDate.getTime());
            } else {
                java.util.Date date = new java.util.Date();
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.setTime(date);
                // Calendar.add keeps the day valid, so starting from the 31st it clamps to the
                // last day of the previous month.
                minCalendar.add(Calendar.MONTH, -1);

                long min = minCalendar.getTime().getTime();
                dialog.getDatePicker().setMinDate(min);

            }
        } else {

            java.util.Date date = new java.util.Date();
            Calendar minCalendar = Calendar.getInstance();

            minCalendar.setTime(date);
            minCalendar.add(Calendar.MONTH, -1);

            long min = minCalendar.getTime().getTime();
            dialog.getDatePicker().setMinDate(min);
        }

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based, hence the +1: month index 2 and day 5 give "3/5/"
        // followed by the year, the form the parse below expects.
        DATA.date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;


        try {
            java.util.Date mdate = new SimpleDateFormat("M/d/yyyy").parse(DATA.date);

            final SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
            // Re-formats with the pattern saved under date_formate, defaulting to yyyy/MM/dd, so
            // the example becomes the year followed by /03/05. If parsing fails, DATA.date keeps
            // the M/d/yyyy text.
            DATA.date = new SimpleDateFormat(sharedPrefsHelper.get("date_formate", "yyyy/MM/dd")).format(mdate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        editText.setText(DATA.date);
        // The tag mirrors the text until the time listener overwrites it with the full
        // date-and-time text.
        editText.setTag(DATA.date);

        System.out.println("-- 1 getActivity() instanceof ActivityMap: "+(getActivity() instanceof ActivityMap));
        // The activity is captured here and handed to the time listener, which uses it both as the
        // dialog's context and to choose the reload call.
        setTimeByTimePicker(editText, getActivity());

    }

    /**
     * Start values for the time dialog, reset to the current time on each call; the listener then
     * overwrites them with the 12-hour form of the choice.
     */
    int hour;
    int minute;

    public void setTimeByTimePicker(EditText editText, Activity activity) {
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, R.style.DatePickerTheme, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourin, int minuteIn) {
                hour = hourin;
                minute = minuteIn;

                String am_pm;
                // Converts 24-hour input to 12-hour: 15 becomes 3 PM, 0 becomes 12 AM, 12 stays 12
                // PM, and 1 to 11 stay AM.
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
                    // Round-trips through SimpleDateFormat to zero-pad the hour: "3:07 PM" parses
                    // with the English marker and formats as "03:07 PM", with the marker then
                    // following the default locale. If parsing fails, the unpadded text is used.
                    Date date = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(timeSet);
                    SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
                    timeSet = displayFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Appends rather than replaces, so the field reads "<date> <time>", and the tag
                // copies that combined text.
                editText.append(" " + timeSet);
                editText.setTag(editText.getText().toString());

                System.out.println("-- 2 activity instanceof ActivityMap: "+(activity instanceof ActivityMap));
                // Only the first matching activity type is reloaded; any other host gets the new
                // text but no reload.
                if (activity instanceof ActivityMap) {
                    System.out.println("activity instanceof ActivityMap: "+(activity instanceof ActivityMap));
                    ((ActivityMap) activity).loadData();
                } else if (activity instanceof ActivityLiveMap) {
                    System.out.println("activity instanceof ActivityLiveMap: "+(activity instanceof ActivityLiveMap));
                    ((ActivityLiveMap) activity).getVehicleLatestState();
                } else if (activity instanceof ActivityVehicleEvents) {
                    System.out.println("activity instanceof ActivityVehicleEvents: "+(activity instanceof ActivityVehicleEvents));
                    ((ActivityVehicleEvents) activity).loadData();
                } else if (activity instanceof ActivityDriverEvents) {
                    System.out.println("activity instanceof ActivityDriverEvents: "+(activity instanceof ActivityDriverEvents));
                    ((ActivityDriverEvents) activity).loadData();
                }else if (activity instanceof ActivitySensersInfo) {
                    System.out.println("activity instanceof ActivitySensersInfo: "+(activity instanceof ActivitySensersInfo));
                    // dateFilterFor picks which sensor series to fetch again: 1 is humidity, 2 is
                    // temperature, and any other value fetches nothing.
                    if(ActivitySensersInfo.dateFilterFor ==1){
                        ((ActivitySensersInfo) activity).getHumidityData(true);
                    }else if(ActivitySensersInfo.dateFilterFor ==2){
                        ((ActivitySensersInfo) activity).getTemperatureData(true);
                    }
                }
            }
        }, hour, minute, false);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

}
