/*
 * Shows vehicles on a Google map in one of two modes, chosen by the "isForLastPos" intent extra.
 * In all-vehicles mode, onCreate calls loadData, which requests the map at once, and onMapReady
 * clusters every entry of ActivityVehicleFilter.vehicleFilters. In history mode, loadData posts
 * the chosen date range and vehicle to the positions endpoint; fetchDataCallback parses the reply,
 * requests the map and fills the event spinner. The spinner listener then draws the track as a
 * polyline with start, end and heading markers, or overlays red markers for one event. A checkbox
 * overlays stored geofences, and its state is kept in RememberFilter so each redraw, which clears
 * the map, can restore them. drawRoot fetches a Directions route and draws it through two chained
 * AsyncTasks.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.util.BoomMenuSetup;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DataParser;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.MyClusterRenderer;
import com.app.iTrackFMS.util.MyMapInfoWindoAdapter;
import com.app.iTrackFMS.util.RememberFilter;
import com.google.android.gms.maps.CameraUpdate;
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
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the map-ready callback and as the ApiCallBack for its own ApiManager requests, so
 * map setup and server replies both arrive in this class and meet through the fields below.
 */
public class ActivityMap extends ActivityBaseDrawer implements OnMapReadyCallback, ApiCallBack {

    /**
     * True for the single-vehicle history view; false for the all-vehicles view. Read once in
     * onCreate from the intent extra, defaulting to false.
     */
    boolean isForLastPos = false;

    /**
     * Static and shared by every instance; loadData reads it only in history mode. Its initial
     * empty value cannot be parsed as a long, so getVehicalPositions would throw inside its try
     * and send nothing.
     */
    public static String selectedVehicleID = "";

    EditText etStrtDate, etEndDate;

    LinearLayout bottomLay;
    Button btnBackTo, btnBackToMain;
    ImageView ivPlay;
    /**
     * Created only in onMapReady and null before it, so drawMarkersForAllVehicles must not run
     * until the map is ready; its mMap null check guards that.
     */
    private ClusterManager<VehicleFilter> mClusterManager;
    Spinner spEvent;

    /**
     * Every position from the last positions reply, in server order. Null until the first reply is
     * parsed.
     */
    ArrayList<VehicleFilter> vehiclePositions;
    /**
     * The positions currently drawn as a track. It starts as a copy of vehiclePositions, and the
     * spinner listener rebuilds it on each selection.
     */
    ArrayList<VehicleFilter> filteredList;
    /**
     * Distinct event names collected while parsing. As a HashSet it has no fixed order, so the
     * spinner order can differ between loads.
     */
    Set<String> eventsSet;
    /**
     * The spinner's backing list. Index 0 is a fixed resource entry, and index i matches spinner
     * position i, which lets the listener look up the selected name.
     */
    ArrayList<String> eventsList;

    GoogleMap mMap;
    View mapView;
    /**
     * The interior arrow markers of the current track. The heading checkbox toggles their alpha,
     * and the list is emptied on each track redraw.
     */
    ArrayList<Marker> markersHistoryHeading = new ArrayList<>();
    CheckBox cbHighlightGeo, cbShowHeading;

    /**
     * Static, so it outlives a single activity instance; holds the polygons last drawn by
     * hoghlightGeofences so that unticking can remove them.
     */
    static ArrayList<Polygon> polygons = new ArrayList<>();
    /**
     * Static list of the red event markers from the last highlightMarkers call; the next call
     * removes them before adding new ones.
     */
    static ArrayList<Marker> eventMarkers;
    /** The spinner asked for the track before the map was ready; onMapReady draws it. */
    boolean trackBeforeMap;

