/*
 * Each test logs in as demo, opens the alarm filter from the home screen and drives it as a user
 * would against the server AppTestBase provides. The expected sites, plates and counts are
 * therefore those of that server's data. Lists are read through their adapters, and maps through
 * the map view's column of markers.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.app.iTrackFMS.activity.alarm.ActivityAlarmEvents;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmEvents2;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.HashMap;
import java.util.Map;

/** Alarms: the filter, the count per alarm type, a type's alarms with their locations, the checks. */
public class AlarmTest extends AppTestBase {

    /**
     * One hour in milliseconds; 24 * HOUR is 86,400,000, the one-day range used below.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void newAlarmsOfAVehicleAreCountedByTypeAndShownWithTheirLocation() {
        ActivityAlarmFilter af = openAlarms();
        select(af, R.id.spSites, "North Depot");
        select(af, R.id.spCategory, "Trucks");
        select(af, R.id.spVehical, "DXB-1021");
        select(af, R.id.spAlarmType, "All Alarm Types");
        af.findViewById(R.id.rbAlarmStatusNew).performClick();
        long now = System.currentTimeMillis();
        // A one-day range stays within the seven-day limit that alarmFilterChecksSiteAndRange
        // checks.
        setDate(af, R.id.etStrtDate, now - 24 * HOUR);
        setDate(af, R.id.etEndDate, now);
        click(af, R.id.btnLoadDriver);

        // Vehicle 1's alarms of the last day that were not seen yet.
        ActivityAlarmEvents ae = waitForActivity(ActivityAlarmEvents.class);
        ListView types = ae.findViewById(R.id.lvVehicleEvents);
        Map<String, String> counts = new HashMap<>();
        for (int i = 0; i < types.getCount(); i++) {
            View row = row(types, i);
            counts.put(rowText(row, R.id.tvVehicleEventName), rowText(row, R.id.tvVehicleEventCount));
        }
        // Map equality ignores the order of the rows; the counts add up to the four alarms mapped
        // below.
        assertEquals(Map.of("Over Speed", "1", "Harsh Brake", "2", "Geofence Enter", "1"), counts);

        // The Harsh Brake row's index is looked up, since the row order is not asserted.
        int harsh = 0;
        while (!rowText(row(types, harsh), R.id.tvVehicleEventName).equals("Harsh Brake")) harsh++;
        types.performItemClick(types.getChildAt(harsh), harsh, harsh);
        ActivityAlarmEvents2 ae2 = waitForActivity(ActivityAlarmEvents2.class);
        ListView alarms = ae2.findViewById(R.id.lvVehicleEventsDetails);
        assertEquals(2, alarms.getCount());
        View first = row(alarms, 0);
        // In this row the ids don't match their content: tvSpeed shows the plate, tvDriver the
        // speed and tvSpeedLimit the time, which is kept for the info window check.
        assertEquals("DXB-1021", rowText(first, R.id.tvSpeed));
        assertEquals("58.0 km/h", rowText(first, R.id.tvDriver));
        String time = rowText(first, R.id.tvSpeedLimit);

        first.findViewById(R.id.tvLocation).performClick();
        settle(200);
        // The location dialog is the last showing dialog that holds a map view.
        Dialog location = shown(d -> d.findViewById(R.id.map) != null);
        View mapView = location.findViewById(R.id.map);
        assertEquals("DXB-1021", markers(mapView).get(0).getContentDescription());
        View info = infoWindow(mapView);
        // The info window puts the alarm type in snippet1 and the alarm's time, the same text as
        // in the row, in snippet2.
        assertEquals("Harsh Brake", rowText(info, R.id.snippet1));
        assertEquals(time, rowText(info, R.id.snippet2));
        location.findViewById(R.id.ivCancel).performClick();

        // View maps these alarms, which its event filter narrows to one type.
        click(ae, R.id.btnView);
        ActivityDriverMap map = waitForActivity(ActivityDriverMap.class);
        // Four markers, one per alarm counted above; the Harsh Brake filter leaves its two.
        assertEquals(4, markers(map).size());
        select(map, R.id.spEvent, "Harsh Brake");
        assertEquals(2, markers(map).size());
        assertEquals("DXB-1021", markers(map).get(0).getContentDescription());
    }

    @Test
    public void aVehicleFoundInTheSearchGetsItsAlarmsWhateverCategoryWasChosen() {
        ActivityAlarmFilter af = openAlarms();
        select(af, R.id.spSites, "North Depot");
        select(af, R.id.spCategory, "Trucks");
        // search waits until exactly one suggestion matches the typed text, and the popup's first
        // item is that vehicle.
        search(af, "DXB-20");
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        ActivityAlarmEvents ae = waitForActivity(ActivityAlarmEvents.class);
        assertEquals(View.GONE, ae.findViewById(R.id.tvNoEvents).getVisibility());
        // forEach asserts nothing on an empty list.
        ActivityAlarmFilter.alarmFilters.forEach(a -> assertEquals("DXB-2045", a.vehicle_name));
    }

    @Test
    public void alarmFilterChecksSiteAndRange() {
        ActivityAlarmFilter af = openAlarms();
        select(af, R.id.spSites, "Select Site");
        click(af, R.id.btnLoadDriver);
        assertEquals("Please select a site", lastToast());

        select(af, R.id.spSites, "North Depot");
        // The site is now valid, so both refusals come from the range checks, with seven days as
        // the alarm filter's limit.
        refusesReversedAndTooLongRanges(af, R.id.btnLoadDriver, 7);
        settle(300);
        // Neither of the refused loads started a screen.
        assertNull(nextStarted());
    }

    private ActivityAlarmFilter openAlarms() {
        // login returns only once the preloaded lists are saved.
        click(login("demo", "demo123"), R.id.layAlarm);
        return waitForActivity(ActivityAlarmFilter.class);
    }
}
