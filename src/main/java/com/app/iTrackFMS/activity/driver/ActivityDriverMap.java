/*
 * Draws the events in the static ActivityDriverEvents.driverEvents list on a Google Map as markers
 * joined by a blue polyline, and offers a spinner that narrows them to one event name. onCreate
 * builds the spinner choices and fills driverEventsFiltered with all events. The map arrives later
 * in onMapReady, which draws the current list. Each spinner change rebuilds driverEventsFiltered
 * and redraws. drawDriverEventsMarkers only prints while the map is still null, so whichever call
 * runs after the map is ready does the drawing.
 */
package com.app.iTrackFMS.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.BaseActivity;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.model.DriverEvent;
import com.app.iTrackFMS.util.BoomMenuSetup;
import com.app.iTrackFMS.util.DATA;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ActivityDriverMap extends BaseActivity implements OnMapReadyCallback {

    LinearLayout bottomLay;
    ImageView ivPlay;
    BoomMenuSetup boomMenuSetup;
    // Map
    GoogleMap mMap;
    View mapView;
    /**
     * Events currently drawn, taken from ActivityDriverEvents.driverEvents; each filter change
     * replaces the list rather than editing it.
     */
    ArrayList<DriverEvent> driverEventsFiltered;
    Spinner spEvent;
    EditText etStrtDate, etEndDate;
    /**
     * eventsSet removes duplicate event names; eventsList is the spinner's content, with a prompt
     * at index 0.
     */
    Set<String> eventsSet;
    ArrayList<String> eventsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        boomMenuSetup = new BoomMenuSetup(appCompatActivity);

        etStrtDate = (EditText) findViewById(R.id.etStrtDate);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        spEvent = (Spinner) findViewById(R.id.spEvent);
        // The shared map layout's search box is not used for driver events.
        findViewById(R.id.searchBox).setVisibility(View.GONE);
        bottomLay = (LinearLayout) findViewById(R.id.bottomLay);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        Button btnBackTo = (Button) findViewById(R.id.btnBackTo);
        btnBackTo.setText("Back to Driver List");
        btnBackTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The fragment's view is kept so that onMapReady can find and move a button inside it.
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(this);

        // Sets the spinner's adapter before its listener is attached; the listener reads
        // eventsList by position.
        getEventsSet();
        //---------Default view---------------//
        driverEventsFiltered = new ArrayList<DriverEvent>();
        // Every event is shown until the spinner picks a name.
        driverEventsFiltered.addAll(ActivityDriverEvents.driverEvents);

        //-----------Filter by events----------//
        spEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                driverEventsFiltered = new ArrayList<DriverEvent>();
                // Position 0 is the prompt and restores every event. Any other position keeps the
                // events whose event_name matches that choice, ignoring case. Example: names [Over
                // Speed, Idle, over speed] with the choice "Over Speed" keep the first and third
                // events.
                if (position == 0) {
                    driverEventsFiltered.addAll(ActivityDriverEvents.driverEvents);
                } else {
                    String filteredEvent = eventsList.get(position);
                    for (int i = 0; i < ActivityDriverEvents.driverEvents.size(); i++) {
                        System.out.println("-- event name: " + ActivityDriverEvents.driverEvents.get(i).event_name + "  Filetred event: " + filteredEvent);
                        if (ActivityDriverEvents.driverEvents.get(i).event_name.equalsIgnoreCase(filteredEvent)) {
                            driverEventsFiltered.add(ActivityDriverEvents.driverEvents.get(i));
                        }
                    }
                }
                System.out.println("-- filtered list size: " + driverEventsFiltered.size());
                // Redrawing clears the map first, so markers from the previous choice do not
                // remain.
                drawDriverEventsMarkers();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void getEventsSet(){
        // A HashSet has no fixed order, so the names after the prompt do not follow the order in
        // which the events came.
        eventsSet = new HashSet<String>();
        for(int i=0; i<ActivityDriverEvents.driverEvents.size(); i++){
            eventsSet.add(ActivityDriverEvents.driverEvents.get(i).event_name);
        }
        eventsList = new ArrayList<String>();

        eventsList.add("Filter (Over Speed etc)");
        for(String event: eventsSet){
            eventsList.add(event);
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, eventsList);
        spEvent.setAdapter(arrayAdapter);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        ///////////////-----Enable 3D building-----//
        mMap.setBuildingsEnabled(true);

        // Looks up a view inside the map fragment by a numeric id, then a sibling of it under the
        // same parent, moves that sibling to the bottom right with 30 px margins, and then hides
        // it. The null checks skip all of this when the fragment view or the first lookup is
        // absent.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, for example, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
            ((ImageView) locationButton).setImageResource(R.mipmap.ic_mylocation);
            locationButton.setVisibility(View.GONE);

        }

        // Draws whatever driverEventsFiltered holds now, which may already be narrowed if the
        // spinner fired before the map was ready.
        drawDriverEventsMarkers();
    }

    public void drawDriverEventsMarkers() {
        try {
            if (mMap != null) {
                mMap.clear();
                final ArrayList<Marker> markers = new ArrayList<Marker>();

                if (driverEventsFiltered != null) {
                    PolylineOptions polylineOptions = (new PolylineOptions()).color(getResources().getColor(R.color.blue)).width(11.0f);
                    int length = driverEventsFiltered.size();

                    for (int i = 0; i < length; i++) {
                        DriverEvent driverEvent = driverEventsFiltered.get(i);
                        // The first and last events get the pin icon and the others a small red
                        // dot, so the ends of the route stand out. Every event also adds a point
                        // to the polyline in list order, and a single event counts as both first
                        // and last.
                        if (i == 0 || i == (length - 1)) {
                            MarkerOptions markerOptions = (new MarkerOptions())
                                    .position(new LatLng(driverEvent.position_lat,
                                            driverEvent.position_lon)).title(driverEvent.name)
                                    .snippet(driverEvent.event_name).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                            markers.add(mMap.addMarker(markerOptions));
                            polylineOptions.add(new LatLng(driverEvent.position_lat, driverEvent.position_lon));
                        } else {
                            MarkerOptions markerOptions = (new MarkerOptions())
                                    .position(new LatLng(driverEvent.position_lat,
                                            driverEvent.position_lon)).title(driverEvent.name)
                                    .snippet(driverEvent.event_name).icon(BitmapDescriptorFactory.fromResource(R.mipmap.reddot12));
                            markers.add(mMap.addMarker(markerOptions));
                            polylineOptions.add(new LatLng(driverEvent.position_lat, driverEvent.position_lon));
                        }
                    }
                    mMap.addPolyline(polylineOptions);
                }
                // The bounds cover every marker. With no events the builder has no points and
                // build() throws IllegalStateException. The catch below prints it, leaving the map
                // cleared with no camera move.
                final LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                final LatLngBounds bounds = builder.build();
                // The camera move waits for the map to finish loading, because newLatLngBounds
                // with padding needs the map's size; the 80 px padding keeps edge markers in view.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
                        // With one marker the bounds are a single point, so the zoom is set to 17
                        // instead.
                        if (markers.size() < 2)
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(17.0f));
                    }
                });

            } else
                System.out.println("-- google map is null");
        } catch (Exception e) {
            // Any failure while drawing is only printed; the map keeps whatever was drawn before
            // the failure.
            e.printStackTrace();
        }
    }
}