    BoomMenuSetup boomMenuSetup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated into the base class's mainContent container, so the findViewById
        // calls below only work after this inflate.
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_map, mainContent);

        isForLastPos = getIntent().getBooleanExtra("isForLastPos", false);

        boomMenuSetup = new BoomMenuSetup(appCompatActivity);

        etStrtDate = findViewById(R.id.etStrtDate);
        etEndDate = findViewById(R.id.etEndDate);
        spEvent = findViewById(R.id.spEvent);

        bottomLay = findViewById(R.id.bottomLay);

        ivPlay = findViewById(R.id.ivPlay);

        btnBackTo = findViewById(R.id.btnBackTo);
        btnBackToMain = findViewById(R.id.btnBackToMain);

        btnBackTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are finished instead of a second copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


        // Must run before loadData, because in history mode loadData at once parses the tags of
        // both date fields, and a missing tag would stop the request.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = new DatePickerFragment(etStrtDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dates are read from the field's tag, not its text. The parsed start is
                    // handed to the picker through its static field before the end picker opens.
                    // If parsing fails, the trace is printed and the picker opens anyway.
                    Date strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                    DatePickerFragment.strtDate = strtDate;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogFragment newFragment = new DatePickerFragment(etEndDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        loadData();

        spEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A fresh list on each selection, so an earlier filter never leaks into the next
                // one.
                filteredList = new ArrayList<>();
                // Position 0 is the leading resource entry: it restores every position and redraws
                // the whole track, clearing the map. Any other position only overlays red markers
                // on the track already drawn.
                if (position == 0) {
                    filteredList.addAll(vehiclePositions);
                    drawMarkersForOneVehicleAllPositions();
                } else {
                    // Example: with eventsList = [first entry, "Idle", "Stop"], position 2 gives
                    // "Stop", and every position whose event_name equals "stop" in any case is
                    // kept. Positions without an event carry an empty name and never match a named
                    // entry.
                    String eventName = eventsList.get(position);
                    for (int i = 0; i < vehiclePositions.size(); i++) {
                        System.out.println("-- event name: " + vehiclePositions.get(i).event_name + "  Filetred event: " + eventName);
                        if (vehiclePositions.get(i).event_name.equalsIgnoreCase(eventName)) {
                            filteredList.add(vehiclePositions.get(i));
                        }
                    }
                    highlightMarkers(filteredList);
                }
                System.out.println("-- filtered list size: " + filteredList.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(R.id.searchBox).setVisibility(View.GONE);

        cbHighlightGeo = findViewById(R.id.cbHighlightGeo);
        cbHighlightGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored statically so the onMapLoaded callbacks can tick the box again and redraw
                // the geofences after a later redraw clears the map.
                RememberFilter.highlightGeofenceFilter = isChecked;
                hoghlightGeofences(isChecked);
            }
        });

        cbShowHeading = findViewById(R.id.cbShowHeading);
        // The heading checkbox only exists in history mode, since only the track has interior
        // arrows. Alpha 1 shows the arrows and 0 hides them. New arrows are created transparent on
        // every redraw, whatever the box shows.
        if (isForLastPos) {
            cbShowHeading.setVisibility(View.VISIBLE);
            cbShowHeading.setOnCheckedChangeListener((buttonView, isChecked) -> {
                float alpha = 0;
                if (isChecked) {
                    alpha = 1f;
                } else {
                    alpha = 0;
                }

                for (Marker marker : markersHistoryHeading) {
                    marker.setAlpha(alpha);
                }
            });
        }

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> {
            onBackPressed();
        });
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> {
            drawerLayout.openDrawer(leftDrawer);
        });
    }

    public void loadData() {
        // History mode only sends the positions request here; the map is requested later in
        // fetchDataCallback. All-vehicles mode requests the map at once and relabels the back
        // button.
        if (isForLastPos) {
            getVehicalPositions(selectedVehicleID);
        } else {
            btnBackTo.setText(getResources().getString(R.string.str109));
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapView = fragment.getView();
            fragment.getMapAsync(this);
        }

    }

    public void getVehicalPositions(String vechileId) {
        try {
            // Both bounds come from the tags in the DATA.getDateTimeFmt() pattern. A missing tag
            // or a parse error lands in the catch, and no request is sent.
            Date filterStartDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date filterEndDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());
            boolean compare = DATA.compareDates(filterStartDate, filterEndDate);
            // When DATA.compareDates rejects the pair, the end field gets an error mark, since an
            // empty message still shows the indicator, and the request is skipped. An accepted
            // pair clears that mark.
            if (!compare) {
                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            } else {
                etEndDate.setError(null);
            }

            long diffOfDates = DATA.getDateDiffInHours(filterStartDate, filterEndDate);
            // Ranges longer than 24 hours, by the helper's count, are refused. For example, 08:00
            // to 09:00 on the next day gives 25 and is rejected, while a 24 passes.
            if (diffOfDates > 24) {
                customToast.showToast(getResources().getString(R.string.str154), 0, Toast.LENGTH_LONG);
                return;
            }

            JSONObject filterJson = new JSONObject();
            // The server gets epoch seconds, so the milliseconds are divided by 1000 and the
            // remainder dropped: 90,500 ms is sent as 90.
            filterJson.put("startDate", filterStartDate.getTime() / 1000);
            filterJson.put("endDate", filterEndDate.getTime() / 1000);
            // A vehicle ID that is not numeric throws NumberFormatException here, which is caught,
            // so no request goes out.
            filterJson.put("vehicleId", Long.parseLong(vechileId));


            // The reply comes back through fetchDataCallback, with this path as urlCode, and that
            // path is how the callback recognises it.
            ApiManager apiManager = new ApiManager("api/v1/vehicle/positions", "post", filterJson, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismissing the alert, by its button or otherwise, finishes the activity, so an empty history
     * returns the user to the previous screen.
     */
    public void showNoDataAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getString(R.string.app_name))
                .setMessage("No history information found")
                .setPositiveButton("Done", null)
                .create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void fetchDataCallback(String reuestCode, String urlCode, String result) {
        // The map is requested here for every reply, whatever its urlCode. In history mode this is
        // the only place the map is requested, so onMapReady runs only after data has arrived.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = fragment.getView();
        fragment.getMapAsync(this);

        if (urlCode.equalsIgnoreCase("api/v1/vehicle/positions")) {
            try {
                JSONObject jsonResult = new JSONObject(result);
                // All three collections are replaced before parsing, so a second reply never adds
                // to the positions of the first.
                eventsSet = new HashSet<>();
                vehiclePositions = new ArrayList<>();
                filteredList = new ArrayList<>();
                JSONArray jArr = jsonResult.getJSONArray("result");
                if (jArr.equals(null)) {
                    showNoDataAlert();
                } else {
                    // For an empty array the alert is shown, the loop does nothing, and the
                    // spinner still gets an adapter holding only its leading entry.
                    if (jArr.length() == 0) {
                        showNoDataAlert();
                    }
                    for (int i = 0; i < jArr.length(); i++) {
                        // A missing key throws JSONException, which is caught below and drops the
                        // whole reply, not just the one entry.
                        String id = jArr.getJSONObject(i).getString("id");
                        String plateNo = jArr.getJSONObject(i).getString("plateNo");
                        String date = jArr.getJSONObject(i).getString("date");
                        String speed = jArr.getJSONObject(i).getString("speed");
                        String status = jArr.getJSONObject(i).getString("status");
                        String heading = jArr.getJSONObject(i).getString("heading");

                        double pos_altitude = 0.0;
                        double pos_latitude = 0.0;
                        double pos_longitude = 0.0;

                        String event_id = "";
                        String event_name = "";
                        String event_code = "";

                        // In org.json, a JSON null is JSONObject.NULL, and its equals(null)
                        // returns true. So an entry with a null position keeps coordinates of 0.0,
                        // and one with a null event keeps empty event fields.
                        if (!jArr.getJSONObject(i).get("position").equals(null)) {
                            pos_altitude = jArr.getJSONObject(i).getJSONObject("position").getDouble("alt");
                            pos_latitude = jArr.getJSONObject(i).getJSONObject("position").getDouble("lat");
                            pos_longitude = jArr.getJSONObject(i).getJSONObject("position").getDouble("lon");
                        }
                        if (!jArr.getJSONObject(i).get("event").equals(null)) {
                            event_id = jArr.getJSONObject(i).getJSONObject("event").getString("id");
                            event_name = jArr.getJSONObject(i).getJSONObject("event").getString("name");
                            event_code = jArr.getJSONObject(i).getJSONObject("event").getString("code");
                            eventsSet.add(event_name);
                        }
                        // The trailing constructor arguments are empty strings, since this reply
                        // carries no values for them.
                        VehicleFilter vh = new VehicleFilter(id, plateNo, date, speed, status, heading,
                                pos_altitude, pos_latitude, pos_longitude,
                                event_id, event_name, event_code, "", "", "", "",
                                "", "", "");
                        vehiclePositions.add(vh);
                    }
                    // Starts equal to the full list, so a track drawn before any other selection
                    // shows every position.
                    filteredList.addAll(vehiclePositions);
                    System.out.println("-- list size: " + vehiclePositions.size());
                    System.out.println("-- event set size: " + eventsSet.size());
                    eventsList = new ArrayList<>();
                    eventsList.add(getResources().getString(R.string.str149));
                    for (String s : eventsSet) {
                        eventsList.add(s);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.my_spinner_item, eventsList);

                    // Setting the adapter selects position 0. The spinner listener then runs and
                    // draws the full track; a map not ready by then draws it in onMapReady.
                    spEvent.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
        mMap.setBuildingsEnabled(true);
        // The map view's child views are looked up by fixed ids; the control found there is moved
        // to the bottom right with 30 px margins, given a new image, and then hidden. The block is
        // skipped when the map view or its first child is missing.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it, on bottom right
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);


            ImageView ivLoc = (ImageView) locationButton;
            ivLoc.setImageResource(R.mipmap.ic_mylocation);
            ivLoc.setVisibility(View.GONE);
        }


        // The cluster manager receives camera-idle, marker-click and info-window-click events, so
        // clusters are rebuilt whenever the camera settles.
        mClusterManager = new ClusterManager<>(this, mMap);
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setRenderer(new MyClusterRenderer(activity, mMap, mClusterManager));

        // The map asks the cluster manager's marker manager for info windows, and that manager
        // passes the request to MyMapInfoWindoAdapter for markers in its collection.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MyMapInfoWindoAdapter(activity));

        mMap.setOnMarkerClickListener(mClusterManager);

        // All-vehicles mode hides the date and event controls and draws at once. History mode
        // waits for the spinner, unless the spinner came before the map.
        if (!isForLastPos) {
            findViewById(R.id.dateAndSpinerLay).setVisibility(View.GONE);
            drawMarkersForAllVehicles();
        } else if (trackBeforeMap) {
            trackBeforeMap = false;
            drawMarkersForOneVehicleAllPositions();
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

        }
    }

    public void drawMarkersForAllVehicles() {
        try {
            if (mMap != null) {
                // Clearing removes any earlier markers and polygons, which is why the geofences
                // must be redrawn in onMapLoaded below.
                mMap.clear();

                ArrayList<Marker> markers = new ArrayList();
                // Reads the static list kept by ActivityVehicleFilter. When that list is null, no
                // vehicle is added.
                if (ActivityVehicleFilter.vehicleFilters != null) {

                    for (int i = 0; i < ActivityVehicleFilter.vehicleFilters.size(); i++) {
                        VehicleFilter vehicle = ActivityVehicleFilter.vehicleFilters.get(i);

                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(vehicle.position_latitude, vehicle.position_longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                        Marker marker = mMap.addMarker(options);
                        // These pins are invisible and only feed the camera bounds; the visible
                        // vehicles are drawn by the cluster renderer from the items added next.
                        marker.setAlpha(0);
                        markers.add(marker);

                        mClusterManager.addItem(vehicle);
                    }
                    // cluster() makes the manager render the items just added instead of waiting
                    // for the next camera idle.
                    mClusterManager.cluster();
                }


                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<VehicleFilter>() {
                    @Override
                    public boolean onClusterClick(Cluster<VehicleFilter> cluster) {
                        // Returning false leaves the cluster click unconsumed, so the library's
                        // default handling goes ahead.
                        return false;
                    }
                });
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<VehicleFilter>() {
                    @Override
                    public boolean onClusterItemClick(VehicleFilter item) {
                        System.out.println("-- gm cluster item click : " + item.plateNo);
                        boomMenuSetup.showBoomMenu(item);
                        // The boom menu opens, and returning false still lets the default marker
                        // behaviour run as well.
                        return false;
                    }
                });

                mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<VehicleFilter>() {
                    @Override
                    public void onClusterItemInfoWindowClick(VehicleFilter item) {
                        System.out.println("-- gm cluster item info window click : " + item.plateNo);
                        boomMenuSetup.showBoomMenu(item);
                    }
                });


                System.out.println("-- marker list size: " + markers.size());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                LatLngBounds bounds = builder.build();

                // newLatLngBounds with padding needs a laid-out map, so the camera move waits for
                // the map-loaded callback. The padding is 80 px on each side.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 80);
                        mMap.animateCamera(cu);
                        // A box that is already ticked fires no listener, so the geofences that the clear
                        // removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
                        // If the remembered value differs from the box, setChecked fires the
                        // listener, which stores the value and draws or removes the geofences.
                        cbHighlightGeo.setChecked(RememberFilter.highlightGeofenceFilter);
                    }
                });
            } else {
                System.out.println("-- google map is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawMarkersForOneVehicleAllPositions() {
        try {
            if (mMap != null) {
                mMap.clear();

                ArrayList<Marker> markers = new ArrayList();
                // When filteredList is null, nothing is drawn.
                if (filteredList != null) {
                    // The clear above already removed these markers from the map, so their stale
                    // references are dropped too.
                    markersHistoryHeading.clear();

                    PolylineOptions polyline = new PolylineOptions().color(getResources().getColor(R.color.blue)).width(11);
                    for (int i = 0; i < filteredList.size(); i++) {
                        float heading = 0;
                        // Only the first and last positions get visible pins. For example, with 5
                        // positions, index 0 gets the blue pin, index 4 the red pin, and indexes 1
                        // to 3 get hidden arrows. All 5 points join the polyline in order.
                        if (i != 0 && i != filteredList.size() - 1) {
                            String snippet = getResources().getString(R.string.str185) + " : "
                                    + filteredList.get(i).speed + ", "
                                    + getResources().getString(R.string.str193) + " : " + filteredList.get(i).event_name;

                            try {
                                // A heading that fails to parse leaves rotation 0, so that arrow
                                // points up.
                                heading = Float.parseFloat(filteredList.get(i).heading);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(filteredList.get(i).position_latitude, filteredList.get(i).position_longitude))
                                    .title("Vehicle : " + filteredList.get(i).plateNo)
                                    .snippet(snippet)
                                    .rotation(heading)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_arrow));
                            Marker marker = mMap.addMarker(options);
                            // Hidden until the heading checkbox sets alpha 1.
                            marker.setAlpha(0f);
                            markers.add(marker);
                            markersHistoryHeading.add(marker);
                            polyline.add(new LatLng(filteredList.get(i).position_latitude, filteredList.get(i).position_longitude));
                        } else {
                            // Start and end pins take the blue and red icons. With a single
                            // position, index 0 is also the last index, and the first branch picks
                            // blue.
                            int icon = R.mipmap.marker_hist_blue;
                            if (i == 0) {
                                icon = R.mipmap.marker_hist_blue;
                            } else if (i == filteredList.size() - 1) {
                                icon = R.mipmap.marker_hist_red;
                            }

                            try {
                                heading = Float.parseFloat(filteredList.get(i).heading);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String snippet = getResources().getString(R.string.str185) + " : "
                                    + filteredList.get(i).speed + ", "
                                    + getResources().getString(R.string.str193) + " : " + filteredList.get(i).event_name;

                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(filteredList.get(i).position_latitude, filteredList.get(i).position_longitude))
                                    .title("Vehicle : " + filteredList.get(i).plateNo)
                                    .snippet(snippet)
                                    .rotation(heading)
                                    .icon(BitmapDescriptorFactory.fromResource(icon));
                            markers.add(mMap.addMarker(options));
                            polyline.add(new LatLng(filteredList.get(i).position_latitude, filteredList.get(i).position_longitude));
                        }

                    }
                    mMap.addPolyline(polyline);

                }


                System.out.println("-- Markers list size: " + markers.size());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                final LatLngBounds bounds = builder.build();


                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80));
                        // A single marker gives a bounds of one point, so the camera is zoomed in
                        // to level 17 after the move. Two or more markers keep the fitted view.
                        if (markers.size() < 2) {
                            mMap.animateCamera(CameraUpdateFactory.zoomTo(17f));
                        }
                        // A box that is already ticked fires no listener, so the geofences that the clear
                        // removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
                        cbHighlightGeo.setChecked(RememberFilter.highlightGeofenceFilter);
                    }
                });
            } else {
                System.out.println("-- google map is null");
                // Records that the spinner asked for the track before the map existed; onMapReady
                // checks this flag and draws the track then.
                trackBeforeMap = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void highlightMarkers(ArrayList<VehicleFilter> vList) {
        // Removes only the red markers from the previous call. The track itself stays, since the
        // map is not cleared.
        if (eventMarkers != null) {
            for (int i = 0; i < eventMarkers.size(); i++) {
                eventMarkers.get(i).remove();
            }
        }
        eventMarkers = new ArrayList<>();

        for (int i = 0; i < vList.size(); i++) {
            float heading = 0;
            try {
                heading = Float.parseFloat(vList.get(i).heading);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(vList.get(i).position_latitude, vList.get(i).position_longitude))
                    .title("Vehicle: " + vList.get(i).plateNo)
                    .snippet("Event: " + vList.get(i).event_name)
                    .rotation(heading)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_arrow_red));
            final Marker marker = mMap.addMarker(options);
            eventMarkers.add(marker);
        }

    }


    /**
     * One LatLng per loaded position, in the same order as vehiclePositions.
     */
    ArrayList<LatLng> getLatLngs() {
        // Fails when vehiclePositions is still null, that is, before any positions reply has been
        // parsed.
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (int i = 0; i < vehiclePositions.size(); i++) {
            latLngs.add(new LatLng(vehiclePositions.get(i).position_latitude, vehiclePositions.get(i).position_longitude));
        }

        return latLngs;
    }

    public void drawMarkers() {
        final Handler handler = new Handler();

        ArrayList<LatLng> latLngs = getLatLngs();
        for (int i = 0; i < latLngs.size(); i++) {
            final LatLng ltln = latLngs.get(i);
            // Each pin is posted i seconds after the call. For example, the third position (i = 2)
            // appears after 2000 ms, and the camera then centres on it at zoom 12.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(ltln.latitude, ltln.longitude))
                            .title("")
                            .snippet("DemoFleet")
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                    // The map shows only one info window at a time, so each new pin takes it over
                    // from the one before.
                    mMap.addMarker(options).showInfoWindow();
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(ltln, 12f);

                    mMap.animateCamera(center);
                }

            }, i * 1000);

        }

    }

    public void hoghlightGeofences(boolean isChecked) {
        try {
            // Unticking removes every stored polygon from the map and empties the list, so a later
            // tick starts fresh.
            if (!isChecked) {
                for (int i = 0; i < polygons.size(); i++) {
                    polygons.get(i).remove();
                }
                polygons.clear();
            } else {
                polygons.clear();
                // Geofences come from shared preferences through the base class helper. A null
                // list draws nothing.
                ArrayList<Geofence> geoList = sharedPrefsHelper.getAllGeofence();
                if (geoList != null) {

                    for (int i = 0; i < geoList.size(); i++) {
                        ArrayList<GeofencePoint> gfPoints = geoList.get(i).geofencePoints;
                        // A geofence with no points is skipped, since a polygon needs vertices.
                        if (gfPoints.isEmpty()) {

                        } else {
                            LatLng[] gfLatLng = new LatLng[gfPoints.size()];

                            for (int j = 0; j < gfPoints.size(); j++) {
                                gfLatLng[j] = new LatLng(gfPoints.get(j).lat, gfPoints.get(j).lon);
                            }

                            // The fill is parsed from the random colour string as it is. The
                            // stroke is parsed from the same string with every "80" removed.
                            String color = ActivityLiveMap.getRandomColor();
                            PolygonOptions polygonOptions = new PolygonOptions()
                                    .add(gfLatLng)
                                    .strokeColor(Color.parseColor(color.replace("80", "")))
                                    .fillColor(Color.parseColor(color));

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

    ///// Google maps method to draw root ////////////////////////////////////////
    public void drawRoot(LatLng l1, LatLng l2) {
        // Getting URL to the Google Directions API
        String url = getUrl(l1, l2);
        Log.d("onMapClick", url.toString());
        // FetchUrl downloads the route off the UI thread; its onPostExecute starts ParserTask,
        // whose onPostExecute draws the polyline. The camera moves to the origin at once, without
        // waiting for the route.
        FetchUrl FetchUrl = new FetchUrl();

        // Start downloading json data from Google Directions API
        FetchUrl.execute(url);
        //move map camera
        mMap.moveCamera(CameraUpdateFactory.newLatLng(l1));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
    }

    private String getUrl(LatLng origin, LatLng dest) {
        // Example: origin (1.5, 2.5) and destination (3.0, 4.0) give
        // ...json?origin=1.5,2.5&destination=3.0,4.0&sensor=false.
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "https://maps.googleapis.com/maps/api/directions/json?";

        String url = output + parameters;
        return url;
    }

    private String downloadUrl(String strUrl) throws IOException {
        // Any error while connecting or reading is logged, and the empty string is returned. The
        // finally block may still throw IOException from close, which the throws clause passes on.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // Lines are joined with no separator, which is enough for JSON, whose structure does
            // not rely on line breaks.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            Log.d("downloadUrl", data.toString());
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute on it, so the parse task is started
     * from the UI thread once the download ends.
     */
    private class FetchUrl extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            // Any failure leaves data empty, so ParserTask receives an empty string and draws
            // nothing.
            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
                Log.d("Background Task data", data.toString());
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Google Directions JSON response and draws the route
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            // An empty or invalid reply makes the JSONObject constructor throw; the exception is
            // logged and null is returned, and onPostExecute then only logs that nothing was
            // drawn.
            try {
                jObject = new JSONObject(jsonData[0]);
                Log.d("ParserTask", jsonData[0].toString());
                DataParser parser = new DataParser();
                Log.d("ParserTask", parser.toString());
                // Starts parsing data
                routes = parser.parse(jObject);
                Log.d("ParserTask", "Executing routes");
                Log.d("ParserTask", routes.toString());
            } catch (Exception e) {
                Log.d("ParserTask", e.toString());
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.color(getResources().getColor(R.color.blue));

                Log.d("onPostExecute", "onPostExecute lineoptions decoded");

            }

            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {
                // Runs on the UI thread, so the polyline can be added to the map directly.
                mMap.addPolyline(lineOptions);
            } else {
                Log.d("onPostExecute", "without Polylines drawn");
            }
        }
    }
}
