/*
 * Robolectric tests of the vehicle maps and the links on the vehicle list: they log in, go through
 * ActivityVehicleFilter to the map, history, trips and events screens, and check markers, track
 * polylines, geofence polygons, dialogs and toasts. Marker titles come from each marker view's
 * content description, and the map's shapes come through googleMap and drawn by their kind. The
 * list field keeps the vehicle list once it is open, so openLink reuses it within a test.
 * clickLink narrows the list by search to a single row before tapping one of its links.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.activity.vehicle.ActivityMap;
import com.app.iTrackFMS.activity.vehicle.ActivityTripMap;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleEvents2;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleTrips;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySensersInfo;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The vehicle maps and the list's links (jobs 2 to 6), run against the stand-in server. */
public class VehicleMapTest extends AppTestBase {

    @Test
    public void positionsMapShowsPositionedVehiclesAndItsBoomMenuOpensTheirScreens() {
        click(login("demo", "demo123"), R.id.layVehical);
        ActivityVehicleFilter filter = waitForActivity(ActivityVehicleFilter.class);
        click(filter, R.id.btnLoadVehicalLocation);
        ActivityMap map = waitForActivity(ActivityMap.class);

        View mapView = mapView(map);
        waitFor(() -> markerTitles(mapView).size() == 4);   // SHJ-5507 never reported
        assertTrue(markerTitles(mapView).containsAll(Arrays.asList("DXB-1021", "DXB-2045", "SHJ-3310", "DXB-4102")));
        CameraPosition camera = googleMap(map).getCameraPosition();
        // The camera must be zoomed in past 10 and centred between latitude 25.2 and 25.29, around
        // the vehicles.
        assertTrue(camera.zoom > 10 && camera.target.latitude > 25.2 && camera.target.latitude < 25.29);

        // Entry item - 1 names the screen that boom menu button item should open. Null marks the
        // last location dialog, and ActivityVehicleEvents is checked by its prefilled search field
        // instead.
        Class<?>[] opened = {ActivityMap.class, null, ActivityVehicleTrips.class, ActivityVehicleEvents.class,
                ActivitySensersInfo.class, ActivityTraceMap.class};
        // Items 1 to 6 tap children 1 to 6 of the menu's seven buttons, so child 0 is never
        // tapped. Even items reach the menu through the info window, odd ones straight from the
        // marker. For example, item 2 taps the window, then button 2 opens the last location
        // dialog, which is closed with ivCancel.
        for (int item = 1; item <= 6; item++) {
            tapMarker(mapView, "DXB-1021");
            if (item % 2 == 0) {                            // or its info window
                View window = infoWindow(mapView);
                assertEquals("DXB-1021", ((TextView) window.findViewById(R.id.title)).getText().toString());
                window.performClick();
            }
            // The menu's buttons are the first child of the latest dialog's content view.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(7, buttons.getChildCount());
            buttons.getChildAt(item).performClick();
            settle(50);
            if (opened[item - 1] == null) {               // last location: the map dialog
                waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel) != null);
                ShadowDialog.getLatestDialog().findViewById(R.id.ivCancel).performClick();
            } else if (opened[item - 1] == ActivityVehicleEvents.class) {
                assertEquals("DXB-1021", text(waitForActivity(ActivityVehicleEvents.class), R.id.actvSearch));
            } else {
                assertEquals(opened[item - 1].getName(), nextStarted().getComponent().getClassName());
            }
        }

        map.findViewById(R.id.cbHighlightGeo).performClick();
        // Ticking the geofence box draws 2 polygons.
        assertEquals(2, drawn(googleMap(map), "polygons").size());
    }

    @Test
    public void historyDrawsTheTrackWithEndsHeadingsAndEventMarkers() {
        ActivityMap history = openLink("DXB-1021", R.id.tvViewHistory, ActivityMap.class);
        View mapView = mapView(history);
        waitFor(() -> markerTitles(mapView).size() == 2);   // start and end; arrows hidden
        // The track is one polyline of 40 points.
        assertEquals(40, ((Polyline) drawn(googleMap(history), "polylines").get(0)).getPoints().size());

        history.findViewById(R.id.cbShowHeading).performClick();
        settle(50);
        // With headings shown, the map holds 40 markers.
        assertEquals(40, markerTitles(mapView).size());

        Spinner events = history.findViewById(R.id.spEvent);
        assertEquals("All Events", events.getItemAtPosition(0));
        // Picking Over Speed adds three markers: 40 becomes 43.
        select(history, R.id.spEvent, "Over Speed");
        assertEquals(43, markerTitles(mapView).size());

        Calendar fiveHoursAgo = Calendar.getInstance();
        fiveHoursAgo.add(Calendar.HOUR_OF_DAY, -5);
        // The geofence box is ticked before the new start date, so the polygons must be drawn
        // again with the reloaded track of 10 points.
        history.findViewById(R.id.cbHighlightGeo).performClick();
        pickDateTime(history, R.id.etStrtDate, fiveHoursAgo.getTimeInMillis());
        waitFor(() -> ((Polyline) drawn(googleMap(history), "polylines").get(0)).getPoints().size() == 10);
        assertEquals(2, drawn(googleMap(history), "polygons").size());
    }

    @Test
    public void historyChecksItsRangeAndTellsWhenThereAreNoPositions() {
        ActivityMap history = openLink("DXB-1021", R.id.tvViewHistory, ActivityMap.class);
        // A start 2 days back is over history's 24-hour limit.
        refusesTooLongAndReversedRanges(history, 2, "The date range can not be more than 24 hours");

        click(history, R.id.btnBackTo);
        ActivityMap none = openLink("DXB-4102", R.id.tvViewHistory, ActivityMap.class);   // last report 3 days ago
        // A vehicle with no recent history gets an alert, and OK finishes the screen.
        alert("No history information found").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(none.isFinishing());
    }

    @Test
    public void lastLocationShowsTheLatestPositionOrTheNoPositionDialog() {
        ActivityVehicalList list = openList();
        // A plate with no position gets an alert instead of the map dialog.
        clickLink(list, "SHJ-5507", R.id.tvViewLoastLocation);
        alert("No position found for vehicle SHJ-5507").dismiss();

        clickLink(list, "DXB-2045", R.id.tvViewLoastLocation);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.snippet1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("DXB-2045", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Speed : 0, Event : Idling", ((TextView) dialog.findViewById(R.id.snippet1)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.snippet2)).getText().length() > 0);
        // The geofence box's label reads dark on the dialog's white bar.
        assertTrue(Color.luminance(((TextView) dialog.findViewById(R.id.cbHighlightGeo)).getCurrentTextColor()) < 0.5f);
        // The last location map lives in the list's fragment manager. The one-element array lets
        // the callback hand the map back out of the lambda.
        MapFragment fragment = (MapFragment) list.getFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // The camera is centred on the vehicle's reported position, to within 1e-6 degrees.
        assertEquals(25.2001, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals(55.2701, map[0].getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void tripsOfTheLastDayOpenOnTheMapWithPathAndEvents() {
        ActivityVehicleTrips trips = openLink("DXB-1021", R.id.tvViewTodayTrip, ActivityVehicleTrips.class);
        ListView lv = trips.findViewById(R.id.lvVehicleTrips);
        // The adapter stays null until the trips have loaded.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getCount());
        View row = row(lv, 0);
        assertEquals("Completed", ((TextView) row.findViewById(R.id.tvTripCompleted)).getText().toString());

        lv.performItemClick(row, 0, 0);
        ActivityTripMap map = waitForActivity(ActivityTripMap.class);
        View mapView = mapView(map);
        waitFor(() -> markerTitles(mapView).size() == 2);
        int points = ((Polyline) drawn(googleMap(map), "polylines").get(0)).getPoints().size();
        assertTrue(points > 2);
        select(map, R.id.spEvent, "Over Speed");
        assertTrue(markerTitles(mapView).contains("Over Speed"));

        // All events again redraws the trip, with the geofences and headings that are ticked.
        map.findViewById(R.id.cbHighlightGeo).performClick();
        // Index 0 is All Events, which redraws the plain trip: start and end markers plus the two
        // ticked geofences.
        select(map, R.id.spEvent, 0);
        assertEquals(2, markerTitles(mapView).size());
        assertEquals(2, drawn(googleMap(map), "polygons").size());
        map.findViewById(R.id.cbShowHeading).performClick();
        // Switching to Over Speed and back makes the trip redraw with headings on. Then there is
        // one marker per track point.
        select(map, R.id.spEvent, "Over Speed");
        select(map, R.id.spEvent, 0);
        assertEquals(points, markerTitles(mapView).size());
    }

    @Test
    public void eventsAreCountedByEventAndEachOpensWithItsLocation() {
        ActivityVehicleEvents events = openLink("DXB-1021", R.id.tvViewEvents, ActivityVehicleEvents.class);
        ListView counts = events.findViewById(R.id.lvVehicleEvents);
        waitFor(() -> counts.getAdapter() != null);
        assertEquals(6, counts.getCount());          // Over Speed, Ignition On/Off, Harsh Brake, Idling, Geofence Enter
        int overSpeed = -1;
        for (int i = 0; i < counts.getCount(); i++) {
            View row = row(counts, i);
            if (((TextView) row.findViewById(R.id.tvVehicleEventName)).getText().toString().equals("Over Speed")) {
                assertEquals("3", ((TextView) row.findViewById(R.id.tvVehicleEventCount)).getText().toString());
                overSpeed = i;
            }
        }
        // The row view is passed as null; only the position of the Over Speed row found above
        // matters.
        counts.performItemClick(null, overSpeed, 0);
        ActivityVehicleEvents2 details = waitForActivity(ActivityVehicleEvents2.class);
        ListView lv = details.findViewById(R.id.lvVehicleEventsDetails);
        assertEquals(3, lv.getCount());
        // Only the first two of the three rows are opened. Each opens a map dialog whose marker is
        // the plate, then ivCancel closes it.
        for (int i = 0; i < 2; i++) {
            View row = row(lv, i);
            assertEquals("DXB-1021", ((TextView) row.findViewById(R.id.tvDriver)).getText().toString());
            row.findViewById(R.id.tvLocation).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.snippet1) != null);
            Dialog map = ShadowDialog.getLatestDialog();
            waitFor(() -> markerTitles(details.getFragmentManager().findFragmentById(R.id.map).getView()).contains("DXB-1021"));
            map.findViewById(R.id.ivCancel).performClick();
            settle(20);
        }

        click(details, R.id.btnBackTo);

        Calendar fiveHoursAgo = Calendar.getInstance();
        fiveHoursAgo.add(Calendar.HOUR_OF_DAY, -5);
        // Narrowing the start to five hours ago cuts the counts to two event kinds.
        pickDateTime(events, R.id.etStrtDate, fiveHoursAgo.getTimeInMillis());
        waitFor(() -> counts.getCount() == 2);       // one Over Speed, one Idling
    }

    @Test
    public void eventsCheckTheirRangeAndBothScreensTellWhenThereIsNothing() {
        ActivityVehicleEvents events = openLink("DXB-1021", R.id.tvViewEvents, ActivityVehicleEvents.class);
        // A start 8 days back is over the events screen's 7-day limit.
        refusesTooLongAndReversedRanges(events, 8, "The date range can not be more than 7 days");

        // With no events or trips, each screen shows its no-data view.
        ActivityVehicleEvents none = openLink("DXB-4102", R.id.tvViewEvents, ActivityVehicleEvents.class);
        waitFor(() -> none.findViewById(R.id.tvNoEvents).getVisibility() == View.VISIBLE);
        ActivityVehicleTrips noTrips = openLink("DXB-4102", R.id.tvViewTodayTrip, ActivityVehicleTrips.class);
        waitFor(() -> noTrips.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    /**
     * Null until openList runs. After that, openLink reuses it for the rest of the test.
     */
    private ActivityVehicalList list;

    private ActivityVehicalList openList() {
        click(login("demo", "demo123"), R.id.layVehical);
        click(waitForActivity(ActivityVehicleFilter.class), R.id.btnLoadVehical);
        list = waitForActivity(ActivityVehicalList.class);
        return list;
    }

    /** Searches the list for the plate and taps the link on its row. */
    private void clickLink(ActivityVehicalList list, String plate, int link) {
        type(list, R.id.etSearch, plate);
        ListView lv = list.findViewById(R.id.lvVehicals);
        // Waiting for one row both in the adapter and as a child view makes child 0 the plate's
        // row.
        waitFor(() -> lv.getCount() == 1 && lv.getChildCount() == 1);
        lv.getChildAt(0).findViewById(link).performClick();
        settle(20);
    }

    private <T extends Activity> T openLink(String plate, int link, Class<T> screen) {
        // The list is opened on the first call only.
        clickLink(list == null ? openList() : list, plate, link);
        return waitForActivity(screen);
    }

    /** A start so many days back at noon is too long a range; an end at 11 that day is before it. */
    private void refusesTooLongAndReversedRanges(AppCompatActivity screen, int daysBack, String tooLong) {
        // A start at noon daysBack days ago is refused with the too-long toast. An end at 11 that
        // same day comes before that start, so a second toast appears and the end field gets an
        // empty error.
        pickDateTime(screen, R.id.etStrtDate, at(daysBack, 12).getTimeInMillis());
        assertEquals(tooLong, lastToast());
        pickDateTime(screen, R.id.etEndDate, at(daysBack, 11).getTimeInMillis());
        assertTrue(lastToast().contains("can't be less than start date"));
        assertEquals("", ((TextView) screen.findViewById(R.id.etEndDate)).getError().toString());
    }

    /**
     * Today's date shifted back daysBack days, at the given hour and minute 0, with the seconds
     * left as they are now.
     */
    private static Calendar at(int daysBack, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        return day;
    }

    /** The titles of the markers the map shows (the stand-in's marker column). */
    private List<String> markerTitles(View mapView) {
        List<String> titles = new ArrayList<>();
        for (View marker : markers(mapView)) titles.add(String.valueOf(marker.getContentDescription()));
        return titles;
    }

    /**
     * Clicks the first marker whose title matches. If none matches, it throws an AssertionError so
     * the test fails.
     */
    private void tapMarker(View mapView, String title) {
        for (View marker : markers(mapView)) {
            if (title.equals(String.valueOf(marker.getContentDescription()))) {
                marker.performClick();
                settle(20);
                return;
            }
        }
        throw new AssertionError(title + " not on the map");
    }
}
