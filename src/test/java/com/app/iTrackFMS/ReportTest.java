package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.iTrackFMS.activity.report.ActivityReportFilter;
import com.app.iTrackFMS.activity.report.ActivityReportFilteredList;
import com.app.iTrackFMS.adapter.ReportArgsAdapter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** Reports: the filter screen, its argument rows, the count, the pages and the screen's checks. */
public class ReportTest extends AppTestBase {

    private static final long HOUR = 3600_000L;

    @Test
    public void positionsReportShowsArgumentsCountAndPages() {
        ActivityReportFilter rf = openReports();
        select(rf, R.id.spReport, "Events");
        View plate = row(rf, 0), after = row(rf, 1);
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) plate.findViewById(R.id.etArgsField)).getInputType());
        assertEquals("Plate contains", ((EditText) plate.findViewById(R.id.etArgsField)).getHint().toString());
        assertEquals(View.VISIBLE, after.findViewById(R.id.tvArgsField).getVisibility());
        assertEquals(View.GONE, after.findViewById(R.id.etArgsField).getVisibility());

        select(rf, R.id.spReport, "Positions");
        assertEquals("Event", ((TextView) row(rf, 0).findViewById(R.id.tvSpLabel)).getText().toString());
        assertEquals(View.VISIBLE, row(rf, 0).findViewById(R.id.spOptions).getVisibility());
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) row(rf, 2).findViewById(R.id.etArgsField)).getInputType());
        CheckBox moving = row(rf, 1).findViewById(R.id.cbArgs);
        assertEquals("Moving only", moving.getText().toString());
        moving.performClick();
        select(rf, R.id.spSites, "North Depot");
        select(rf, R.id.spCategory, "All Categories");
        click(rf, R.id.btnLoadReport);

        // Site 1 has 37 moving points in the last 24 hours: pages of 20 and 17.
        ActivityReportFilteredList rl = waitForActivity(ActivityReportFilteredList.class);
        assertEquals("Report: Positions", text(rl, R.id.tvReportsTittle));
        assertEquals("1 - 20 / 37", text(rl, R.id.tvTotal));
        ListView rows = rl.findViewById(R.id.lvVehicleEventsDetails);
        assertEquals(20, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("DXB-1021", ((TextView) first.findViewById(R.id.tvVehicleNo)).getText().toString());
        assertEquals("Device Time", ((TextView) first.findViewById(R.id.tvHeading2)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tvValue2)).getText().toString()
                .matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2} (AM|PM)"));

        RecyclerView pages = rl.findViewById(R.id.rvPages);
        assertEquals(2, pages.getAdapter().getItemCount());
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("21 - 37 / 37", text(rl, R.id.tvTotal));
        waitFor(() -> rows.getAdapter().getCount() == 17);

        // The trucks' 40 points, moving or not, make two pages, not a third empty one.
        moving.performClick();
        select(rf, R.id.spCategory, "Trucks");
        select(rf, R.id.spVehical, "All Vehicles");
        click(rf, R.id.btnLoadReport);
        ActivityReportFilteredList trucks = waitForActivity(ActivityReportFilteredList.class);
        assertEquals("1 - 20 / 40", text(trucks, R.id.tvTotal));
        assertEquals(2, ((RecyclerView) trucks.findViewById(R.id.rvPages)).getAdapter().getItemCount());
    }

    /**
     * A vehicle picked in the quick search after a site and category were chosen gets its own
     * report. The count's reply is held at the server until the screen has laid out the reset
     * site spinner, as on a device.
     */
    @Test
    public void quickSearchVehicleAfterASiteWasChosen() throws Exception {
        ActivityReportFilter rf = openReports();
        select(rf, R.id.spReport, "Positions");
        select(rf, R.id.spSites, "North Depot");
        select(rf, R.id.spCategory, "Trucks");
        search(rf, "DXB-20");
        try (Socket slow = holdServer()) {
            ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
            settle(200);
            slow.getOutputStream().write("\r\n".getBytes(StandardCharsets.US_ASCII));
            slow.getInputStream().read();
        }

        ActivityReportFilteredList rl = waitForActivity(ActivityReportFilteredList.class);
        assertEquals("1 - 5 / 5", text(rl, R.id.tvTotal));
        ListView rows = rl.findViewById(R.id.lvVehicleEventsDetails);
        assertEquals(5, rows.getAdapter().getCount());
        View first = row(rows, 0);
        assertEquals("DXB-2045", ((TextView) first.findViewById(R.id.tvVehicleNo)).getText().toString());
    }

    @Test
    public void reportChecksItsInputs() {
        ActivityReportFilter rf = openReports();
        select(rf, R.id.spReport, "Select Report");
        click(rf, R.id.btnLoadReport);
        assertEquals("Please select a report", lastToast());

        select(rf, R.id.spReport, "Positions");
        select(rf, R.id.spSites, "Select Site");
        click(rf, R.id.btnLoadReport);
        assertEquals("Please select a site", lastToast());

        select(rf, R.id.spSites, "North Depot");
        refusesReversedAndTooLongRanges(rf, R.id.btnLoadReport, 28);

        // Site 3 has no vehicles.
        setDate(rf, R.id.etStrtDate, System.currentTimeMillis() - 24 * HOUR);
        select(rf, R.id.spSites, "South Yard");
        click(rf, R.id.btnLoadReport);
        waitFor(() -> snackbar(rf) != null);
        assertEquals("No Records Found", snackbar(rf));
        assertNull(nextStarted());
    }

    /**
     * A row view the list makes again for another argument, as a list recycling its rows does,
     * writes only that argument and shows none of the earlier one's pick.
     */
    @Test
    public void argumentRowMadeAgainForAnotherArgumentKeepsToItsOwn() {
        ActivityReportFilter rf = openReports();
        select(rf, R.id.spReport, "Events");
        ListView args = rf.findViewById(R.id.lvArgs);
        ListAdapter adapter = args.getAdapter();
        View reused = adapter.getView(2, adapter.getView(1, null, args), args);   // "After", then "Day"
        reused.findViewById(R.id.tvArgsField).performClick();
        settle(50);
        ((DatePickerDialog) shown(d -> d instanceof DatePickerDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals("", ReportArgsAdapter.argumentsBeans.get(1).argValue);
        assertFalse(ReportArgsAdapter.argumentsBeans.get(2).argValue.isEmpty());

        adapter.getView(3, reused, args);   // "From time of day", not picked
        assertEquals("", ((TextView) reused.findViewById(R.id.tvArgsField)).getText().toString());
    }

    /** A date picker open when the screen is turned closes; the turned screen goes on. */
    @Test
    public void pickersOpenWhileTheScreenTurns() {
        click(login("demo", "demo123"), R.id.layReport);
        ActivityController<ActivityReportFilter> c = waitForController(ActivityReportFilter.class);
        click(c.get(), R.id.etStrtDate);
        c.recreate();
        settle(50);
        select(c.get(), R.id.spReport, "Events");
        row(c.get(), 2).findViewById(R.id.tvArgsField).performClick();
        settle(50);
        c.recreate();
        settle(50);
        assertNull(c.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        select(c.get(), R.id.spReport, "Positions");
        assertEquals("Event", ((TextView) row(c.get(), 0).findViewById(R.id.tvSpLabel)).getText().toString());
    }

    /** The report screen, for the last 24 hours (it may restore an older range). */
    private ActivityReportFilter openReports() {
        click(login("demo", "demo123"), R.id.layReport);
        ActivityReportFilter rf = waitForActivity(ActivityReportFilter.class);
        long now = System.currentTimeMillis();
        setDate(rf, R.id.etStrtDate, now - 24 * HOUR);
        setDate(rf, R.id.etEndDate, now);
        return rf;
    }

    /**
     * Starts a request the stand-in server waits to read the end of; it serves one request at a
     * time, so the app's requests wait behind it, as on a slow network.
     */
    private Socket holdServer() throws Exception {
        URI url = URI.create(serverUrl());
        Socket socket = new Socket(url.getHost(), url.getPort());
        socket.setSoTimeout(15000);
        socket.getOutputStream().write("GET /hold HTTP/1.1\r\n".getBytes(StandardCharsets.US_ASCII));
        Thread.sleep(300);
        return socket;
    }

    private View row(Activity a, int position) {
        ListView args = a.findViewById(R.id.lvArgs);
        return args.getChildAt(position);
    }
}
