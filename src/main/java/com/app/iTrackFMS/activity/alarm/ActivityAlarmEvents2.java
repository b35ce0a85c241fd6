/*
 * Lists the alarms of a single type through AlarmEventsAdapter2. It reads the static alarmFilters,
 * which ActivityAlarmEvents fills just before opening this screen; the back button returns to the
 * previous screen.
 */
package com.app.iTrackFMS.activity.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.AlarmEventsAdapter2;
import com.app.iTrackFMS.model.AlarmFilter;

import java.util.ArrayList;

public class ActivityAlarmEvents2 extends ActivityBaseDrawer {

    ListView lvVehicleEventsDetails;
    Button btnBackTo;

    /**
     * The caller sets this before the activity starts, and onCreate reads it once. Null leaves the
     * list with no adapter.
     */
    public static ArrayList<AlarmFilter> alarmFilters = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_alarm_events2, mainContent);

        lvVehicleEventsDetails = (ListView) findViewById(R.id.lvVehicleEventsDetails);
        btnBackTo = (Button) findViewById(R.id.btnBackTo);

        if (alarmFilters != null) {
            lvVehicleEventsDetails.setAdapter(new AlarmEventsAdapter2(appCompatActivity, alarmFilters));
        } else {
            System.out.println("-- events list is null");
        }

        btnBackTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
