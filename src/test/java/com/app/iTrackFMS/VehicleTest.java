/*
 * Robolectric tests of the vehicle filter screen and the list it opens. Spinners are set by index,
 * with the option named in a comment. loadPlates presses the load button and reads the plate
 * column of the resulting list, so each filter mix is checked by the plates it yields. Filters are
 * set back to index 0, or to the full speed range, after each check, so the next check starts from
 * all vehicles. The tests also cover the hint popup, the quick search suggestion and the No Result
 * alerts.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.google.android.material.slider.RangeSlider;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The vehicle filter and its list (job 1), run against the stand-in server. */
public class VehicleTest extends AppTestBase {

    @Test
    public void filterBySiteAndCategoryListsPlateDriverOdometerSpeedAndSearchNarrowsIt() {
        ActivityVehicleFilter filter = openFilter();
        select(filter, R.id.spSites, 1);          // North Depot
        select(filter, R.id.spCategory, 1);       // Trucks
        click(filter, R.id.btnLoadVehical);

        ActivityVehicalList list = waitForActivity(ActivityVehicalList.class);
        ListView lv = list.findViewById(R.id.lvVehicals);
        assertEquals(2, lv.getCount());
        // The first row also carries the record count, which matches the two rows.
        assertEquals("2 Records", rowText(lv, 0, R.id.tvNoOfRecords));
        assertEquals("DXB-1021", rowText(lv, 0, R.id.tvVehicleNo));
        assertEquals("Omar Haddad", rowText(lv, 0, R.id.tvDriverName));
        assertEquals("48228.1", rowText(lv, 0, R.id.tvOdometer));
        assertEquals("52", rowText(lv, 0, R.id.tvSpeed));
        assertEquals("DXB-4102", rowText(lv, 1, R.id.tvVehicleNo));

        // Part of the plate and the event text both narrow the list to the same single row.
        type(list, R.id.etSearch, "4102");
        settle(50);
        assertEquals(1, lv.getCount());
        assertEquals("DXB-4102", rowText(lv, 0, R.id.tvVehicleNo));
        type(list, R.id.etSearch, "ignition off");      // the event of its last report
        settle(50);
        assertEquals(1, lv.getCount());
        assertEquals("DXB-4102", rowText(lv, 0, R.id.tvVehicleNo));
    }

    @Test
    public void statusLoadGeofenceSpeedAndQuickSearchEachNarrowTheList() {
        ActivityVehicleFilter filter = openFilter();
        select(filter, R.id.spVehicalStatus, 1);  // Moving
        select(filter, R.id.spLoadStatus, 1);     // Loaded
        // Moving and Loaded together leave one vehicle. Both spinners go back to 0 afterwards.
        assertEquals(Arrays.asList("DXB-1021"), loadPlates(filter));
        select(filter, R.id.spVehicalStatus, 0);
        select(filter, R.id.spLoadStatus, 0);

        select(filter, R.id.spSites, 1);          // North Depot
        select(filter, R.id.spCategory, 1);       // Trucks
        // Position 2 picks a single vehicle of that site and category. Only the site is reset
        // afterwards.
        select(filter, R.id.spVehical, 2);
        assertEquals(Arrays.asList("DXB-4102"), loadPlates(filter));
        select(filter, R.id.spSites, 0);

        select(filter, R.id.spGeofence, 1);       // Main Depot
        // Choosing a geofence disables the vehicle spinner, and the list then holds the vehicles
        // in that geofence.
        assertFalse(filter.findViewById(R.id.spVehical).isEnabled());
        assertEquals(Arrays.asList("DXB-2045", "DXB-4102"), loadPlates(filter));
        select(filter, R.id.spGeofence, 0);

        ((RangeSlider) filter.findViewById(R.id.rsSpeedValue)).setValues(10f, 60f);
        // A speed range of 10 to 60 keeps two vehicles. The slider then goes back to 0 to 200.
        assertEquals(Arrays.asList("DXB-1021", "SHJ-3310"), loadPlates(filter));
        ((RangeSlider) filter.findViewById(R.id.rsSpeedValue)).setValues(0f, 200f);

        AutoCompleteTextView search = filter.findViewById(R.id.actvSearch);
        search.requestFocus();
        search.setText("SHJ-55");
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();                  // the test window has no focus to open it
        settle(50);
        // The latest popup's content is the suggestion list, and row 0 is the only match.
        ListView suggestions = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        ActivityVehicalList list = waitForActivity(ActivityVehicalList.class);
        // Picking a suggestion opens the list straight away, with the plate in its search field
        // and one row.
        assertEquals("SHJ-5507", text(list, R.id.etSearch));
        assertEquals(1, ((ListView) list.findViewById(R.id.lvVehicals)).getCount());
    }

    @Test
    public void noSiteHintAndEmptyResultsShowTheScreensMessages() {
        ActivityVehicleFilter filter = openFilter();
        // A hint popup asking for a site shows as soon as the filter opens.
        assertEquals("Select a site first",
                ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView()).getText().toString());

        select(filter, R.id.spSites, 3);          // South Yard has no vehicles
        click(filter, R.id.btnLoadVehical);
        // A site with no vehicles gives a No Result alert, and no list starts.
        AlertDialog dialog = alert("No record found for the selected filter.");
        assertEquals("No Result", shadowOf(dialog).getTitle().toString());
        assertEquals(null, nextStarted());
        dialog.dismiss();

        select(filter, R.id.spSites, 2);          // Harbour Yard
        select(filter, R.id.spCategory, 1);       // Trailers
        select(filter, R.id.spVehical, 2);        // SHJ-5507 never reported a position
        click(filter, R.id.btnLoadVehicalLocation);
        // Waiting for an alert other than the one dismissed shows that this load raised its own No
        // Result.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("No Result", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, nextStarted());
    }

    private ActivityVehicleFilter openFilter() {
        click(login("demo", "demo123"), R.id.layVehical);
        return waitForActivity(ActivityVehicleFilter.class);
    }

    private List<String> loadPlates(ActivityVehicleFilter filter) {
        click(filter, R.id.btnLoadVehical);
        ListView lv = waitForActivity(ActivityVehicalList.class).findViewById(R.id.lvVehicals);
        List<String> plates = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) plates.add(rowText(lv, i, R.id.tvVehicleNo));
        return plates;
    }
}
