/*
 * Exercises the waybill screens: log in, choose site, category, vehicle and status in the filter
 * by spinner index, set a date window counted back from the current clock, and load the list. The
 * list is then searched in place, or a row's details link opens the report, whose stop rows each
 * open a dialog with the stop's map. The list rows carry the waybill id in their tvOdometer view,
 * and ids() reads it from there, so "7002 7004" means two rows in that order.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.waybill.ActivityWayBillList;
import com.app.iTrackFMS.activity.waybill.ActivityWayBillReport;
import com.app.iTrackFMS.activity.waybill.ActivityWaybillFilter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;

/** Waybills: the filter, the list with its search, and a waybill's report with its stops on the map. */
public class WaybillTest extends AppTestBase {

    @Test
    public void filteredWaybillOpensItsReportAndStopOnTheMap() {
        ActivityWaybillFilter filter = openFilter();
        select(filter, R.id.spSites, 1);        // North Depot
        select(filter, R.id.spCategory, 1);     // Trucks
        select(filter, R.id.spVehical, 1);      // DXB-1021
        select(filter, R.id.spWaybillStatus, 2); // In Progress
        // 24 hours ago to now, with the end pushed one minute ahead by dates().
        dates(filter, 24, 0);
        ActivityWayBillList list = load(filter);
        ListView lv = list.findViewById(R.id.lvWayBills);
        // Of all the waybills, only 7001 matches this vehicle, status and day.
        assertEquals(1, lv.getAdapter().getCount());
        View row = row(lv, 0);
        assertEquals("DXB-1021", ((TextView) row.findViewById(R.id.tvVehicleNo)).getText().toString());
        assertEquals("Omar Haddad", ((TextView) row.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("7001", ((TextView) row.findViewById(R.id.tvOdometer)).getText().toString());

        // The search filters the adapter in place; "omar" in lowercase still finds "Omar Haddad".
        type(list, R.id.etSearch, "ravi");
        assertEquals(0, lv.getAdapter().getCount());
        type(list, R.id.etSearch, "omar");
        assertEquals(1, lv.getAdapter().getCount());

        row(lv, 0).findViewById(R.id.tvMoreDetails).performClick();
        ActivityWayBillReport report = waitForActivity(ActivityWayBillReport.class);
        // Each report row is an included layout with its own tv_value, so cells are looked up row
        // first.
        assertEquals("7001", cell(report, R.id.row1, R.id.tv_value));
        assertEquals("In Progress", cell(report, R.id.row2, R.id.tv_value));
        assertEquals("Gulf Retail LLC", cell(report, R.id.row5, R.id.tv_value));
        assertEquals("0h 30m", cell(report, R.id.row11, R.id.tv_value));

        // each stop's pin shows it on the map at its coordinates
        stopOnMap(report, R.id.row6, "North Depot", 25.2005, 55.2702);
        stopOnMap(report, R.id.row7, "Port Gate", 25.2598, 55.3097);
        stopOnMap(report, R.id.row8, "City Warehouse", 25.215, 55.262);
    }

    @Test
    public void closedTimeRangeAndQuickSearch() {
        ActivityWaybillFilter filter = openFilter();
        select(filter, R.id.spSites, 1);
        select(filter, R.id.spCategory, 0);
        dates(filter, 5 * 24, 0);
        // Here the closed-waybill option is chosen before loading, which limits the list to closed
        // waybills.
        click(filter, R.id.rb_closed_waybill);
        ActivityWayBillList closed = load(filter);
        assertEquals("7002 7004", ids(closed));   // the closed ones of 5 days

        // 7002 waited 1000 s at its departure stop, 600 s of them its stay, and came back 800 s
        // late: 20 minutes in all.
        row((ListView) closed.findViewById(R.id.lvWayBills), 0).findViewById(R.id.tvMoreDetails).performClick();
        ActivityWayBillReport report = waitForActivity(ActivityWayBillReport.class);
        // 1000 s waited minus 600 s of stay leaves 400 s, plus 800 s late is 1200 s, shown as "0h
        // 20m".
        assertEquals("0h 20m", cell(report, R.id.row13, R.id.tv_time));

        click(filter, R.id.rb_closed_waybill);
        dates(filter, 24, 0);
        // A waybill id typed into the search box loads only that waybill.
        type(filter, R.id.actvSearch, "7003");
        assertEquals("7003", ids(load(filter)));

        // a vehicle picked from the suggestions is searched at once, without the earlier id
        AutoCompleteTextView search = filter.findViewById(R.id.actvSearch);
        search.setText("DXB-10");
        // The pause lets the suggestion adapter filter "DXB-10" before the dropdown is shown.
        settle(200);
        search.showDropDown();
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Picking a suggestion opens the list at once, with no click on load, and leaves out the
        // earlier id "7003".
        suggestions.performItemClick(row(suggestions, 0), 0, 0);
        assertEquals("7001", ids(waitForActivity(ActivityWayBillList.class)));
    }

    @Test
    public void filterNamesWhatIsWrong() {
        ActivityWaybillFilter filter = openFilter();
        select(filter, R.id.spSites, 0);
        // Site index 0 with an empty search gives "Please select a site".
        type(filter, R.id.actvSearch, "");
        click(filter, R.id.btnLoadWayBillList);
        assertEquals("Please select a site", lastToast());

        select(filter, R.id.spSites, 2);
        // A start 2 hours ago and an end about 4 hours ago put the start after the end.
        dates(filter, 2, 4);
        click(filter, R.id.btnLoadWayBillList);
        assertTrue(lastToast().startsWith("The end date"));

        // Eight days are over the 7-day limit.
        dates(filter, 8 * 24, 0);
        click(filter, R.id.btnLoadWayBillList);
        assertEquals("The date range can not be more than 7 days", lastToast());

        // a vehicle with no waybills in range: the list opens empty
        dates(filter, 24, 0);
        select(filter, R.id.spSites, 1);
        select(filter, R.id.spCategory, 1);
        select(filter, R.id.spVehical, 2);   // DXB-4102
        // ids() returns an empty string when the list has no rows.
        assertEquals("", ids(load(filter)));
    }

    private ActivityWaybillFilter openFilter() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layWaybill);
        return waitForActivity(ActivityWaybillFilter.class);
    }

