/*
 * Summarises the alarms from the last filter query as one row per alarm type name, with a count
 * for each. The alarms are read from ActivityAlarmFilter.alarmFilters. onCreate wires the buttons
 * and the list, then loadData counts the alarms per type into eventsMap, and printMap turns that
 * map into keyValues, which backs both the adapter and the row click handler. Tapping a row copies
 * that type's alarms into ActivityAlarmEvents2.alarmFilters and opens that screen; the view button
 * turns every alarm into ActivityDriverEvents.driverEvents for the map. Both hand-offs use static
 * lists, so each list is filled before the next activity opens.
 */
package com.app.iTrackFMS.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.driver.ActivityDriverEvents;
import com.app.iTrackFMS.activity.driver.ActivityDriverMap;
import com.app.iTrackFMS.adapter.VehicleEventsAdapter;
import com.app.iTrackFMS.model.AlarmFilter;
import com.app.iTrackFMS.model.DriverEvent;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ActivityAlarmEvents extends ActivityBaseDrawer {

    TextView tvNoEvents;
    /**
     * Holds a count per type name. printMap empties it after copying, so each loadData call counts
     * from zero.
     */
    Map<String, Integer> eventsMap;
    ExpandableHeightListView lvVehicleEvents;
    AutoCompleteTextView actvSearch;
    EditText etEndDate;
    EditText etStrtDate;
    /**
     * Holds the list rows in adapter order: key is the type name, value is its count as text. List
     * positions index straight into it. It stays null when the filter list is null, because
     * printMap then never runs.
     */
    ArrayList<KeyValue> keyValues;

    public ActivityAlarmEvents() {
        eventsMap = new HashMap<String, Integer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_alarm_events, mainContent);

        etEndDate = (EditText) findViewById(R.id.etEndDate);
        etStrtDate = (EditText) findViewById(R.id.etStrtDate);
        lvVehicleEvents = (ExpandableHeightListView) findViewById(R.id.lvVehicleEvents);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        tvNoEvents = (TextView) findViewById(R.id.tvNoEvents);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map plots ActivityDriverEvents.driverEvents, so it gets the alarms of the
                // last filter, each under its vehicle and alarm type.
                ActivityDriverEvents.driverEvents = new ArrayList<>();
                for (AlarmFilter a : ActivityAlarmFilter.alarmFilters) {
                    ActivityDriverEvents.driverEvents.add(new DriverEvent(String.valueOf(a.id), a.vehicle_name, a.deviceTime, a.type_id,
                            a.type_name, a.event_code, a.vehicle_id, a.vehicle_name, a.position_alt, a.position_lat, a.position_lon));
                }
                openActivity.open(ActivityDriverMap.class, false);
            }
        });

        findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

        lvVehicleEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityAlarmEvents2.alarmFilters = new ArrayList<>();
                // The row position indexes keyValues because the adapter was built from that same
                // list, so this reads the clicked type name.
                String alarm_name = keyValues.get(position).key;
                for (int i = 0; i < ActivityAlarmFilter.alarmFilters.size(); i++) {
                    AlarmFilter alarmFilter = ActivityAlarmFilter.alarmFilters.get(i);
                    // Matching ignores case, so each alarm whose type_name equals the row's key is
                    // kept, in the order of the filter results. The static list is filled before
                    // the open call because ActivityAlarmEvents2 reads it in its onCreate.
                    if (alarmFilter.type_name.equalsIgnoreCase(alarm_name)) {
                        ActivityAlarmEvents2.alarmFilters.add(alarmFilter);
                    }
                }
                openActivity.open(ActivityAlarmEvents2.class, false);
            }
        });

        // Fills both date fields with DATA's default 24-hour range; this class shows them but does
        // not read them again.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        loadData();

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

    }

    /**
     * Counts alarms per type_name. For example, types Speeding, Speeding, Idle end as Speeding=2
     * and Idle=1. When the filter list is null, nothing is shown, not even the no-events text.
     */
    public void loadData() {
        if (ActivityAlarmFilter.alarmFilters != null) {
            System.out.println("-- total alarm events: " + ActivityAlarmFilter.alarmFilters.size());
            for (int i = 0; i < ActivityAlarmFilter.alarmFilters.size(); i++) {
                AlarmFilter alarmFilter = ActivityAlarmFilter.alarmFilters.get(i);
                if (eventsMap.containsKey(alarmFilter.type_name)) {
                    int value = eventsMap.get(alarmFilter.type_name);
                    value += 1;
                    eventsMap.remove(alarmFilter.type_name);
                    eventsMap.put(alarmFilter.type_name, value);
                } else {
                    eventsMap.put(alarmFilter.type_name, 1);
                }
            }
            printMap(eventsMap);
        }
    }

    /**
     * Moves each entry into keyValues and removes it through the iterator, which leaves mp empty.
     * Row order follows the HashMap's iteration order, not the order in which the alarms arrived.
     */
    public void printMap(Map mp) {
        keyValues = new ArrayList<>();
        Iterator it = mp.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue());
            keyValues.add(new KeyValue(pair.getKey().toString(), pair.getValue().toString()));
            it.remove();
        }

        // A query that returned no alarms leaves keyValues empty, so tvNoEvents replaces the empty
        // list.
        if (keyValues.isEmpty()) {
            tvNoEvents.setVisibility(View.VISIBLE);
        } else {
            tvNoEvents.setVisibility(View.GONE);
        }

        VehicleEventsAdapter adapter = new VehicleEventsAdapter(activity, keyValues);
        lvVehicleEvents.setAdapter(adapter);
        lvVehicleEvents.setExpanded(true);
    }

}
