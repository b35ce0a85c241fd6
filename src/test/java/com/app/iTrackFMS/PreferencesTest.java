/*
 * Covers the preferences screen and what its choices change elsewhere, plus the about screen and
 * the picture chooser. Each choice row opens a list dialog, and pick() taps one entry of it.
 * Choosing Arabic recreates the preferences screen, sets isRTL, reloads drivers and turns later
 * screens right to left. The unit and date-format choices show up on the trip screen. The about
 * icons each start an intent, read back with nextStarted(). The chooser returns a picked file
 * through the static DATA fields.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.activity.ActivityAbout;
import com.app.iTrackFMS.activity.ActivityPreferences;
import com.app.iTrackFMS.activity.ActivityTest;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleTrips;
import com.app.iTrackFMS.util.ChoosePictureDialog;
import com.app.iTrackFMS.util.DATA;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Preferences (language, units, date format), the about links and the picture chooser. */
public class PreferencesTest extends AppTestBase {

    @Test
    public void arabicRestartsReloadsAndTurnsScreensRightToLeft() {
        MainActivity home = login("mini", "mini123");
        click(home, R.id.laySettings);
        ActivityPreferences p = waitForActivity(ActivityPreferences.class);
        // Saved drivers are emptied first, so the wait below for four drivers proves the language
        // switch reloaded them.
        prefs().saveAllDriver(new ArrayList<>());
        click(p, R.id.tvLang);
        // Entry 1 of the language list is Arabic. Choosing it finishes this screen and starts a
        // new preferences screen in its place.
        pick(1);

        ActivityPreferences again = waitForActivity(ActivityPreferences.class);
        assertTrue(p.isFinishing());
        assertEquals("العربية", text(again, R.id.tvLang));
        assertTrue(prefs().get("isRTL", false));
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getResources().getConfiguration().getLayoutDirection());
        waitFor(() -> prefs().getAllDriver().size() == 4);

