/*
 * Lists the individual events of one event name, taken from the static vehicleEvents list that
 * ActivityVehicleEvents fills before opening this screen.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.VehicleEventsAdapter2;
import com.app.iTrackFMS.model.VehicleEvent;

import java.util.ArrayList;

public class ActivityVehicleEvents2 extends ActivityBaseDrawer {

    ListView lvVehicleEventsDetails;
    Button btnBackTo;
    /**
     * The caller must set this before starting the screen. Each tap on the counts screen replaces
     * it with a new list.
     */
    public static ArrayList<VehicleEvent> vehicleEvents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_vehicle_events2, mainContent);
        lvVehicleEventsDetails = findViewById(R.id.lvVehicleEventsDetails);
        btnBackTo = findViewById(R.id.btnBackTo);

        // When the list is null, no adapter is attached, so the list stays empty and the case is
        // only logged.
        if (vehicleEvents != null) {
            VehicleEventsAdapter2 vehicleEventsAdapter2 = new VehicleEventsAdapter2(appCompatActivity, vehicleEvents);
            lvVehicleEventsDetails.setAdapter(vehicleEventsAdapter2);
        } else {
            System.out.println("-- events list is null");
        }

        btnBackTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }
}
