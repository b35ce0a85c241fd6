/*
 * These tests exercise the live monitor through its filter screen and the live map: markers and
 * the record title, the date spinners each mode shows, the trace and geofence overlays, the
 * map-type and info-filter sheets, recentring, the no-result dialog, and the shared live link
 * opened by a VIEW intent. Most tests begin with openLiveMap, which logs in, picks a site and a
 * mode, and loads. It returns the controller, so a test can cycle the map's lifecycle. Map
 * contents are read through markers, drawn and googleMap, so assertions count drawn overlays by
 * kind. The site helper resets the category so that an earlier search does not narrow the results.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivitySharedLink;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;


/** The live monitor: filter, live map with its refresh, last-location mode, the map's sheets; the shared live link. */
public class LiveMonitorTest extends AppTestBase {

    /**
     * One hour in milliseconds, used to move the last-location end date back from now.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void liveMapShowsTheSitesVehiclesAndRefreshesWithoutAProgressDialog() {
        ActivityController<ActivityLiveMap> c = openLiveMap("North Depot", R.id.rbLiveMonitor);
        ActivityLiveMap m = c.get();
        waitFor(() -> markers(m).size() == 3);
        assertEquals("3 Records", text(m, R.id.tvMonitorTitle));
        // Live mode hides the date spinners.
        assertEquals(View.GONE, m.findViewById(R.id.layDateSpinners).getVisibility());

        // Back on the screen later: the refresh comes at once, and quietly, with the trace and
        // the geofences drawn again.
        m.findViewById(R.id.cbShowTrace).performClick();
        m.findViewById(R.id.cbHighlightGeo).performClick();
        // Two polylines appear once the trace is ticked.
        waitFor(() -> drawn(googleMap(m), "polylines").size() == 2);
        // The latest dialog is remembered so that, after the refresh, the same object proves no
        // progress dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        // The old marker view is kept, and a different first marker afterwards shows the markers
        // were drawn again.
        View old = markers(m).get(0);
        // The restart path is what a return to the screen goes through.
        c.pause().stop().restart().resume();
        waitFor(() -> markers(m).size() == 3 && markers(m).get(0) != old && drawn(googleMap(m), "polylines").size() == 2);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The two geofence polygons are drawn again after the restart.
        assertEquals(2, drawn(googleMap(m), "polygons").size());
    }

    @Test
    public void lastLocationModeShowsWhereVehiclesWereAtTheEndTime() {
        ActivityController<ActivityLiveMap> c = openLiveMap("North Depot", R.id.rbLastLocation);
        ActivityLiveMap m = c.get();
        waitFor(() -> "3 Records".equals(text(m, R.id.tvMonitorTitle)));
        assertEquals(View.VISIBLE, m.findViewById(R.id.layDateSpinners).getVisibility());
        // Last-location mode shows the date spinners but hides the start date, since only an end
        // time is used.
        assertEquals(View.GONE, m.findViewById(R.id.etStrtDate).getVisibility());

        // Two days ago only the truck that has been offline for three days had reported.
        pickDateTime(m, R.id.etEndDate, System.currentTimeMillis() - 48 * HOUR);
        waitFor(() -> "1 Records".equals(text(m, R.id.tvMonitorTitle)));
        assertEquals("DXB-4102", markers(m).get(0).getContentDescription());

        // Four days ago none had: the screen says so and closes.
        pickDateTime(m, R.id.etEndDate, System.currentTimeMillis() - 96 * HOUR);
        // The no-result alert carries string str189. Idling the main looper lets the button's
        // handler finish the activity.
        alert(m.getString(R.string.str189)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void aSiteWithoutVehiclesShowsTheNoResultDialog() {
        ActivityLiveVehicleFilter f = openLiveFilter();
        site(f, "South Yard");
        click(f, R.id.btnLoadVehical);
        alert(f.getString(R.string.str189));
        // No screen is started after the alert, so the user stays on the filter.
        assertTrue(nextStarted() == null);
    }

    @Test
    public void aVehicleFoundInTheSearchIsShownWhateverSiteWasChosen() {
        ActivityLiveVehicleFilter f = openLiveFilter();
        select(f, R.id.spSites, "North Depot");
        select(f, R.id.spCategory, "Trucks");
        // The search's first suggestion opens the map with only that vehicle, although a site and
        // a category were chosen.
        search(f, "SHJ-33");
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        ActivityLiveMap m = waitForActivity(ActivityLiveMap.class);
        waitFor(() -> markers(m).size() == 1);
        assertEquals("SHJ-3310", markers(m).get(0).getContentDescription());
    }

    @Test
    public void mapTypeInfoFilterTraceAndRecentre() {
        ActivityLiveMap m = openLiveMap("North Depot", R.id.rbLiveMonitor).get();
        waitFor(() -> markers(m).size() == 3);
        GoogleMap map = googleMap(m);

        click(m, R.id.ivMapType);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.rbMapTypeSatelite).performClick();
        sheet.findViewById(R.id.btnApply).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The chosen map type is stored in preferences as 1 under safee_map_type.
        assertEquals(1, (int) prefs().get("safee_map_type", 0));

        // Info filter: label the markers with the plate, leave the speed out of the info window.
        click(m, R.id.ivInfoFilter);
        Dialog info = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.rbMarkerLabelLiecenceNo).performClick();
        info.findViewById(R.id.cbSpeed).performClick();
        // The marker is taken before Apply, while it still uses the marker_green resource. After
        // Apply it is replaced by a different view with another drawable.
        View old = marker(m, "DXB-1021");
        assertEquals(R.mipmap.marker_green, shadowOf(((ImageView) old).getDrawable()).getCreatedFromResId());
        info.findViewById(R.id.btnApply).performClick();
        waitFor(() -> markers(m).size() == 3 && marker(m, "DXB-1021") != old);
        View truck = marker(m, "DXB-1021");
        assertNotEquals(R.mipmap.marker_green, shadowOf(((ImageView) truck).getDrawable()).getCreatedFromResId());
        truck.performClick();
        // Idling the looper lets the marker click show its info window, which is read from the map
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        View window = infoWindow(mapView(m));
        assertEquals("DXB-1021", ((TextView) window.findViewById(R.id.title)).getText().toString());
        // The first snippet holds the status and door number. The second is hidden because the
        // speed box was unticked.
        assertEquals("Status : moving, Door No : T-01", ((TextView) window.findViewById(R.id.snippet1)).getText().toString());
        assertEquals(View.GONE, window.findViewById(R.id.snippet2).getVisibility());

        // Trace of the site's vehicles that moved in the last 2 hours, hidden again on untick.
        m.findViewById(R.id.cbShowTrace).performClick();
        waitFor(() -> drawn(map, "polylines").size() == 2);
        // The trace does not turn on the traffic layer.
        assertFalse(map.isTrafficEnabled());
        m.findViewById(R.id.cbShowTrace).performClick();
        // Unticking hides the trace rather than removing it: the polyline is still listed but not
        // visible.
        assertFalse(this.<Polyline>drawn(map, "polylines").get(0).isVisible());

        // The camera is moved far away so that recentring has something to undo. Both coordinates
        // must come back within 0.05 degrees.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        click(m, R.id.btnReCenterMap);
        assertEquals(25.2, map.getCameraPosition().target.latitude, 0.05);
        assertEquals(55.26, map.getCameraPosition().target.longitude, 0.05);
    }

    @Test
    public void theSharedLiveLinkOpensTheLiveMapOfThatVehicleWithItsTrace() {
        // The user monitored another site earlier.
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layLive);
        ActivityLiveVehicleFilter f = waitForActivity(ActivityLiveVehicleFilter.class);
        // A different site is loaded first, so the link has to override the remembered site.
        site(f, "Harbour Yard");
        click(f, R.id.btnLoadVehical);
        waitForController(ActivityLiveMap.class);

        click(home, R.id.layVehical);
        ActivityVehicleFilter vf = waitForActivity(ActivityVehicleFilter.class);
        site(vf, "North Depot");
        click(vf, R.id.btnLoadVehical);
        // The share link on the vehicle's row starts a chooser that wraps a SEND intent carrying
        // the live link as text.
        VehicleToolsTest.row(waitForActivity(ActivityVehicalList.class), "DXB-1021").findViewById(R.id.tvSahreLink).performClick();
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared link is the server URL plus live/1.
        assertEquals(serverUrl() + "live/1", link);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The package manager resolves the link to ActivitySharedLink, so the manifest's intent
        // filter covers this path.
        assertEquals(ActivitySharedLink.class.getName(),
                app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActivitySharedLink opened = build(ActivitySharedLink.class, view).setup().get();
        // The shared link screen starts the live map and finishes itself. The map shows only the
        // linked vehicle, with one trace polyline.
        ActivityLiveMap m = waitForController(ActivityLiveMap.class).get();
        assertTrue(opened.isFinishing());
        waitFor(() -> markers(m).size() == 1);
        assertEquals("1 Records", text(m, R.id.tvMonitorTitle));
        assertEquals("DXB-1021", markers(m).get(0).getContentDescription());
        m.findViewById(R.id.cbShowTrace).performClick();
        waitFor(() -> drawn(googleMap(m), "polylines").size() == 1);

        // A link to a vehicle the account does not have.
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl() + "live/99"));
        // An unknown vehicle id gives the no-result alert, and the link screen stays open.
        ActivitySharedLink none = build(ActivitySharedLink.class, unknown).setup().get();
        alert(none.getString(R.string.str189));
        assertFalse(none.isFinishing());

        // A link with no path names no vehicle: the screen opens and asks for nothing.
        ActivitySharedLink root = build(ActivitySharedLink.class, new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl()))).setup().get();
        // For the bare server URL the screen waits 300 ms, stays open and starts nothing.
        settle(300);
        assertFalse(root.isFinishing());
        assertTrue(nextStarted() == null);
    }

    // ---- helpers

    private ActivityLiveVehicleFilter openLiveFilter() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layLive);
        return waitForActivity(ActivityLiveVehicleFilter.class);
    }

    private ActivityController<ActivityLiveMap> openLiveMap(String site, int mode) {
        ActivityLiveVehicleFilter f = openLiveFilter();
        site(f, site);
        // The mode radio button must be clicked before loading, because the load uses whichever
        // mode is checked.
        f.findViewById(mode).performClick();
        click(f, R.id.btnLoadVehical);
        return waitForController(ActivityLiveMap.class);
    }

    /** Picks the site with all its categories, whatever an earlier search left remembered. */
    private void site(Activity a, String site) {
        select(a, R.id.spSites, site);
        ((Spinner) a.findViewById(R.id.spCategory)).setSelection(0);
        // Idling the main looper lets the spinner selection listeners run before the caller's next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View marker(ActivityLiveMap m, String plate) {
        // Markers are matched by content description, and null is returned when no marker carries
        // the plate.
        for (View v : markers(m)) if (plate.equals(v.getContentDescription())) return v;
        return null;
    }
}