        // Home asks for the Arabic slides; the vehicle list mirrors its rows.
        click(again, R.id.btnBackToMain);
        MainActivity home2 = waitForActivity(MainActivity.class);
        RecyclerView rv = home2.findViewById(R.id.rvSlider);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        // The side menu opens from the right, the content slid left beside it.
        click(home2, R.id.ivSideMenu);
        // The host draws no frames by itself: the drawer slides as its window is drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Fifty steps of 20 ms give one second of looper time. Drawing the decor view onto a 1x1
        // canvas after each step lets the drawer's slide animation advance.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home2.getWindow().getDecorView().draw(canvas);
        }
        View drawer = home2.findViewById(R.id.leftDrawer);
        View drawerLayout = home2.findViewById(R.id.drawerLayout);
        // In right-to-left the drawer's left edge equals the layout width minus the drawer width,
        // placing it flush with the right edge.
        assertEquals(drawerLayout.getWidth() - drawer.getWidth(), drawer.getLeft());
        // The main content is shifted left by the full drawer width, within a 1-pixel tolerance.
        assertEquals(-drawer.getWidth(), home2.findViewById(R.id.mainContent).getTranslationX(), 1f);
        click(home2, R.id.layVehical);
        // The list turns right-to-left; the rows mirror themselves once, by their rotation alone.
        ListView list = waitForActivity(ActivityVehicalList.class).findViewById(R.id.lvVehicals);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(View.LAYOUT_DIRECTION_RTL, list.getLayoutDirection());
        View info = list.getChildAt(0).findViewById(R.id.layIndoCont);
        // The row's info block is mirrored by a 180-degree Y rotation while its own layout
        // direction stays left to right, so it is flipped only once.
        assertEquals(180f, info.getRotationY(), 0f);
        assertEquals(View.LAYOUT_DIRECTION_LTR, info.getLayoutDirection());
    }

    @Test
    public void unitsAndDateFormatFollowOnTheTripScreen() {
        MainActivity home = login("mini", "mini123");
        click(home, R.id.laySettings);
        ActivityPreferences p = waitForActivity(ActivityPreferences.class);
        // Closing a choice list without a pick keeps the unit.
        click(p, R.id.tvSpeed);
        // Closing the dialog with its close icon picks nothing, so the speed label keeps km/h.
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
        assertEquals("km/h", text(p, R.id.tvSpeed));
        click(p, R.id.tvSpeed);
        // Entry 1 in each list is the second unit or format. The labels then read mph, miles and
        // dd/MM/yyyy.
        pick(1);
        click(p, R.id.tvDistance);
        pick(1);
        click(p, R.id.tvDate);
        pick(1);
        assertEquals("mph", text(p, R.id.tvSpeed));
        assertEquals("Miles (mi)", text(p, R.id.tvDistance));
        assertEquals("dd/MM/yyyy", text(p, R.id.tvDate));

        click(p, R.id.btnBackToMain);
        click(waitForActivity(MainActivity.class), R.id.layVehical);
        ListView list = waitForActivity(ActivityVehicalList.class).findViewById(R.id.lvVehicals);
        row(list, 0).findViewById(R.id.tvViewTodayTrip).performClick();
        Activity trips = waitForActivity(ActivityVehicleTrips.class);
        // The start field must begin with two digits, a slash, two digits, a slash and four
        // digits, the dd/MM/yyyy shape chosen above.
        assertTrue(text(trips, R.id.etStrtDate).matches("\\d\\d/\\d\\d/\\d{4} .*"));
        ListView lvTrips = trips.findViewById(R.id.lvVehicleTrips);
        waitFor(() -> lvTrips.getAdapter() != null && lvTrips.getAdapter().getCount() > 0);
        View trip = row(lvTrips, 0);
        // Distance and max speed must end with the chosen unit labels, so the trip rows follow the
        // preferences.
        assertTrue(((TextView) trip.findViewById(R.id.tvTripDistance)).getText().toString().endsWith(" Miles (mi)"));
        assertTrue(((TextView) trip.findViewById(R.id.tvTripMaxSpeed)).getText().toString().endsWith(" mph"));
        assertTrue(((TextView) trip.findViewById(R.id.tvTripStartTime)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} .*"));
    }

    @Test
    public void aboutLinksStartTheirIntents() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.ivInfoTop);
        ActivityAbout about = waitForActivity(ActivityAbout.class);
        // Each icon starts a view intent whose data string is checked against the expected page.
        click(about, R.id.icLinkedIn);
        assertEquals("https://www.linkedin.com/company/example-vendor/", nextStarted().getDataString());
        click(about, R.id.ivFB);
        assertEquals("https://www.facebook.com/ExampleVendor", nextStarted().getDataString());
        click(about, R.id.ivWeb);
        assertEquals("https://www.vendor.example/", nextStarted().getDataString());
        click(about, R.id.ivEmail);
        // The email icon wraps an ACTION_SENDTO intent in a chooser. getSchemeSpecificPart strips
        // the mailto scheme, leaving the bare recipient.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("helpdesk@vendor.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Fleet Tracking customer support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pickedPictureComesBackAsImagePath() throws Exception {
        ActivityTest test = start(ActivityTest.class);
        // A cancelled pick just closes the chooser.
        ChoosePictureDialog chooser = openChooser(test);
        // The result is sent back against the intent the chooser itself started for a result.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(chooser.isFinishing());
        // A cancelled pick leaves DATA.imagePath null.
        assertNull(DATA.imagePath);

        File picked = File.createTempFile("photo", ".jpg");
        // The picked file holds exactly three bytes, so a file of the same length at
        // DATA.imagePath shows the picked content came back.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        chooser = openChooser(test);
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertTrue(chooser.isFinishing());
        // RESULT_OK with a file URI sets isImageCaptured.
        assertTrue(DATA.isImageCaptured);
        assertEquals(3, Files.readAllBytes(new File(DATA.imagePath).toPath()).length);
    }

    /**
     * Each call taps the button again and expects a fresh chooser that is still open.
     */
    private ChoosePictureDialog openChooser(ActivityTest test) {
        click(test, R.id.button);
        ChoosePictureDialog chooser = waitForActivity(ChoosePictureDialog.class);
        assertFalse(chooser.isFinishing());
        return chooser;
    }

    /** Taps row position of the open choice dialog. */
    private void pick(int position) {
        // The position is passed as both the item position and its id. Idling the main looper runs
        // the work the tap posts, so the choice is applied before the caller asserts.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView lv = d.findViewById(R.id.lvDialPrefs);
        lv.performItemClick(row(lv, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
