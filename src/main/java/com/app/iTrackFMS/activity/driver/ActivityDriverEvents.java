/*
 * Shows one driver's events over a chosen time window, grouped by event name with a count for each
 * name. loadEvents checks the start and end dates and posts them with the selected driver ID to
 * the driver events endpoint. fetchDataCallback parses the reply into the static driverEvents list
 * and counts names in eventsMap, then printMap turns the counts into keyValues and the list
 * adapter. Tapping a row copies that name's events into ActivityDriverEvents2's static list before
 * opening it, so the two screens share data through static fields. Dates are read from each date
 * field's tag, not its text.
 */
package com.app.iTrackFMS.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.adapter.VehicleEventsAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.DriverEvent;
import com.app.iTrackFMS.model.DriverFilter;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.ExpandableHeightListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDriverEvents extends ActivityBaseDrawer implements ApiCallBack {

    EditText etStrtDate, etEndDate;
    ExpandableHeightListView lvVehicleEvents;
    /**
     * Replaced as a whole on each parsed reply and kept in a static field, so it outlives this
     * activity instance.
     */
    public static ArrayList<DriverEvent> driverEvents;
    TextView tvNoEvents;
    /**
     * One row per event name, in the same order as the list adapter, so a row position indexes
     * straight into this list.
     */
    ArrayList<KeyValue> keyValues;
    /**
     * Counts per event name for one reply only; printMap empties it after use so counts never
     * carry into the next load.
     */
    Map<String, Integer> eventsMap = new HashMap<>();
    AutoCompleteTextView actvSearch;
    /**
     * Static, so a driver chosen on an earlier visit is reused by the first load of a new
     * instance; empty until a driver is picked.
     */
    public static String selectedDriverID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_driver_events, mainContent);

        etEndDate = findViewById(R.id.etEndDate);
        etStrtDate = findViewById(R.id.etStrtDate);
        lvVehicleEvents = findViewById(R.id.lvVehicleEvents);
        actvSearch = findViewById(R.id.actvSearch);
        tvNoEvents = findViewById(R.id.tvNoEvents);

        // Suggestions are attached only when the filter list exists; otherwise the field accepts
        // typing but offers nothing to pick.
        if (ActivityDriverFilter.driverFilters != null) {


            ArrayAdapter adapter = new ArrayAdapter<DriverFilter>(activity, android.R.layout.simple_dropdown_item_1line, ActivityDriverFilter.driverFilters);

            // Suggestions appear after one typed character.
            actvSearch.setThreshold(1);
            actvSearch.setAdapter(adapter);
        }

        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DriverFilter driverFilter = (DriverFilter) parent.getItemAtPosition(position);

                System.out.println("-- selected item : " + driverFilter.id + " : " + driverFilter.name);
                // Stores the ID before reloading, since loadData reads this static field rather
                // than taking the driver as an argument.
                selectedDriverID = driverFilter.id;
                loadData();

            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivity.open(ActivityDriverMap.class, false);

            }
        });

        findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already on the back stack, the activities above it are
                // finished instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        lvVehicleEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // A fresh list on each tap, so events from an earlier selection are not mixed in.
                ActivityDriverEvents2.driverEvents = new ArrayList<DriverEvent>();
                // Row i of the adapter is keyValues.get(i), because printMap builds the adapter
                // from that same list.
                String eventName = keyValues.get(i).key;

                for (int j = 0; j < driverEvents.size(); j++) {

                    // Names are compared exactly, as they are counted.
                    if (driverEvents.get(j).event_name.equals(eventName)) {

                        ActivityDriverEvents2.driverEvents.add(driverEvents.get(j));
                    }

                }

                // Opened only after the static list is filled, because ActivityDriverEvents2 reads
                // it once in onCreate.
                openActivity.open(ActivityDriverEvents2.class, false);
            }
        });

        // Must run before the loadData call below, since loadEvents parses the tags of both date
        // fields.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerFragment mDatePickerDialogFragment;
                mDatePickerDialogFragment = new DatePickerFragment(etStrtDate);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Hands the current start date to the picker's static strtDate before the end
                    // picker opens; if parsing fails, the error is printed and the picker still
                    // opens with whatever strtDate held before.
                    DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DatePickerFragment mDatePickerDialogFragment;
                mDatePickerDialogFragment = new DatePickerFragment(etEndDate);
                mDatePickerDialogFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // The first load uses the static selectedDriverID, which is either empty or the driver
        // chosen on an earlier visit.
        loadData();

        findViewById(R.id.ivBackGMgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityDriverEvents.this.onBackPressed();
            }
        });
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));


    }

    public void loadData() {
        loadEvents(selectedDriverID);
    }


    void loadEvents(String driverID) {
        try {
            // A missing tag or a value that doesn't match DATA.getDateTimeFmt() throws into the
            // catch below, and no request is sent.
            Date stTime = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date enTime = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());

            // A false result from compareDates is handled as an end date before the start date:
            // the end field gets an error mark, a toast is shown, and no request is made.
            if (!DATA.compareDates(stTime, enTime)) {
                etEndDate.setError("");
                customToast.showToast(
                        "The end date " + etEndDate.getTag().toString() + " can't be less than start date: " +
                                etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG
                );
                return;
            }
            // Clears the error mark left by an earlier rejected window.
            etEndDate.setError(null);

            long diff = DATA.getDateDiffInHours(stTime, enTime);
            // Only more than 24 is rejected: if the two dates are 24 hours apart the request goes
            // out, and if they are 25 hours apart it is blocked.
            if(diff > 24) {
                customToast.showToast("Please select an interval of 24 hours", 0, Toast.LENGTH_LONG);
                return;
            }

            JSONObject jo = new JSONObject();
            // Milliseconds divided by 1000 give Unix seconds, with the remainder dropped, e.g.
            // 1,700,000,000,500 ms becomes 1,700,000,000.
            jo.put("startDate", stTime.getTime() / 1000);
            jo.put("endDate", enTime.getTime() / 1000);
            // An empty or non-numeric ID makes Long.parseLong throw; the catch prints it and
            // nothing is posted.
            jo.put("driverId", Long.parseLong(driverID));
            // The reply comes back through fetchDataCallback with this same path string as its
            // url.
            new ApiManager("api/v1/driver/events", "post", jo, this, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String status, String url, String res) {
        // Only replies for this path are handled; any other url is ignored.
        if (url.equalsIgnoreCase("api/v1/driver/events")) {
            try {
                JSONObject jo = new JSONObject(res);
                // Every item must have all the keys read below; one missing key throws
                // JSONException, leaving driverEvents partly filled and the list on screen
                // unchanged.
                JSONArray array = jo.getJSONArray("result");
                driverEvents = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    String id, name, date, event_id, event_name, event_code, vehicle_id, vehicle_name;
                    double alt, lat, lon;

                    id = array.getJSONObject(i).getString("id");
                    name = array.getJSONObject(i).getString("name");
                    date = array.getJSONObject(i).getString("date");
                    event_id = array.getJSONObject(i).getJSONObject("event").getString("id");
                    event_name = array.getJSONObject(i).getJSONObject("event").getString("name");
                    event_code = array.getJSONObject(i).getJSONObject("event").getString("code");
                    vehicle_id = array.getJSONObject(i).getJSONObject("vehicle").getString("id");
                    vehicle_name = array.getJSONObject(i).getJSONObject("vehicle").getString("name");
                    alt = array.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    lat = array.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    lon = array.getJSONObject(i).getJSONObject("position").getDouble("lon");

                    DriverEvent de = new DriverEvent(id, name, date, event_id, event_name, event_code,
                            vehicle_id, vehicle_name, alt, lat, lon);

                    driverEvents.add(de);
                }

                System.out.println("-- total events: " + driverEvents.size());

                // Counts by exact name, e.g. names [A, B, A] give A=2 and B=1.
                for (int i = 0; i < driverEvents.size(); i++) {
                    DriverEvent de = driverEvents.get(i);
                    if (eventsMap.containsKey(de.event_name)) {
                        // get count
                        int count = eventsMap.get(de.event_name);
                        count++;

                        // increase count
                        eventsMap.remove(de.event_name);
                        eventsMap.put(de.event_name, count);
                    } else {
                        // add element to hash map
                        eventsMap.put(de.event_name, 1);
                    }
                }
                printMap(eventsMap);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Copies each entry into a KeyValue of name and count as text, then removes it through the
     * iterator, the only removal that doesn't break the running loop. HashMap order is not fixed,
     * so row order can change between loads, but keyValues records the order the click handler
     * depends on.
     */
    public void printMap(Map mp) {
        keyValues = new ArrayList<>();
        Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            keyValues.add(new KeyValue(pair.getKey().toString(), pair.getValue().toString()));
            it.remove(); // empties the map for the next load
        }

        // An empty reply leaves keyValues empty and shows the no-events label instead of rows.
        if (keyValues.isEmpty()) {
            tvNoEvents.setVisibility(View.VISIBLE);
        } else {
            tvNoEvents.setVisibility(View.GONE);
        }

        VehicleEventsAdapter adapter;
        adapter = new VehicleEventsAdapter(activity, keyValues);
        lvVehicleEvents.setAdapter(adapter);
        lvVehicleEvents.setExpanded(true);
    }


}
