/*
 * These tests cover the home screen after login: the filter spinners filled from the initial
 * lists, the user header, the cached slider and its links, the tiles and drawer items, the
 * notification badges, quiet refreshes, and the reduced navigation of a minimized account. State
 * is shared through prefs() and a local Database. The slider test points the slider base URL at a
 * local HttpServer it starts and stops itself. Navigation is checked through assertOpens, which
 * reads the next started Intent, so screens that open only after a server reply are covered too.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.activity.ActivityAbout;
import com.app.iTrackFMS.activity.ActivityPreferences;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmEvents;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverList;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.activity.notification.ActivityNotificationGroups;
import com.app.iTrackFMS.activity.report.ActivityReportFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.activity.waybill.ActivityWaybillFilter;
import com.app.iTrackFMS.api.Dialog_CustomProgress;
import com.app.iTrackFMS.db.Database;
import com.app.iTrackFMS.model.NotificationBean;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/** The initial lists, the home screen with its tiles and drawer, and the minimized mode. */
public class HomeTest extends AppTestBase {

    @Test
    public void initialListsFillTheFilterScreensSpinners() {
        MainActivity home = login("demo", "demo123");

        click(home, R.id.layVehical);
        Activity vehicles = waitForActivity(ActivityVehicleFilter.class);
        // Some initial lists are checked in spinners and others, such as categories and vehicles,
        // only in the stored preferences.
        assertEquals(4, count(vehicles, R.id.spSites));
        assertEquals(5, prefs().getAllCategory().size());
        assertEquals(6, prefs().getAllVehical().size());
        assertEquals(3, count(vehicles, R.id.spGeofence));
        assertEquals(3, count(vehicles, R.id.spLoadStatus));
        assertEquals(6, count(vehicles, R.id.spVehicalStatus));

        click(home, R.id.layDriver);
        Activity drivers = waitForActivity(ActivityDriverFilter.class);
        assertEquals(4, count(drivers, R.id.spResidencyStatus));
        assertEquals(4, count(drivers, R.id.spLicenseStatus));
        // The home activity stays clickable while a filter screen is on top, so each tap starts
        // another filter screen from home.
        click(home, R.id.layAlarm);
        assertEquals(4, count(waitForActivity(ActivityAlarmFilter.class), R.id.spAlarmType));
        click(home, R.id.layWaybill);
        assertEquals(5, count(waitForActivity(ActivityWaybillFilter.class), R.id.spWaybillStatus));
        click(home, R.id.layReport);
        assertEquals(4, count(waitForActivity(ActivityReportFilter.class), R.id.spReport));
        // The driver and language lists are read from preferences after every filter screen has
        // opened.
        assertEquals(4, prefs().getAllDriver().size());
        assertEquals(2, prefs().getLangs().size());
    }

    @Test
    public void homeShowsUserSliderBadgeAndOpensEachScreen() throws IOException {
        MainActivity home = login("demo", "demo123");
        assertEquals("Demo User", text(home, R.id.tvUserInfoName));
        assertEquals("Desert Freight Co.", text(home, R.id.tvUserInfoCompany));

        // The slider is fetched and cached; a tap on a slide opens its link.
        RecyclerView rv = home.findViewById(R.id.rvSlider);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        // The slider reply is cached in preferences under this key, not only shown.
        assertFalse(prefs().get("safee_home_slider_data", "").isEmpty());
        // The RecyclerView is measured and laid out by hand at 1080 by 400 so that it has child
        // views. Without a layout there would be no slide under the tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
        // The point (10, 10) falls on the first slide, whose link opens as a VIEW intent to the
        // server's news path.
        tap(rv, 10, 10);
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(serverUrl() + "news/11", link.getDataString());

        // Each tile and drawer item opens its screen.
        assertOpens(home, R.id.layVehical, ActivityVehicleFilter.class);
        assertOpens(home, R.id.layDriver, ActivityDriverFilter.class);
        assertOpens(home, R.id.layAlarm, ActivityAlarmFilter.class);
        assertOpens(home, R.id.layMonitor, ActivityNotificationGroups.class);
        assertOpens(home, R.id.layLive, ActivityLiveVehicleFilter.class);
        assertOpens(home, R.id.layWaybill, ActivityWaybillFilter.class);
        assertOpens(home, R.id.layReport, ActivityReportFilter.class);
        assertOpens(home, R.id.ivInfoTop, ActivityAbout.class);
        assertOpens(home, R.id.tvDrawerVehicles, ActivityVehicleFilter.class);
        assertOpens(home, R.id.tvDrawerDrivers, ActivityDriverFilter.class);
        assertOpens(home, R.id.tvDrawerAlarms, ActivityAlarmFilter.class);
        assertOpens(home, R.id.tvDrawerNotifications, ActivityNotificationGroups.class);
        assertOpens(home, R.id.tvDrawerMonitor, ActivityLiveVehicleFilter.class);
        assertOpens(home, R.id.tvDrawerWaybills, ActivityWaybillFilter.class);
        assertOpens(home, R.id.tvDrawerReports, ActivityReportFilter.class);
        assertOpens(home, R.id.tvDrawerSettings, ActivityPreferences.class);

        // An unread push message shows on the badges of the home screen opened again.
        new Database(app()).insertNotification(new NotificationBean(0, "Alarm", "Overspeed", "1", "", "demo", 0));
        // Its slideshow reply this time has a slide without its text: the slides shown stay whole.
        AtomicBoolean asked = new AtomicBoolean();
        // Saving slider_base_url sends the next slider request to this local server on its port
        // picked by the system.
        HttpServer slides = brokenSlideshow(asked);
        prefs().save("slider_base_url", "http://127.0.0.1:" + slides.getAddress().getPort() + "/");
        // Going to settings and back creates a new home screen, which reads the stored
        // notification for the badges and fetches the slides again.
        click(home, R.id.laySettings);
        click(waitForActivity(ActivityPreferences.class), R.id.btnBackToMain);
        MainActivity again = waitForActivity(MainActivity.class);
        assertEquals("1", text(again, R.id.tvNotifBadge));
        assertEquals("1", text(again, R.id.tvNotifBadgeTop));
        // The flag is set only after the reply is written, so this waits for the request to be
        // served. The settle gives the app time to handle the reply before the server stops.
        waitFor(asked::get);
        settle(300);
        slides.stop(0);
        // The adapter is read from the new home screen, and its count is compared with the two
        // slides shown before.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rvSlider)).getAdapter().getItemCount());
    }

