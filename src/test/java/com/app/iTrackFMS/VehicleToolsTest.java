package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The vehicle list's row tools: sensors, trace, immobilize / mobilize (the share link: LiveMonitorTest). */
public class VehicleToolsTest extends AppTestBase {

    @Test
    public void sensorsFillEveryModuleCardAndTheSpeedHoursPickerReloadsSpeed() {
        ActivitySensersInfo s = openFromRow("DXB-1021", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        Spinner sp = s.findViewById(R.id.spSensor);
        waitFor(() -> rows(s, R.id.lvCanbusInfo).size() == 4 && rows(s, R.id.lvWeightInfo).size() == 3
                && rows(s, R.id.lvFuelInfo).size() == 3 && rows(s, R.id.lvHumidityInfo).size() == 4
                && rows(s, R.id.lvSpeedInfo).size() == 4 && rows(s, R.id.lvTemperatureInfo).size() == 10);
        assertEquals("DXB-1021", text(s, R.id.tvVehicleNo));
        assertEquals(8, sp.getCount());
        assertEquals("All Sensors", sp.getSelectedItem());
        assertRow(s, R.id.lvCanbusInfo, "Engine Rpm 1850.00");
        assertRow(s, R.id.lvWeightInfo, "Current Weight 12450.00");
        assertRow(s, R.id.lvFuelInfo, "Fuel Level 62.40");
        assertRow(s, R.id.lvHumidityInfo, "Current Humidity 58.00");
        assertRow(s, R.id.lvSpeedInfo, "Max Speed 118.00");

        sp.setSelection(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Fuel", sp.getSelectedItem());
        assertEquals(View.VISIBLE, s.findViewById(R.id.cvFuel).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.cvCanbus).getVisibility());

        click(s, R.id.btnSpeedHours);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<View> found = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), NumberPicker.class, found);
        ((NumberPicker) found.get(0)).setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", text(s, R.id.btnSpeedHours));
        // Over the last 2 hours the highest speed is 58 (it was 118 over 12 hours).
        waitFor(() -> rows(s, R.id.lvSpeedInfo).contains("Max Speed 58.00"));
    }

    @Test
    public void sensorsHumidityAndTemperatureFollowTheirTimeRangeAndRejectBadRanges() {
        ActivitySensersInfo s = openFromRow("DXB-1021", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        waitFor(() -> rows(s, R.id.lvHumidityInfo).size() == 4 && rows(s, R.id.lvTemperatureInfo).size() == 10);

        // Humidity of the last 3 hours: readings 58 (30 min ago) and 61 (2.5 h ago).
        pick(s, R.id.etStrtDate, -180);
        waitFor(() -> rows(s, R.id.lvHumidityInfo).contains("Min Humidity 58.00"));
        assertRow(s, R.id.lvHumidityInfo, "Max Humidity 61.00");
        pick(s, R.id.etStrtDateTemp, -180);
        waitFor(() -> rows(s, R.id.lvTemperatureInfo).size() == 2);

        // A start after the end, and a range of more than 24 hours, are refused.
        pick(s, R.id.etStrtDate, 2);
        assertEquals("", ((TextView) s.findViewById(R.id.etEndDate)).getError().toString());
        assertTrue(lastToast().startsWith("The end date "));
        pick(s, R.id.etStrtDateTemp, -30 * 60);
        assertEquals(s.getString(R.string.str167), lastToast());
        settle(500);
        assertEquals(2, rows(s, R.id.lvTemperatureInfo).size());
    }

    @Test
    public void sensorsOfAVehicleWithoutModulesAskToSearchAnother() {
        ActivitySensersInfo s = openFromRow("DXB-2045", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.str184), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(s.isFinishing());

        // Another vehicle picked in the search box: its two modules, speed and "all".
        android.widget.AutoCompleteTextView search = s.findViewById(R.id.actvSearch);
        search.setText("SHJ-33");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        waitFor(search::isPopupShowing);
        search.setListSelection(0);
        search.performCompletion();
        waitFor(() -> rows(s, R.id.lvFuelInfo).size() > 0 && rows(s, R.id.lvTemperatureInfo).size() > 0);
        assertEquals("SHJ-3310", text(s, R.id.tvVehicleNo));
        assertEquals(5, ((Spinner) s.findViewById(R.id.spSensor)).getCount());
    }

    @Test
    public void traceMapShowsTheLatestPositionOfTheTraceOrSaysThereIsNone() {
        ActivityTraceMap t = openFromRow("DXB-1021", R.id.tvViewTraceInfo, ActivityTraceMap.class);
        waitFor(() -> markers(t).size() == 1);
        View marker = markers(t).get(0);
        assertEquals("DXB-1021", marker.getContentDescription());
        marker.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View window = infoWindow(t);
        assertEquals("DXB-1021", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Speed : 52", ((TextView) window.findViewById(R.id.snippet1)).getText().toString());

        // The offline vehicle reported 3 days ago: no trace of the last 2 hours.
        ActivityTraceMap none = openFromRow("DXB-4102", R.id.tvViewTraceInfo, ActivityTraceMap.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(none.getString(R.string.str186) + "DXB-4102",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(markers(none).isEmpty());
    }

    @Test
    public void immobilizeAndMobilizeFromTheListWithTheLabelFollowingTheState() {
        ActivityVehicalList list = openList();
        TextView cmd = row(list, "DXB-1021").findViewById(R.id.tvSendCommands);
        assertEquals("Immobilize", cmd.getText().toString());
        cmd.performClick();
        answer(list.getString(R.string.str217) + " DXB-1021", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> replyDialog("success - Immobilized - Immobilize command delivered to DXB-1021"));
        assertEquals("Mobilize", commandLabel(list, "DXB-1021"));

        row(list, "DXB-1021").findViewById(R.id.tvSendCommands).performClick();
        answer(list.getString(R.string.str218) + " DXB-1021", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> replyDialog("success - Mobilized - Mobilize command delivered to DXB-1021"));
        assertEquals("Immobilize", commandLabel(list, "DXB-1021"));
    }

    @Test
    public void aFailedImmobilizeIsScheduledAndCancelledFromTheListOrTheNotification() {
        ActivityVehicalList list = openList();
        NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (int round = 0; round < 2; round++) {
            row(list, "DXB-4102").findViewById(R.id.tvSendCommands).performClick();
            answer(list.getString(R.string.str217) + " DXB-4102", DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> replyDialog("failed - Mobilized. Would you like to schedule the command?"));
            answer("failed - Mobilized. Would you like to schedule the command?", DialogInterface.BUTTON_POSITIVE);
            assertEquals("Scheduled", commandLabel(list, "DXB-4102"));
            assertEquals(1, shadowOf(nm).size());
            android.app.Notification n = shadowOf(nm).getNotification(1);
            assertTrue((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
            // The retry comes 1 s later and fails again: a toast, no new question.
            waitFor(() -> "failed - Mobilized".equals(lastToast()));

            if (round == 0) {
                row(list, "DXB-4102").findViewById(R.id.tvSendCommands).performClick();
                answer(list.getString(R.string.str216), DialogInterface.BUTTON_POSITIVE);
                assertEquals("Immobilize", commandLabel(list, "DXB-4102"));
            } else {
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                MainActivity home = build(MainActivity.class, tap).setup().get();
                answer(home.getString(R.string.str216), DialogInterface.BUTTON_POSITIVE);
                assertEquals("", prefs().get("immoblize_sheduled_vehicle_id", "x"));
            }
            assertEquals(0, shadowOf(nm).size());
            // No more retries.
            org.robolectric.shadows.ShadowToast.reset();
            settle(1500);
            assertTrue(lastToast() == null);
        }
    }

    @Test
    public void theFilterScreensImmobilizeButtonActsOnTheFirstVehicleFound() {
        ActivityVehicleFilter f = openFilter();
        click(f, R.id.btnLoadVehical);
        waitForActivity(ActivityVehicalList.class);
        click(f, R.id.btnImmobilizeVehical);
        waitFor(() -> replyDialog("Immobilize command delivered to DXB-1021"));
        assertEquals("Mobilize", text(f, R.id.btnImmobilizeVehical));
        click(f, R.id.btnImmobilizeVehical);
        waitFor(() -> replyDialog("Mobilize command delivered to DXB-1021"));
        assertEquals("Immobilize", text(f, R.id.btnImmobilizeVehical));
    }

    // ---- helpers

    /** The filter at site "all", whatever an earlier search left remembered. */
    private ActivityVehicleFilter openFilter() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layVehical);
        ActivityVehicleFilter f = waitForActivity(ActivityVehicleFilter.class);
        ((Spinner) f.findViewById(R.id.spSites)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return f;
    }

    private ActivityVehicalList openList() {
        click(openFilter(), R.id.btnLoadVehical);
        return waitForActivity(ActivityVehicalList.class);
    }

    private <T extends android.app.Activity> T openFromRow(String plate, int link, Class<T> cls) {
        ActivityVehicalList list = openList();
        row(list, plate).findViewById(link).performClick();
        return waitForActivity(cls);
    }

    static View row(ActivityVehicalList list, String plate) {
        ListView lv = list.findViewById(R.id.lvVehicals);
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (plate.equals(((TextView) r.findViewById(R.id.tvVehicleNo)).getText().toString())) return r;
        }
        fail("no row " + plate);
        return null;
    }

    private void assertRow(android.app.Activity a, int listId, String row) {
        assertTrue(rows(a, listId).toString(), rows(a, listId).contains(row));
    }

    private String commandLabel(ActivityVehicalList list, String plate) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) row(list, plate).findViewById(R.id.tvSendCommands)).getText().toString();
    }

    /** The texts of each row of a list on the screen, joined by spaces. */
    private List<String> rows(android.app.Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<View> tvs = new ArrayList<>();
            collect(lv.getAdapter().getView(i, null, lv), TextView.class, tvs);
            StringBuilder sb = new StringBuilder();
            for (View tv : tvs) {
                String t = ((TextView) tv).getText().toString();
                if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : " ").append(t);
            }
            out.add(sb.toString());
        }
        return out;
    }

    private void collect(View v, Class<?> cls, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    /** Taps the date field, then picks the day and the time this many minutes from now, as a user would. */
    static void pick(android.app.Activity a, int field, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        assertTrue(a.findViewById(field).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private boolean replyDialog(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private void answer(String message, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The visible markers of the screen's map: image views in the map fragment's view. */
    static List<View> markers(android.app.Activity a) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup map = (ViewGroup) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView();
        List<View> out = new ArrayList<>();
        ViewGroup column = (ViewGroup) map.getChildAt(0);
        for (int i = 0; i < column.getChildCount(); i++) out.add(column.getChildAt(i));
        return out;
    }

    static View infoWindow(android.app.Activity a) {
        ViewGroup map = (ViewGroup) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.map).getView();
        assertTrue(map.getChildCount() > 1);
        return map.getChildAt(map.getChildCount() - 1);
    }
}
