/*
 * Draws a vehicle's trip on a Google map from the static trip list in ActivityVehicleTrips, with a
 * spinner to single out one event type and check boxes for geofences and heading arrows. The map
 * arrives asynchronously: onCreate fills the spinner and a filtered copy of the trip, the
 * spinner's first selection calls drawTripMarkers, and if the map is not ready yet the
 * tripBeforeMap flag makes onMapReady draw it. drawTripMarkers clears the map and draws start, end
 * and middle markers joined by a polyline. Once the map has loaded, it fits the camera and
 * restores the geofence overlay from RememberFilter. Choosing a specific event adds red-dot
 * markers through highlightMarkers on top of the drawn trip.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.app.iTrackFMS.model.VehicleTripDetail;
import com.app.iTrackFMS.util.BoomMenuSetup;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.RememberFilter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ActivityTripMap extends ActivityBaseDrawer implements OnMapReadyCallback {

    Spinner spEvent;
    CheckBox cbHighlightGeo, cbShowHeading;
    LinearLayout bottomLay;
    View mapView;

    BoomMenuSetup boomMenuSetup;

    ImageView ivPlay;

    GoogleMap mMap;
    /** The spinner asked for the trip before the map was ready; onMapReady draws it. */
    boolean tripBeforeMap;
    /**
     * Static, so geofence polygons and event highlight markers are shared across instances of this
     * screen; each list holds what the next call removes from the map.
     */
    static ArrayList<Polygon> polygons = new ArrayList<>();

    static ArrayList<Marker> eventMarkers;
    ArrayList<VehicleTripDetail> vehicleTripDetailsFiltered;
    ArrayList<String> eventsList;
    EditText etStrtDate, etEndDate;
    Set<String> eventsSet;

    /**
     * Holds only the middle trip markers; the heading check box changes their alpha instead of
     * removing them, so toggling it needs no redraw.
     */
    ArrayList<Marker> markersHistoryHeading = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_map, mainContent);

        boomMenuSetup = new BoomMenuSetup(appCompatActivity);

        etStrtDate = (EditText) findViewById(R.id.etStrtDate);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        spEvent = (Spinner) findViewById(R.id.spEvent);


        etStrtDate.setBackgroundResource(android.R.color.transparent);
        etEndDate.setBackgroundResource(android.R.color.transparent);

        etStrtDate.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.calendar), null, null, null);
        etEndDate.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.calendar), null, null, null);

        findViewById(R.id.searchBox).setVisibility(View.GONE);

        bottomLay = (LinearLayout) findViewById(R.id.bottomLay);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);


        Button btnBackTo = (Button) findViewById(R.id.btnBackTo);

        btnBackTo.setText(getResources().getString(R.string.str147));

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
        // The fragment's view is kept for onMapReady, which searches inside it for the location
        // button.
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(this);


        // The adapter must be set before the listener below. The trip is drawn when entry 0 is
        // selected, and by onMapReady for a selection made before the map was ready.
        getEventsSet();


        // Starts as a full copy of the trip; the spinner listener replaces it with a new list on
        // each selection.
        vehicleTripDetailsFiltered = new ArrayList<>();
        vehicleTripDetailsFiltered.addAll(ActivityVehicleTrips.vehicleTripDetails);


        spEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                vehicleTripDetailsFiltered = new ArrayList<>();
                // Entry 0 is the string resource added first in getEventsSet and selects the whole
                // trip, which is redrawn from scratch.
                if (pos == 0) {
                    vehicleTripDetailsFiltered.addAll(ActivityVehicleTrips.vehicleTripDetails);
                    drawTripMarkers();
                } else {
                    // Other entries are event names, matched case-insensitively; the matches are
                    // added as extra markers without clearing the map, so the full route stays
                    // visible underneath.
                    String eventSelected = eventsList.get(pos);
                    for (int i = 0; i < ActivityVehicleTrips.vehicleTripDetails.size(); i++) {
                        System.out.println("-- event name: " + ActivityVehicleTrips.vehicleTripDetails.get(i).event_name + "  Filetred event: " + eventSelected);
                        if (ActivityVehicleTrips.vehicleTripDetails.get(i).event_name.equalsIgnoreCase(eventSelected)) {
                            vehicleTripDetailsFiltered.add(ActivityVehicleTrips.vehicleTripDetails.get(i));
                        }
                    }

                    highlightMarkers(vehicleTripDetailsFiltered);
                }

                System.out.println("-- filtered list size: " + vehicleTripDetailsFiltered.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        cbHighlightGeo = (CheckBox) findViewById(R.id.cbHighlightGeo);

        cbHighlightGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is stored in RememberFilter so that drawTripMarkers can restore it
                // after clearing the map.
                RememberFilter.highlightGeofenceFilter = isChecked;
                hoghlightGeofences(isChecked);

            }
        });

        cbShowHeading = findViewById(R.id.cbShowHeading);

        cbShowHeading.setVisibility(View.VISIBLE);

        cbShowHeading.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Alpha 0 hides a marker while keeping it on the map.
            float alpha = isChecked ? 1f : 0f;

            for (Marker marker : markersHistoryHeading) {
                marker.setAlpha(alpha);
            }
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

    }

    /**
     * Entry 0 is the string resource, and the rest are the distinct event names of the trip in
     * HashSet iteration order, which is unsorted; for example, events A, B, A give three entries:
     * the resource string plus A and B in either order.
     */
    public void getEventsSet() {
        eventsSet = new HashSet<>();

        for (int i = 0; i < ActivityVehicleTrips.vehicleTripDetails.size(); i++) {
            eventsSet.add(ActivityVehicleTrips.vehicleTripDetails.get(i).event_name);
        }
        eventsList = new ArrayList<>();
        eventsList.add(getResources().getString(R.string.str149));
        for (String s : eventsSet) {
            eventsList.add(s);
        }
        ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<>(activity, R.layout.my_spinner_item, eventsList);
        spEvent.setAdapter(arrayAdapter);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setBuildingsEnabled(true);


        // for myLocation button
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, for example, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);

            ImageView ivMyLoc = (ImageView) locationButton;
            ivMyLoc.setImageResource(R.mipmap.ic_mylocation);
            ivMyLoc.setVisibility(View.GONE);
        }
        // Draws the trip only if a selection arrived while mMap was still null; a later selection
        // calls drawTripMarkers directly.
        if (tripBeforeMap) drawTripMarkers();
    }


    public void drawTripMarkers() {
        try {
            if (mMap != null) {
                // Clearing also removes geofence polygons and highlight markers while the static
                // lists still reference them; the geofences are drawn again after map load.
                mMap.clear();
                final ArrayList<Marker> alMarker = new ArrayList<>();

                if (vehicleTripDetailsFiltered != null) {

                    markersHistoryHeading.clear();

                    PolylineOptions line = new PolylineOptions().color(getResources().getColor(R.color.blue)).width(11);
                    for (int i = 0; i < vehicleTripDetailsFiltered.size(); i++) {

                        VehicleTripDetail vehicleTripDetail = vehicleTripDetailsFiltered.get(i);

                        // A heading that does not parse as a float leaves the marker at 0 degrees.
                        float heading = 0;
                        try {
                            heading = Float.parseFloat(vehicleTripDetailsFiltered.get(i).heading);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The first and last points get pins, map_pin at the start and map_pin_red
                        // at the end; a one-point trip is both first and last, and the i != 0 test
                        // gives it map_pin.
                        if (i == 0 || i == vehicleTripDetailsFiltered.size() - 1) {
                            int resID = R.mipmap.map_pin;
                            if (i != 0 && i == vehicleTripDetailsFiltered.size() - 1)
                                resID = R.mipmap.map_pin_red;
                            // time is in seconds and is scaled to milliseconds for Date; for
                            // example, 90.5 becomes 90500 ms.
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(vehicleTripDetail.location_lat, vehicleTripDetail.location_lon)).title(vehicleTripDetail.event_name).snippet(new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date((long) (vehicleTripDetail.time * 1000.0)))).icon(BitmapDescriptorFactory.fromResource(resID)).rotation(heading);
                            alMarker.add(mMap.addMarker(markerOptions));
                            line.add(new LatLng(vehicleTripDetail.location_lat, vehicleTripDetail.location_lon));
                        } else {
                            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(vehicleTripDetail.location_lat, vehicleTripDetail.location_lon)).title(vehicleTripDetail.event_name).snippet(new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date((long) (vehicleTripDetail.time * 1000.0)))).icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_arrow)).rotation(heading);

                            Marker eventMarker = mMap.addMarker(markerOptions);
                            // Middle points show only while cbShowHeading is ticked.
                            eventMarker.setAlpha(cbShowHeading.isChecked() ? 1f : 0f);
                            alMarker.add(eventMarker);
                            markersHistoryHeading.add(eventMarker);
                            line.add(new LatLng(vehicleTripDetail.location_lat, vehicleTripDetail.location_lon));
                        }

                    }
                    // Every point, hidden middle ones included, adds a vertex, so the line follows
                    // the whole filtered trip in list order.
                    mMap.addPolyline(line);
                }

                // Pan to see all markers in view.

                final LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // alMarker holds every marker drawn, so the bounds cover the whole trip; with an
                // empty trip nothing is included, build throws IllegalStateException and the outer
                // catch skips the camera step.
                for (Marker m : alMarker) {
                    builder.include(m.getPosition());
                }
                final LatLngBounds bounds = builder.build();
                // The camera move waits for map load, since fitting bounds with padding needs the
                // map laid out; each draw replaces the previous callback.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
                        // A single marker gives bounds of zero size, so a fixed zoom of 17 is
                        // applied after the fit.
                        if (alMarker.size() < 2)
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(17));

                        // A box that is already ticked fires no listener, so the geofences that the clear
                        // removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
                        // Restores the box from the remembered choice; if this changes its state,
                        // its listener draws or removes the geofences.
                        cbHighlightGeo.setChecked(RememberFilter.highlightGeofenceFilter);


                    }
                });
            } else {
                System.out.println("-- google map is null");
                // Tells onMapReady to draw the trip once the map exists.
                tripBeforeMap = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the previous set of red-dot markers, then adds one for each given trip point with
     * its event name and formatted time; it calls mMap directly, so the map must already be ready.
     */
    public void highlightMarkers(ArrayList<VehicleTripDetail> tripDetails) {

        if (eventMarkers != null) {
            for (int i = 0; i < eventMarkers.size(); i++) {
                eventMarkers.get(i).remove();
            }
        }

        eventMarkers = new ArrayList<>();
        for (int i = 0; i < tripDetails.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(tripDetails.get(i).location_lat, tripDetails.get(i).location_lon))
                    .title(tripDetails.get(i).event_name)
                    .snippet(new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date((long) (tripDetails.get(i).time * 1000.0))))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.reddot12));
            Marker eventMarker = mMap.addMarker(markerOptions);
            eventMarkers.add(eventMarker);
        }
    }

    public void hoghlightGeofences(boolean isChecked) {
        try {
            // Unchecking removes each polygon in the static list from the map and then empties the
            // list.
            if (!isChecked) {
                for (int i = 0; i < polygons.size(); i++)
                    polygons.get(i).remove();
                polygons.clear();
            } else {

                // Checking empties the list without removing polygons from the map; after a clear
                // in drawTripMarkers those are already gone.
                polygons.clear();

                ArrayList<Geofence> geofences = sharedPrefsHelper.getAllGeofence();

                if (geofences != null) {
                    for (int i = 0; i < geofences.size(); i++) {

                        final ArrayList<GeofencePoint> mGeofencePointArrayList = geofences.get(i).geofencePoints;
                        // Geofences with no points are skipped; each other one becomes a polygon
                        // with its points in stored order.
                        if (!mGeofencePointArrayList.isEmpty()) {
                            final LatLng[] latLng = new LatLng[mGeofencePointArrayList.size()];

                            for (int j = 0; j < mGeofencePointArrayList.size(); j++) {
                                latLng[j] = new LatLng(mGeofencePointArrayList.get(j).lat, mGeofencePointArrayList.get(j).lon);
                            }

                            // The fill uses the random colour string as is, and the stroke uses
                            // the same string with "80" removed; Color.parseColor throws on a
                            // malformed string, which ends the loop through the catch below.
                            String colorStrokeHex = ActivityLiveMap.getRandomColor();
                            PolygonOptions polygonOptions = new PolygonOptions()
                                    .add(latLng)
                                    .strokeColor(Color.parseColor(colorStrokeHex.replace("80", "")))
                                    .fillColor(Color.parseColor(colorStrokeHex));

                            Polygon polygon = mMap.addPolygon(polygonOptions);
                            polygons.add(polygon);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