    @Test
    public void refreshesDoNotShowProgressDialogs() {
        login("demo", "demo123");
        // A second home screen is built and driven through its controller, so its lifecycle can be
        // cycled directly.
        ActivityController<MainActivity> home = build(MainActivity.class, null).setup();
        settle(500);
        // The baseline is taken after the first load settles, so dialogs from login and the first
        // load are not counted against the refreshes.
        int shown = progressDialogsShown();
        // Each return to the screen refreshes the counts and the slider, as the 60 s timer does.
        for (int i = 0; i < 3; i++) {
            // Each pause, stop, start and resume is one return to the screen, repeated three
            // times.
            home.pause().stop();
            home.start().resume();
            settle(300);
        }
        // No new progress dialog was shown during the three refreshes. The totals still show 5
        // vehicles.
        assertEquals(shown, progressDialogsShown());
        assertEquals("5", text(home.get(), R.id.tvVehiclesTotal));
        home.pause().stop().destroy();
    }

    @Test
    public void minimizedUserGoesStraightToTheResults() {
        MainActivity home = login("mini", "mini123");
        // For this account the waybill tile and drawer entry are disabled while reports stay
        // enabled.
        assertFalse(home.findViewById(R.id.layWaybill).isEnabled());
        assertFalse(home.findViewById(R.id.tvDrawerWaybills).isEnabled());
        assertTrue(home.findViewById(R.id.layReport).isEnabled());

        // Tiles and drawer items open the result screens directly instead of the filters.
        // assertOpens waits for the intent, which may follow a reply.
        assertOpens(home, R.id.layVehical, ActivityVehicalList.class);
        assertOpens(home, R.id.layDriver, ActivityDriverList.class);
        assertOpens(home, R.id.layAlarm, ActivityAlarmEvents.class);
        assertOpens(home, R.id.layLive, ActivityLiveMap.class);
        assertOpens(home, R.id.tvDrawerVehicles, ActivityVehicalList.class);
        assertOpens(home, R.id.tvDrawerDrivers, ActivityDriverList.class);
        assertOpens(home, R.id.tvDrawerAlarms, ActivityAlarmEvents.class);
        assertOpens(home, R.id.tvDrawerMonitor, ActivityLiveMap.class);
        // The filter class's static vehicle filter list holds five entries, although no filter
        // screen was shown in this test.
        assertEquals(5, ActivityVehicleFilter.vehicleFilters.size());
    }

    /** A slider host whose slideshow's second slide lacks its text. */
    private HttpServer brokenSlideshow(AtomicBoolean asked) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // One item whose slideshow has two slides, the second without a post_excerpt.
            byte[] body = ("[{\"id\":1,\"slideshow\":{\"slides\":[{\"thumbnail\":\"a.png\",\"post_excerpt\":\"One\"},"
                    + "{\"thumbnail\":\"b.png\"}]}}]").getBytes(StandardCharsets.UTF_8);
            // The content length is the exact body size, and close ends the exchange.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // The flag is set only after the body is written and the exchange closed, so a waiter
            // sees a complete reply.
            asked.set(true);
        });
        http.start();
        return http;
    }

    private int count(Activity a, int spinnerId) {
        // The count covers every entry the spinner's adapter holds.
        return ((Spinner) a.findViewById(spinnerId)).getCount();
    }

    /** Taps the view and waits for the screen it starts (after the reply, where there is one). */
    private void assertOpens(Activity a, int id, Class<?> cls) {
        click(a, id);
        // A one-element array holds the result because the lambda can capture only effectively
        // final locals.
        Intent[] started = new Intent[1];
        // nextStarted is polled until it returns an intent. The started intent must name its
        // component for the class name comparison.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
    }

    private int progressDialogsShown() {
        int n = 0;
        // ShadowDialog keeps every dialog shown so far, so this count only grows during a test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof Dialog_CustomProgress) n++;
        return n;
    }

    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, form a tap that the view's
        // touch handling sees as a click.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
