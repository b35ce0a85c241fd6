/*
 * Exercises the vehicle list's per-row tools end to end under Robolectric. Each test logs in,
 * opens the vehicle filter, loads the list and taps a link in one vehicle's row, then waits for
 * the screen that opens and reads its lists, dialogs, toasts or map markers. Because the screens
 * load their data asynchronously, checks are wrapped in waitFor, and after clicks the main looper
 * is idled so that posted listeners and dialog callbacks run before the asserts. The rows helper
 * flattens each list row's visible, non-empty texts into one space-joined line, so a label and its
 * value can be compared as one string. The command tests rely on one immobilize state that the
 * list and the filter screen share, and on a scheduled retry that posts an ongoing notification
 * either screen can cancel.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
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

import java.util.ArrayList;
import java.util.List;

/** The vehicle list's row tools: sensors, trace, immobilize / mobilize (the share link: LiveMonitorTest). */
public class VehicleToolsTest extends AppTestBase {

    /**
     * One minute in milliseconds, so 180 * MINUTE is three hours back from the current clock.
     */
    private static final long MINUTE = 60_000L;

    @Test
    public void sensorsFillEveryModuleCardAndTheSpeedHoursPickerReloadsSpeed() {
        ActivitySensersInfo s = openFromRow("DXB-1021", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        Spinner sp = s.findViewById(R.id.spSensor);
        // The test waits until every module list has its full row count, because an assert run
        // earlier could meet adapters that are still empty.
        waitFor(() -> rows(s, R.id.lvCanbusInfo).size() == 4 && rows(s, R.id.lvWeightInfo).size() == 3
                && rows(s, R.id.lvFuelInfo).size() == 3 && rows(s, R.id.lvHumidityInfo).size() == 4
                && rows(s, R.id.lvSpeedInfo).size() == 4 && rows(s, R.id.lvTemperatureInfo).size() == 10);
        assertEquals("DXB-1021", text(s, R.id.tvVehicleNo));
        // For this vehicle the sensor spinner has 8 choices and starts on "All Sensors".
        assertEquals(8, sp.getCount());
        assertEquals("All Sensors", sp.getSelectedItem());
        // The label "Engine Rpm" and its value "1850.00" are separate views, and rows() joins them
        // with one space.
        assertRow(s, R.id.lvCanbusInfo, "Engine Rpm 1850.00");
        assertRow(s, R.id.lvWeightInfo, "Current Weight 12450.00");
        assertRow(s, R.id.lvFuelInfo, "Fuel Level 62.40");
        assertRow(s, R.id.lvHumidityInfo, "Current Humidity 58.00");
        assertRow(s, R.id.lvSpeedInfo, "Max Speed 118.00");

        // Index 4 is "Fuel" in this vehicle's spinner, as the next assert confirms; choosing it
        // leaves the fuel card visible and hides the others, the CAN bus card among them.
        sp.setSelection(4);
        // The spinner's selection listener runs through the main looper, so it is idled before the
        // visibility checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Fuel", sp.getSelectedItem());
        assertEquals(View.VISIBLE, s.findViewById(R.id.cvFuel).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.cvCanbus).getVisibility());

        click(s, R.id.btnSpeedHours);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<View> found = new ArrayList<>();
        // The dialog gives its NumberPicker no id, so the test walks the decor view and takes the
        // first visible picker it finds.
        collect(picker.getWindow().getDecorView(), NumberPicker.class, found);
        ((NumberPicker) found.get(0)).setValue(2);
        // Confirming writes the chosen hours onto the button and reloads the speed readings for
        // that window, which shrinks from 12 hours to 2.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", text(s, R.id.btnSpeedHours));
        // Over the last 2 hours the highest speed is 58 (it was 118 over 12 hours).
        waitFor(() -> rows(s, R.id.lvSpeedInfo).contains("Max Speed 58.00"));
    }

