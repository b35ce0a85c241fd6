/*
 * These tests drive the driver screens through the UI, and each one logs in as the demo account
 * and reaches the driver list through the filter screen. The assertions pin exact counts and texts
 * from that account's data, so a change to the data or to the row layouts changes the expected
 * values here. Events go from a list row to the events summary, then to one event's details with
 * its location dialog, or to the events map. The profile opens from a row's more-details link. The
 * last test checks the filter's site rule and the events screen's date rules, both of which report
 * through toasts.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents2;
import com.app.iTrackFMS.activity.driver.ActivityDriverFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverList;
import com.app.iTrackFMS.activity.driver.ActivityDriverMap;
import com.app.iTrackFMS.activity.driver.ActivityDriverProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Drivers: filter and list, events with their map, profile, and the screens' checks. */
public class DriverTest extends AppTestBase {

    /**
     * One hour in milliseconds, used to set the events screen's start and end dates relative to
     * the current time.
     */
    private static final long HOUR = 3600_000L;

    @Test
    public void driverFilterListsDriversAndSearchesByName() {
        MainActivity home = login("demo", "demo123");
        ActivityDriverList dl = openDriverList(home);
        ListView list = dl.findViewById(R.id.lvVehicals);
        // Only the site's drivers with a valid license are listed. The record count is a text view
        // inside the first row rather than a header, so it is read from row 0.
        assertEquals(2, list.getCount());
        assertEquals("2 Records", rowText(list, 0, R.id.tvNoOfRecords));
        assertEquals("DXB-1021", rowText(list, 0, R.id.tvVehicleNo));
        assertEquals("Omar Haddad", rowText(list, 0, R.id.tvDriverName));
        assertEquals("17.6", rowText(list, 0, R.id.tvOdometer));
        assertEquals("DXB-2045", rowText(list, 1, R.id.tvVehicleNo));

        // Typing in the search box filters the loaded list in place, and the same ListView object
        // now holds one row.
        type(dl, R.id.etSearch, "ravi");
        assertEquals(1, list.getCount());
        assertEquals("Ravi Kumar", rowText(list, 0, R.id.tvDriverName));

        // The quick search by name, from a new filter screen.
        click(home, R.id.layDriver);
        ActivityDriverFilter df = waitForActivity(ActivityDriverFilter.class);
        search(df, "Lin");
        // The latest popup is the search's suggestion list, and item 0 is its first match. The
        // search must have produced a suggestion before this click, or there is nothing to pick.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        ActivityDriverList found = waitForActivity(ActivityDriverList.class);
        ListView one = found.findViewById(R.id.lvVehicals);
        assertEquals(1, one.getCount());
        assertEquals("Lina Farouk", rowText(one, 0, R.id.tvDriverName));
        // The picked name is carried into the new list's search box as well as filtering its rows.
        assertEquals("Lina Farouk", text(found, R.id.etSearch));
    }

    @Test
    public void driverEventsAreCountedAndShownOnTheirMaps() {
        ActivityDriverList dl = openDriverList(login("demo", "demo123"));
        ListView list = dl.findViewById(R.id.lvVehicals);
        row(list, 0).findViewById(R.id.tvViewEvents).performClick();
        ActivityDriverEvents de = waitForActivity(ActivityDriverEvents.class);
        ListView events = de.findViewById(R.id.lvVehicleEvents);
        // Rows arrive after a reply, so the count is polled. Six is the number of event rows
        // before the start date is narrowed.
        waitFor(() -> events.getCount() == 6);

        // The last 10 hours of Omar's vehicle: 2 over speeds, 1 harsh brake, 1 idling.
        pickDateTime(de, R.id.etStrtDate, System.currentTimeMillis() - 10 * HOUR);
        waitFor(() -> events.getCount() == 3);
        Map<String, String> counts = new HashMap<>();
        for (int i = 0; i < events.getCount(); i++) {
            counts.put(rowText(events, i, R.id.tvVehicleEventName), rowText(events, i, R.id.tvVehicleEventCount));
        }
        // Map equality ignores order, so the check does not depend on how the screen sorts the
        // event types.
        assertEquals(Map.of("Over Speed", "2", "Harsh Brake", "1", "Idling", "1"), counts);

        int speed = 0;
        while (!rowText(events, speed, R.id.tvVehicleEventName).equals("Over Speed")) speed++;
        // The same value is passed as position and id, and the click opens the details of that
        // event type.
        events.performItemClick(events.getChildAt(speed), speed, speed);
        ActivityDriverEvents2 de2 = waitForActivity(ActivityDriverEvents2.class);
        ListView overSpeeds = de2.findViewById(R.id.lvVehicleEventsDetails);
        // Two rows, matching the over speed count of 2 in the summary.
        assertEquals(2, overSpeeds.getCount());
        // The row's tvSpeed view holds the plate here, as the expected value shows.
        assertEquals("DXB-1021", rowText(overSpeeds, 0, R.id.tvSpeed));
        assertEquals("Omar Haddad", rowText(overSpeeds, 0, R.id.tvDriver));
        row(overSpeeds, 0).findViewById(R.id.tvLocation).performClick();
        settle(200);
        // The location dialog is picked out from the shown dialogs by its map view. Its first
        // marker's content description is the driver's name.
        Dialog location = shown(d -> d.findViewById(R.id.map) != null);
        assertEquals("Omar Haddad", markers(location.findViewById(R.id.map)).get(0).getContentDescription());
        location.findViewById(R.id.ivCancel).performClick();

        click(de, R.id.btnView);
        ActivityDriverMap dm = waitForActivity(ActivityDriverMap.class);
        settle(200);
        // Four markers is the sum of the narrowed summary: 2 over speeds + 1 harsh brake + 1
        // idling. Choosing Over Speed in the spinner leaves 2.
        assertEquals(4, markers(dm).size());
        select(dm, R.id.spEvent, "Over Speed");
        assertEquals(2, markers(dm).size());
    }

