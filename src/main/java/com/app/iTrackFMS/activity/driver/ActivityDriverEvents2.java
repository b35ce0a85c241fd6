/*
 * Lists the events that ActivityDriverEvents placed in the static driverEvents field just before
 * opening this screen, one row per event through DriverEventsAdapter2; the back button returns to
 * the previous screen.
 */
package com.app.iTrackFMS.activity.driver;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.DriverEventsAdapter2;
import com.app.iTrackFMS.model.DriverEvent;

import java.util.ArrayList;

public class ActivityDriverEvents2 extends ActivityBaseDrawer {

    ListView lvVehicleEventsDetails;
    /**
     * Filled by the caller before launch and read only once in onCreate, so later changes to it
     * are not shown on an open screen.
     */
    public static ArrayList<DriverEvent> driverEvents;
    Button btnBackTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_driver_events2, mainContent);

        lvVehicleEventsDetails = findViewById(R.id.lvVehicleEventsDetails);
        btnBackTo = findViewById(R.id.btnBackTo);

        // Null when this screen opens before any row was tapped; the list then stays empty.
        if (driverEvents != null) {
            lvVehicleEventsDetails.setAdapter(new DriverEventsAdapter2(appCompatActivity, driverEvents));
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
