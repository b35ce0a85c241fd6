/*
 * Shows how many events of each kind a vehicle raised within a chosen date range, and opens a
 * detail list for one kind when its row is tapped. onCreate wires the vehicle picker, the date
 * fields and the list, then calls loadData, which checks the range and posts it to the events
 * endpoint. fetchDataCallback parses the response into VehicleEvent objects and counts them by
 * event name in eventsMap. printMap then turns the counts into the shown rows and empties the map.
 * Tapping a row copies the matching events into ActivityVehicleEvents2's static list before
 * opening that screen.
 */
package com.app.iTrackFMS.activity.vehicle;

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
import com.app.iTrackFMS.adapter.VehicleEventsAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.VehicleEvent;
import com.app.iTrackFMS.model.VehicleFilter;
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

public class ActivityVehicleEvents extends ActivityBaseDrawer implements ApiCallBack {

    EditText etEndDate;
    EditText etStrtDate;
    /**
     * Read in onCreate and loadData without a null check, so a caller must set it before this
     * screen is created. Picking another vehicle in the search box replaces it and reloads.
     */
    public static VehicleFilter selectedVehicleFilter;
    /**
     * Holds all parsed events of the latest response. The row tap handler filters it by event
     * name.
     */
    ArrayList<VehicleEvent> vehicleEvents;
    /**
     * Maps each event name to its count. printMap removes every entry as it reads it, so the map
     * is empty again before the next response is counted.
     */
    Map<String, Integer> eventsMap = new HashMap<>();
    /**
     * One row per event name, with the count as text. The adapter is built from this list, so a
     * tapped position indexes straight into it.
     */
    ArrayList<KeyValue> keyValues;
    ExpandableHeightListView lvVehicleEvents;
    TextView tvNoEvents;
    AutoCompleteTextView actvSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_vehicle_events, mainContent);

        etEndDate = findViewById(R.id.etEndDate);
        etStrtDate = findViewById(R.id.etStrtDate);
        lvVehicleEvents = findViewById(R.id.lvVehicleEvents);
        tvNoEvents = findViewById(R.id.tvNoEvents);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        actvSearch.setText(selectedVehicleFilter.plateNo);
        // Suggestions are offered only when the filter screen's list exists; the plate text is
        // shown either way. A threshold of 1 makes suggestions appear after the first typed
        // character.
        if (ActivityVehicleFilter.vehicleFilters != null) {
            ArrayAdapter<VehicleFilter> adapter = new ArrayAdapter<VehicleFilter>(activity, android.R.layout.simple_dropdown_item_1line, ActivityVehicleFilter.vehicleFilters);
            actvSearch.setThreshold(1);
            actvSearch.setAdapter(adapter);
        }
        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VehicleFilter vehicleFilter = (VehicleFilter) adapterView.getItemAtPosition(i);
                System.out.println("-- selected item : " + vehicleFilter.id + " : " + vehicleFilter.plateNo);
                selectedVehicleFilter = vehicleFilter;
                loadData();
            }
        });
        findViewById(R.id.btnView).setVisibility(View.GONE);
        findViewById(R.id.btnBackTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lvVehicleEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The static list is rebuilt on each tap, so it never keeps events from an earlier
                // pick. Row i matches keyValues.get(i) because the adapter was built from
                // keyValues.
                ActivityVehicleEvents2.vehicleEvents = new ArrayList<>();
                String selectedEvent = keyValues.get(i).key;
                for (int j = 0; j < vehicleEvents.size(); j++) {
                    // Names are compared exactly, as they are counted.
                    if (vehicleEvents.get(j).event_name.equals(selectedEvent)) {
                        ActivityVehicleEvents2.vehicleEvents.add(vehicleEvents.get(j));
                    }
                }
                openActivity.open(ActivityVehicleEvents2.class, false);
            }
        });

        // Sets the initial range. loadEvents reads both dates back from the fields' tags, not
        // their visible text, so the tags must hold text in DATA.getDateTimeFmt().
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment newFragment = new DatePickerFragment(etStrtDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Hands the current start date to the picker through its static strtDate
                    // before the picker opens. If the tag does not parse, the value from an
                    // earlier call stays.
                    DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatePickerFragment newFragment = new DatePickerFragment(etEndDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
        // Runs after the date fields are filled, since loadEvents parses their tags.
        loadData();
        findViewById(R.id.ivBackGMgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));
    }

    public void loadData() {
        loadEvents(selectedVehicleFilter.id);
    }

    /**
     * Checks the range, then posts it with the vehicle id as epoch seconds. If a tag or vId fails
     * to parse, the exception is caught and no request is sent.
     */
    void loadEvents(String vId) {
        try {
            Date strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());
            boolean isValid = DATA.compareDates(strtDate, endDate);
            if (!isValid) {
                // A non-null error marks the field, and the request is skipped. The error is
                // cleared with null once a range passes the check.
                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            } else
                etEndDate.setError(null);
            long hours = DATA.getDateDiffInHours(strtDate, endDate);
            // Ranges over 168 hours (seven days) are refused. For example, a start and end eight
            // days apart give 192 hours and stop here with the str82 message.
            if (hours > (24 * 7)) {
                customToast.showToast(getResources().getString(R.string.str82), 0, Toast.LENGTH_LONG);
                return;
            }
            JSONObject jsonBody = new JSONObject();
            // getTime() gives milliseconds, and integer division by 1000 sends whole seconds, so
            // 90250 ms becomes 90.
            jsonBody.put("startDate", strtDate.getTime() / 1000);
            jsonBody.put("endDate", endDate.getTime() / 1000);
            jsonBody.put("vehicleId", Long.parseLong(vId));
            ApiManager apiManager = new ApiManager("api/v1/vehicle/events", "post", jsonBody, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String TAG, String URL, String result) {
        if (URL.equalsIgnoreCase("api/v1/vehicle/events")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray resultArray = jsonObject.getJSONArray("result");
                // Rebuilt on every response, so it holds only the latest range; it replaces the
                // shown one only once the whole response has parsed.
                ArrayList<VehicleEvent> events = new ArrayList<>();
                // Every field is read with a get call, so one missing key throws JSONException.
                // The whole response is then dropped, the shown list stays as it was, and the
                // snackbar appears.
                for (int i = 0; i < resultArray.length(); i++) {
                    String id = resultArray.getJSONObject(i).getString("id");
                    String plateNo = resultArray.getJSONObject(i).getString("plateNo");
                    double date = resultArray.getJSONObject(i).getDouble("date");
                    // server sends seconds
                    long millisecond = (long) (date * 1000);
                    String dateStr;
                    try {
                        // The cast drops any fraction of a millisecond: 90.2505 s becomes 90250
                        // ms. If formatting fails, the raw seconds value, such as 90.25, is shown
                        // instead.
                        Date netDate = new Date(millisecond);
                        dateStr = new SimpleDateFormat(DATA.getDateTimeFmt()).format(netDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dateStr = "" + date;
                    }
                    String speed = DATA.getSpeed(resultArray.getJSONObject(i).getString("speed"), activity);
                    String heading = resultArray.getJSONObject(i).getString("heading");
                    double alt = resultArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    double lat = resultArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    double lon = resultArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                    String event_id = resultArray.getJSONObject(i).getJSONObject("event").getString("id");
                    String event_name = resultArray.getJSONObject(i).getJSONObject("event").getString("name");
                    String event_code = resultArray.getJSONObject(i).getJSONObject("event").getString("code");
                    VehicleEvent vehicleEvent = new VehicleEvent(id, plateNo, dateStr, speed, heading, alt, lat, lon, event_id, event_name, event_code);
                    events.add(vehicleEvent);
                }
                vehicleEvents = events;
                System.out.println("-- total events: " + vehicleEvents.size());
                // Tallies the events by exact name: events named A, A, B give {A=2, B=1}.
                for (int i = 0; i < vehicleEvents.size(); i++) {
                    VehicleEvent vehicleEvent = vehicleEvents.get(i);
                    if (eventsMap.containsKey(vehicleEvent.event_name)) {
                        int counter = eventsMap.get(vehicleEvent.event_name);
                        counter++;
                        eventsMap.remove(vehicleEvent.event_name);
                        eventsMap.put(vehicleEvent.event_name, counter);
                    } else {
                        eventsMap.put(vehicleEvent.event_name, 1);
                    }
                }
                // printMap builds the rows and also empties eventsMap. Without that emptying,
                // counts from the previous response would be added to the new ones.
                printMap(eventsMap);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Turns each map entry into a KeyValue row and removes the entry as it goes. The rows follow
     * the map's iteration order, which for a HashMap is not insertion order. An empty map shows
     * the no-events text instead.
     */
    public void printMap(Map mp) {
        keyValues = new ArrayList<>();
        Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            keyValues.add(new KeyValue(pair.getKey().toString(), pair.getValue().toString()));
            it.remove(); // avoids a ConcurrentModificationException
        }
        if (keyValues.isEmpty())
            tvNoEvents.setVisibility(View.VISIBLE);
        else
            tvNoEvents.setVisibility(View.GONE);

        VehicleEventsAdapter vehicleEventsAdapter = new VehicleEventsAdapter(activity, keyValues);
        lvVehicleEvents.setAdapter(vehicleEventsAdapter);
        lvVehicleEvents.setExpanded(true);
    }


}
