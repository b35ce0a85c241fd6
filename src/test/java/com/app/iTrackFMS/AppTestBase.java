package com.app.iTrackFMS;

import java.lang.reflect.Field;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import androidx.appcompat.app.AppCompatActivity;
import java.util.function.Predicate;
import java.util.Date;
import java.text.SimpleDateFormat;
import org.robolectric.shadows.ShadowDialog;
import com.app.iTrackFMS.util.DATA;
import android.widget.Spinner;
import android.widget.AutoCompleteTextView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.EditText;
import android.app.Dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.activity.ActivitySplash;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.util.RememberFilter;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import fleetserver.FleetServer;

/**
 * Runs the app in Robolectric against the stand-in fleet server, started in-process on a free
 * loopback port for each test class. Replies of AsyncHttpClient come back through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static FleetServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The stand-in, started unless -Dapp.server names the server to use. */
    @BeforeClass
    public static void startServer() {
        if (System.getProperty("app.server", "").isEmpty())
            server = FleetServer.start(0, "stubs/server/data.json");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** The app's static state as a new process has it: the tests share one class loader. */
    @Before
    public void freshProcess() {
        RememberFilter.spSitePos = RememberFilter.spCategoryPos = RememberFilter.spVehicalPos = 0;
        RememberFilter.highlightGeofenceFilter = RememberFilter.showTraceFilter = false;
        ActivityVehicalList.vehicalBeanSelectedFromAutocomplete = null;
        ActivityVehicleFilter.vehicleFilters = null;
        ActivityAlarmFilter.alarmFilters = null;
        ActivityDriverEvents.driverEvents = null;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPrefsHelper prefs() {
        return SharedPrefsHelper.getInstance();
    }

    /** The stand-in's URL, or the server given with -Dapp.server. */
    protected String serverUrl() {
        String url = System.getProperty("app.server");
        return url == null || url.isEmpty() ? server.baseUrl() : url;
    }

    /**
     * Enters the server as a user does on a fresh install: ten taps on the logo open the server
     * list, where it is added, set as the default and saved. The home slider's host has no screen,
     * so its setting is pointed at the same server.
     */
    protected void enterServer(ActivityLogin a) {
        enterServer(a, serverUrl());
    }

    protected void enterServer(ActivityLogin a, String url) {
        prefs().save("slider_base_url", url);
        if (url.equals(prefs().get("base_url", ""))) return;
        for (int i = 0; i < 10; i++) click(a, R.id.ivLogo);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.lvServers);
        list.findViewById(R.id.ivAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAPIEndpoitTittle)).setText("Local");
        ((EditText) add.findViewById(R.id.etAPIEndpoit)).setText(url);
        add.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        row(lv, lv.getAdapter().getCount() - 1).findViewById(R.id.tvSetDefault).performClick();
        list.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        settle(100);
    }

    /**
     * Starts the app at its launcher screen and logs in as a user would (server chosen, name and
     * password typed, Login tapped), waits for the preloaded lists and returns the home screen.
     */
    protected MainActivity login(String user, String password) {
        ActivityLogin a = openLogin();
        type(a, R.id.etEmailLogin, user);
        type(a, R.id.etPasswordLogin, password);
        click(a, R.id.btnLogin);
        MainActivity home = waitForActivity(MainActivity.class);
        waitFor(() -> prefs().getWaybillStatus().size() > 1 && prefs().getReportTypes().size() > 1
                && prefs().getAllDriver().size() > 0 && prefs().getAlarmTypes().size() > 1
                && prefs().getLicenseStatus().size() > 1 && prefs().getLangs().size() > 0);
        return home;
    }

    /** Starts the app at its launcher screen, up to the login screen, and enters the server there. */
    protected ActivityLogin openLogin() {
        start(ActivitySplash.class);
        ActivityLogin a = waitForActivity(ActivityLogin.class);
        enterServer(a);
        return a;
    }

    /** The text of the snackbar shown on this screen, or null. */
    protected String snackbar(Activity a) {
        TextView tv = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return tv == null ? null : tv.getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most 30 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the replies of the requests in flight arrive. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and starts it as the system would. */
    protected <T extends Activity> T waitForActivity(Class<T> cls) {
        return waitForController(cls).get();
    }

    /** As waitForActivity, keeping the controller so the screen can be left and come back to. */
    protected <T extends Activity> ActivityController<T> waitForController(Class<T> cls) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return build(cls, found[0]).setup();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return build(cls, null).setup().get();
    }

    /**
     * Builds an activity as the system would and keeps it, so that it is stopped after the test:
     * the screens' timers and refresh threads end in onStop and must not reach the next test.
     */
    protected <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller;
    }

    @After
    public void stopActivities() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already stopped or never started
            }
        }
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** The text of the last CustomToast (a toast with the custom_toast view) or plain toast. */
    protected String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) {
            TextView tv = t.getView().findViewById(R.id.tvCustomToast);
            if (tv != null) return tv.getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Chooses the spinner entry showing this text, as a user would. */
    protected void select(Activity a, int spinnerId, String item) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                settle(100);
                return;
            }
        }
        fail("no " + item);
    }

    protected void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        settle(100);
    }

    /**
     * The filter's load button refuses an end before the start, then a range of more than maxDays,
     * each with its toast.
     */
    protected void refusesReversedAndTooLongRanges(Activity a, int load, int maxDays) {
        long now = System.currentTimeMillis();
        String end = setDate(a, R.id.etEndDate, now - 3 * 3600_000L);
        String start = setDate(a, R.id.etStrtDate, now - 2 * 3600_000L);
        click(a, load);
        assertEquals("The end date " + end + " can't be less than start date: " + start, lastToast());

        setDate(a, R.id.etEndDate, now);
        setDate(a, R.id.etStrtDate, now - (maxDays + 1) * 24 * 3600_000L);
        click(a, load);
        assertEquals("The date range can not be more than " + maxDays + " days", lastToast());
    }

    /** Types into the screen's quick search and opens the drop-down with its one suggestion. */
    protected void search(Activity a, String typed) {
        AutoCompleteTextView search = a.findViewById(R.id.actvSearch);
        search.setText(typed);
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        settle(100);
    }

    /** Fills a date field as the date picker writes it (text and tag in DATA.getDateTimeFmt()). */
    protected String setDate(Activity a, int id, long millis) {
        String date = new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date(millis));
        EditText field = a.findViewById(id);
        field.setText(date);
        field.setTag(date);
        return date;
    }

    /** The last dialog on show that passes the test (the home screen's refreshes show progress dialogs too). */
    protected Dialog shown(Predicate<Dialog> test) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && test.test(dialogs.get(i))) return dialogs.get(i);
        }
        throw new AssertionError("no such dialog");
    }

    /** The list's row at this position, as its adapter makes it. */
    protected View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected String rowText(ListView list, int position, int id) {
        return rowText(row(list, position), id);
    }

    protected String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a date field and picks the day, then the time, of millis in its two dialogs. */
    protected void pickDateTime(Activity a, int field, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        click(a, field);
        DatePickerDialog date = (DatePickerDialog) shown(d -> d instanceof DatePickerDialog);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) shown(d -> d instanceof TimePickerDialog);
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a message box with this message on show and returns it. */
    protected AlertDialog alert(String message) {
        Predicate<Dialog> test = d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && test.test(d)));
        return (AlertDialog) shown(test);
    }

    /** The view of the screen's map fragment, where the stand-in map shows what it draws. */
    protected View mapView(AppCompatActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    /** The markers a stand-in map view shows: its column of marker images, titled by content description. */
    protected List<View> markers(View mapView) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup column = (ViewGroup) ((ViewGroup) mapView).getChildAt(0);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) out.add(column.getChildAt(i));
        return out;
    }

    protected List<View> markers(AppCompatActivity a) {
        return markers(mapView(a));
    }

    /** The info window the stand-in map view shows over its markers. */
    protected View infoWindow(View mapView) {
        ViewGroup map = (ViewGroup) mapView;
        assertTrue(map.getChildCount() > 1);
        return map.getChildAt(map.getChildCount() - 1);
    }

    /** The stand-in GoogleMap behind this screen's map fragment. */
    protected GoogleMap googleMap(AppCompatActivity a) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** What the stand-in map holds but draws nowhere: its "polylines" or "polygons". */
    @SuppressWarnings("unchecked")
    protected <T> List<T> drawn(GoogleMap map, String kind) {
        try {
            Field field = GoogleMap.class.getDeclaredField(kind);
            field.setAccessible(true);
            return (List<T>) field.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