    @Test
    public void driverProfileShowsFieldsDatesAndPhoto() {
        ActivityDriverList dl = openDriverList(login("demo", "demo123"));
        ListView list = dl.findViewById(R.id.lvVehicals);
        // Row 1 is the second driver, so the profile is filled from that driver's record.
        row(list, 1).findViewById(R.id.tvMoreDetails).performClick();
        ActivityDriverProfile dp = waitForActivity(ActivityDriverProfile.class);
        // The profile fills after a reply. The test waits on the full name only, and the other
        // fields are then read as already set.
        waitFor(() -> !text(dp, R.id.tvDriverFullname).isEmpty());

        assertEquals("Ravi Kumar", text(dp, R.id.tvDriverFullname));
        assertEquals("Ravi", text(dp, R.id.tvDriverFirstName));
        assertEquals("Kumar", text(dp, R.id.tvDriverLastName));
        assertEquals("Male", text(dp, R.id.tvDriverGender));
        assertEquals("1990/08/21", text(dp, R.id.tvDriverDOB));
        assertEquals("Al Qusais, Dubai", text(dp, R.id.tvDriverAddress));
        assertEquals("DL-553201", text(dp, R.id.tvDriverLicence));
        assertEquals("Valid", text(dp, R.id.tvDriverLicenseStatus));
        assertEquals("2032/11/02", text(dp, R.id.tvDriverLicenseExpiry));
        // A dash is shown for the passport number and expiry, fields that hold no value for this
        // driver.
        assertEquals("-", text(dp, R.id.tvDriverPassport));
        assertEquals("-", text(dp, R.id.tvDriverPassportExpiry));
        assertEquals("Work Visa", text(dp, R.id.tvDriverResidencyStatus));
        // The server's photo is 64 pixels wide, the placeholder 48.
        ImageView photo = dp.findViewById(R.id.ivDriver);
        // The wait passes only once the drawable is a decoded bitmap of the server's width. A
        // non-bitmap drawable, or the placeholder, keeps it polling.
        waitFor(() -> {
            Drawable d = photo.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void driverScreensCheckSiteAndTimes() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layDriver);
        ActivityDriverFilter df = waitForActivity(ActivityDriverFilter.class);
        // Choosing the spinner's "Select Site" entry and loading gives the toast and opens no
        // list.
        select(df, R.id.spSites, "Select Site");
        click(df, R.id.btnLoadDriver);
        assertEquals("Please select a site", lastToast());

        // A fresh filter screen is opened from the home tile, so the site check above leaves no
        // state behind.
        ActivityDriverList dl = openDriverList(home);
        ListView list = dl.findViewById(R.id.lvVehicals);
        row(list, 0).findViewById(R.id.tvViewEvents).performClick();
        ActivityDriverEvents de = waitForActivity(ActivityDriverEvents.class);
        // Whatever the current hour, noon two days back lies between 36 and 60 hours before now.
        // That span exceeds the 24 hours the toast asks for.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        pickDateTime(de, R.id.etStrtDate, day.getTimeInMillis());
        assertEquals("Please select an interval of 24 hours", lastToast());

        // Moving the end one hour before the start triggers the order check. The expected message
        // is built from both fields as displayed, so the date format does not matter.
        pickDateTime(de, R.id.etEndDate, day.getTimeInMillis() - HOUR);
        assertEquals("The end date " + text(de, R.id.etEndDate) + " can't be less than start date: "
                + text(de, R.id.etStrtDate), lastToast());
    }

    /** From the home screen: the drivers of North Depot whose license is valid. */
    private ActivityDriverList openDriverList(MainActivity home) {
        click(home, R.id.layDriver);
        ActivityDriverFilter df = waitForActivity(ActivityDriverFilter.class);
        // The spinners are chosen by their visible text, and the list opens only after the load
        // button is tapped.
        select(df, R.id.spSites, "North Depot");
        select(df, R.id.spCategory, "All Categories");
        select(df, R.id.spLicenseStatus, "Valid");
        click(df, R.id.btnLoadDriver);
        return waitForActivity(ActivityDriverList.class);
    }
}
