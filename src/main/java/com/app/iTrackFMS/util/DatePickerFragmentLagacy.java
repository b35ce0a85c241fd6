/*
 * Shows a plain date dialog that opens on today with no date bounds. On selection it writes the
 * date to a field and to shared state, then asks a hosting map or vehicle-events screen to reload.
 * The field shows day/month/year, while DATA.date and the tag hold year-month-day; neither form is
 * zero-padded.
 */
package com.app.iTrackFMS.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.app.iTrackFMS.activity.vehicle.ActivityMap;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents;

import java.util.Calendar;

public class DatePickerFragmentLagacy extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    EditText editText;

    public DatePickerFragmentLagacy(EditText editText) {
        this.editText = editText;

    }

    /** The system's own re-creation of the picker, after a rotation: it closes at once. */
    public DatePickerFragmentLagacy() {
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


        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Shifts the zero-based picker month, so month index 2 and day 5 give the tag year-3-5 and
        // the text 5/3/year.
        monthOfYear = monthOfYear + 1;
        // Records in shared state that a date has now been chosen.
        DATA.isDateSelected = true;
        DATA.date = year + "-" + monthOfYear + "-" + dayOfMonth;
        editText.setText(dayOfMonth + "/" + monthOfYear + "/" + year);
        editText.setTag(DATA.date);
        // Only ActivityMap and ActivityVehicleEvents are reloaded; any other host keeps just the
        // new text.
        if(getActivity() instanceof ActivityMap) {
            System.out.println("getActivity() instanceof ActivityMap: "+(getActivity() instanceof ActivityMap));
            ((ActivityMap) getActivity()).loadData();
        }else if(getActivity() instanceof ActivityVehicleEvents) {
            System.out.println("getActivity() instanceof ActivityVehicleEvents: "+(getActivity() instanceof ActivityVehicleEvents));
            ((ActivityVehicleEvents) getActivity()).loadData();
        }

    }
}