    private ActivityWayBillList load(ActivityWaybillFilter filter) {
        click(filter, R.id.btnLoadWayBillList);
        return waitForActivity(ActivityWayBillList.class);
    }

    /** Fills the date fields as the date picker writes them: from/to hours before now. */
    private void dates(Activity a, int fromHoursAgo, int toHoursAgo) {
        long now = System.currentTimeMillis();
        setDate(a, R.id.etStrtDate, now - fromHoursAgo * 3600000L);
        // The extra 60000 ms puts the end one minute past the hour chosen, so with toHoursAgo 0
        // the end lies a minute after now.
        setDate(a, R.id.etEndDate, now - toHoursAgo * 3600000L + 60000);
    }

    /** The waybill ids the list shows. */
    private String ids(ActivityWayBillList list) {
        ListView lv = list.findViewById(R.id.lvWayBills);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ids.append(i == 0 ? "" : " ").append(((TextView) row(lv, i).findViewById(R.id.tvOdometer)).getText());
        }
        return ids.toString();
    }

    private String cell(Activity a, int row, int id) {
        // The stop and detail rows reuse the same child ids, so the row's id is resolved before
        // the cell's.
        return ((TextView) a.findViewById(row).findViewById(id)).getText().toString();
    }

    /** Taps the stop's pin, checks the map dialog's marker and camera, and closes the dialog. */
    private void stopOnMap(ActivityWayBillReport report, int row, String name, double lat, double lon) {
        // Tapping a stop row's tv_date opens the dialog that holds the map.
        report.findViewById(row).findViewById(R.id.tv_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MapFragment fragment = (MapFragment) report.getFragmentManager().findFragmentById(R.id.map);
        // A one-element array holds the map, because the lambda cannot assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The short pause after the map is ready lets the marker and the camera move finish before
        // they are read.
        settle(50);
        ArrayList<View> markers = new ArrayList<>();
        // The marker is found by its content description, which is the stop's name, and exactly
        // one must exist.
        fragment.getView().findViewsWithText(markers, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());
        LatLng at = map[0].getCameraPosition().target;
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lon, at.longitude, 1e-9);
        // The dialog's own cancel icon closes it, and the pause gives the dismissal time to run.
        dialog.findViewById(R.id.ivCancel).performClick();
        settle(50);
        assertFalse(dialog.isShowing());
    }
}