    @Test
    public void sensorsHumidityAndTemperatureFollowTheirTimeRangeAndRejectBadRanges() {
        // Humidity and temperature each have their own start field, and picking a date reloads
        // only that module's list.
        ActivitySensersInfo s = openFromRow("DXB-1021", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        waitFor(() -> rows(s, R.id.lvHumidityInfo).size() == 4 && rows(s, R.id.lvTemperatureInfo).size() == 10);

        // Humidity of the last 3 hours: readings 58 (30 min ago) and 61 (2.5 h ago).
        pickDateTime(s, R.id.etStrtDate, System.currentTimeMillis() - 180 * MINUTE);
        // The reload after a picked date is asynchronous, so the min value is waited for before
        // the max is checked.
        waitFor(() -> rows(s, R.id.lvHumidityInfo).contains("Min Humidity 58.00"));
        assertRow(s, R.id.lvHumidityInfo, "Max Humidity 61.00");
        pickDateTime(s, R.id.etStrtDateTemp, System.currentTimeMillis() - 180 * MINUTE);
        // Over the same three hours, temperature keeps 2 of its 10 rows.
        waitFor(() -> rows(s, R.id.lvTemperatureInfo).size() == 2);

        // A start after the end, and a range of more than 24 hours, are refused.
        pickDateTime(s, R.id.etStrtDate, System.currentTimeMillis() + 2 * MINUTE);
        // A start 2 minutes in the future lies after the end, so the end field gets an error with
        // empty text and a toast starting "The end date " explains.
        assertEquals("", ((TextView) s.findViewById(R.id.etEndDate)).getError().toString());
        assertTrue(lastToast().startsWith("The end date "));
        // 30 * 60 * MINUTE is 30 hours back, past the 24-hour limit, and the refusal toast is
        // str167.
        pickDateTime(s, R.id.etStrtDateTemp, System.currentTimeMillis() - 30 * 60 * MINUTE);
        assertEquals(s.getString(R.string.str167), lastToast());
        // Half a second gives any reload time to land; a list still holding 2 rows shows that the
        // refused range did not replace the data.
        settle(500);
        assertEquals(2, rows(s, R.id.lvTemperatureInfo).size());
    }

    @Test
    public void sensorsOfAVehicleWithoutModulesAskToSearchAnother() {
        // DXB-2045 has no sensor modules, so the screen asks with str184; choosing the negative
        // button keeps the activity open for another search.
        ActivitySensersInfo s = openFromRow("DXB-2045", R.id.tvViewSensorsInfo, ActivitySensersInfo.class);
        alert(s.getString(R.string.str184)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(s.isFinishing());

        // Another vehicle picked in the search box: its two modules, speed and "all".
        search(s, "SHJ-33");
        // The search box shows its matches in a popup, and its first item is SHJ-3310.
        org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        waitFor(() -> rows(s, R.id.lvFuelInfo).size() > 0 && rows(s, R.id.lvTemperatureInfo).size() > 0);
        assertEquals("SHJ-3310", text(s, R.id.tvVehicleNo));
        assertEquals(5, ((Spinner) s.findViewById(R.id.spSensor)).getCount());

        // A reading row made again for the reading without probe values shows none of the other's.
        ListView temps = s.findViewById(R.id.lvTemperatureInfo);
        // Row 0 is built first and passed as the convertView for row 2, so the adapter has to
        // clear what row 0 set when it reuses the view; row 2 must then show the no-data layout
        // and no probe list adapter.
        View reused = temps.getAdapter().getView(2, temps.getAdapter().getView(0, null, temps), temps);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.layNoHourlySpeedData).getVisibility());
        assertNull(((ListView) reused.findViewById(R.id.lvTemperaturePerType)).getAdapter());
    }

    @Test
    public void traceMapShowsTheLatestPositionOfTheTraceOrSaysThereIsNone() {
        ActivityTraceMap t = openFromRow("DXB-1021", R.id.tvViewTraceInfo, ActivityTraceMap.class);
        // The map holds a single marker for the latest position, and its content description is
        // the plate.
        waitFor(() -> markers(t).size() == 1);
        View marker = markers(t).get(0);
        assertEquals("DXB-1021", marker.getContentDescription());
        // A click on the marker opens its info window; idling lets it show before its title and
        // snippet1 are read.
        marker.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View window = infoWindow(mapView(t));
        assertEquals("DXB-1021", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Speed : 52", ((TextView) window.findViewById(R.id.snippet1)).getText().toString());

        // The offline vehicle reported 3 days ago: no trace of the last 2 hours.
        ActivityTraceMap none = openFromRow("DXB-4102", R.id.tvViewTraceInfo, ActivityTraceMap.class);
        // The alert text is str186 followed directly by the plate, with no space between them.
        alert(none.getString(R.string.str186) + "DXB-4102");
        assertTrue(markers(none).isEmpty());
    }

    @Test
    public void immobilizeAndMobilizeFromTheListWithTheLabelFollowingTheState() {
        ActivityVehicalList list = openList();
        TextView cmd = row(list, "DXB-1021").findViewById(R.id.tvSendCommands);
        // The row label names the command that would be sent next, so a mobile vehicle reads
        // "Immobilize".
        assertEquals("Immobilize", cmd.getText().toString());
        cmd.performClick();
        // The confirmation prompt is str217, a space and the plate, and the positive button sends
        // the command.
        answer(list.getString(R.string.str217) + " DXB-1021", DialogInterface.BUTTON_POSITIVE);
        // The result alert reads status, new state and message, joined by " - ".
        alert("success - Immobilized - Immobilize command delivered to DXB-1021");
        assertEquals("Mobilize", commandLabel(list, "DXB-1021"));

        // The row is looked up again instead of reusing cmd, because the list may have rebuilt its
        // row views when the state changed.
        row(list, "DXB-1021").findViewById(R.id.tvSendCommands).performClick();
        answer(list.getString(R.string.str218) + " DXB-1021", DialogInterface.BUTTON_POSITIVE);
        alert("success - Mobilized - Mobilize command delivered to DXB-1021");
        assertEquals("Immobilize", commandLabel(list, "DXB-1021"));
    }

    @Test
    public void aFailedImmobilizeIsScheduledAndCancelledFromTheListOrTheNotification() {
        // Round 0 cancels the schedule from the list row and round 1 from the notification, and
        // both must leave no retry running.
        ActivityVehicalList list = openList();
        NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (int round = 0; round < 2; round++) {
            row(list, "DXB-4102").findViewById(R.id.tvSendCommands).performClick();
            answer(list.getString(R.string.str217) + " DXB-4102", DialogInterface.BUTTON_POSITIVE);
            // DXB-4102 is offline, so the command fails and the app asks whether to schedule it;
            // Yes turns the label to "Scheduled".
            alert("failed - Mobilized. Would you like to schedule the command?");
            answer("failed - Mobilized. Would you like to schedule the command?", DialogInterface.BUTTON_POSITIVE);
            assertEquals("Scheduled", commandLabel(list, "DXB-4102"));
            // The schedule posts one notification with id 1, flagged ongoing so that it cannot be
            // swiped away.
            assertEquals(1, shadowOf(nm).size());
            android.app.Notification n = shadowOf(nm).getNotification(1);
            assertTrue((n.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
            // The retry comes 1 s later and fails again: a toast, no new question.
            waitFor(() -> "failed - Mobilized".equals(lastToast()));

            if (round == 0) {
                row(list, "DXB-4102").findViewById(R.id.tvSendCommands).performClick();
                // While a command is scheduled, a tap on the row asks str216, and Yes cancels the
                // schedule and resets the label.
                answer(list.getString(R.string.str216), DialogInterface.BUTTON_POSITIVE);
                assertEquals("Immobilize", commandLabel(list, "DXB-4102"));
            } else {
                // The notification's tap intent is replayed into a fresh MainActivity, which asks
                // str216 itself.
                Intent tap = shadowOf(n.contentIntent).getSavedIntent();
                MainActivity home = build(MainActivity.class, tap).setup().get();
                answer(home.getString(R.string.str216), DialogInterface.BUTTON_POSITIVE);
                // Cancelling empties the stored id; the default "x" tells a cleared value apart
                // from a missing key.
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
    public void theFilterScreensImmobilizeButtonActsOnTheFirstVehicleFoundAsTheListDoes() {
        ActivityVehicleFilter f = openFilter();
        click(f, R.id.btnImmobilizeVehical);                 // nothing found yet: nothing to send
        click(f, R.id.btnLoadVehical);
        // The filter screen stays usable behind the list, and its button now acts on the first
        // vehicle found, DXB-1021.
        ActivityVehicalList list = waitForActivity(ActivityVehicalList.class);
        click(f, R.id.btnImmobilizeVehical);
        // The filter screen's alert carries only the message, without the list's status prefix.
        alert("Immobilize command delivered to DXB-1021").dismiss();
        assertEquals("Mobilize", text(f, R.id.btnImmobilizeVehical));

        // The list and the filter screen keep one state: each sends what the other left.
        assertEquals("Mobilize", commandLabel(list, "DXB-1021"));
        row(list, "DXB-1021").findViewById(R.id.tvSendCommands).performClick();
        answer(list.getString(R.string.str218) + " DXB-1021", DialogInterface.BUTTON_POSITIVE);
        alert("success - Mobilized - Mobilize command delivered to DXB-1021").dismiss();
        // After the list has mobilized the vehicle, the filter's button sends Immobilize again, so
        // it reads the shared state rather than its own last action.
        click(f, R.id.btnImmobilizeVehical);
        alert("Immobilize command delivered to DXB-1021").dismiss();

        // The offline truck: Yes hands it to the list's scheduled retry.
        select(f, R.id.spSites, "North Depot");
        select(f, R.id.spCategory, "Trucks");
        select(f, R.id.spVehical, "DXB-4102");
        click(f, R.id.btnLoadVehical);
        // Loading the offline truck opens a new list, and the scheduled retry appears on that
        // list's row.
        ActivityVehicalList offline = waitForActivity(ActivityVehicalList.class);
        click(f, R.id.btnImmobilizeVehical);
        answer("DXB-4102 is offline, the command could not be delivered. Would you like to schedule the command?",
                DialogInterface.BUTTON_POSITIVE);
        assertEquals("Scheduled", commandLabel(offline, "DXB-4102"));
        NotificationManager nm = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        waitFor(() -> "failed - Mobilized".equals(lastToast()));
        // The retry has failed once more, and the new list's row cancels it, taking down the
        // notification.
        row(offline, "DXB-4102").findViewById(R.id.tvSendCommands).performClick();
        answer(offline.getString(R.string.str216), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shadowOf(nm).size());
    }

    // ---- helpers

    /** The filter at site "all", whatever an earlier search left remembered. */
    private ActivityVehicleFilter openFilter() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layVehical);
        ActivityVehicleFilter f = waitForActivity(ActivityVehicleFilter.class);
        ((Spinner) f.findViewById(R.id.spSites)).setSelection(0);
        // Idling lets the site spinner's listener apply before the caller clicks load.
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
        // populateItems makes Robolectric lay out the adapter's rows as the ListView's children;
        // otherwise getChildCount could return 0.
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (plate.equals(((TextView) r.findViewById(R.id.tvVehicleNo)).getText().toString())) return r;
        }
        fail("no row " + plate);
        // fail throws, so this return is there only for the compiler.
        return null;
    }

    private void assertRow(android.app.Activity a, int listId, String row) {
        // The failure message is the whole row list, showing what the screen held instead.
        assertTrue(rows(a, listId).toString(), rows(a, listId).contains(row));
    }

    private String commandLabel(ActivityVehicalList list, String plate) {
        // Idling first applies any label change posted after a dialog button click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) row(list, plate).findViewById(R.id.tvSendCommands)).getText().toString();
    }

    /** The texts of each row of a list on the screen, joined by spaces. */
    private List<String> rows(android.app.Activity a, int listId) {
        ListView lv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // With no adapter set yet, an empty list is returned, so waitFor conditions on sizes stay
        // false instead of throwing.
        if (lv.getAdapter() == null) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<View> tvs = new ArrayList<>();
            // collect gathers the row's visible TextViews depth first in layout order, so "Fuel
            // Level" and "62.40" become "Fuel Level 62.40".
            collect(row(lv, i), TextView.class, tvs);
            StringBuilder sb = new StringBuilder();
            for (View tv : tvs) {
                String t = ((TextView) tv).getText().toString();
                // Empty texts are skipped, so a blank view adds no extra space.
                if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : " ").append(t);
            }
            out.add(sb.toString());
        }
        return out;
    }

    private void collect(View v, Class<?> cls, List<View> out) {
        // A view that is not VISIBLE drops its whole subtree, INVISIBLE as well as GONE, so hidden
        // labels never reach the results.
        if (v.getVisibility() != View.VISIBLE) return;
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
        }
    }

    private void answer(String message, int button) {
        alert(message).getButton(button).performClick();
        // Idling runs what the click posted, such as a new dialog or a label change, before the
        // caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
