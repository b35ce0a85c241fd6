/*
 * Shows a vehicle's recorded trace on a Google map, or in site mode the traces of several vehicles
 * together, and can overlay the stored geofences. In single-vehicle mode, onCreate asks the server
 * for the vehicle's latest state. fetchDataCallback turns that reply into selectedVehicleFilter
 * and then requests the trace. The trace reply starts getMapAsync, and onMapReady draws from the
 * bean that the callback stored. Site mode skips the latest-state step, requests traces by level
 * and draws every vehicle. The static selection fields and the static polygons list outlive the
 * activity, and the geofence toggle is remembered in RememberFilter so every redraw can restore
 * it.
 */
package com.app.iTrackFMS.activity.vehicle.sensors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.AllVehicleTraceBean;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.app.iTrackFMS.model.TraceBean;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.model.VehicleTraceBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.RememberFilter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same instance serves as the API callback for every request it makes and as the map-ready
 * callback, so all three server replies and the map setup return to this class.
 */
public class ActivityTraceMap extends ActivityBaseDrawer implements OnMapReadyCallback, ApiCallBack {
    LinearLayout bottomLay;
    ImageView ivPlay;
    GoogleMap mMap;
    EditText etStrtDate,etEndDate;
    Button btnBackTo;
    Button btnBackToMain;
    AutoCompleteTextView actvSearch;
    /**
     * Root view of the map fragment, captured before getMapAsync so onMapReady can search it for
     * the built-in my-location button.
     */
    View mapView;
    /**
     * Read by onCreate in single-vehicle mode and replaced when a vehicle is picked from the
     * search box; it is sent as the id of both the latest-state and trace requests.
     */
    public static String selectedVehicleID = "";
    /**
     * Used only in site mode; an empty or non-numeric value makes Long.parseLong throw inside
     * loadTraceByLevel, so no request is sent and the map stays empty.
     */
    public static String selectedSiteID = "";
    /**
     * Built from the latest-state reply; the draw methods take plate number, speed and status from
     * it, so it must be set before a single-vehicle trace is drawn.
     */
    public static VehicleFilter selectedVehicleFilter;

    /**
     * Holds the last single-vehicle trace reply; the info window reads vehicleSpeed from it, and
     * in site mode it stays null unless it was set earlier.
     */
    VehicleTraceBean vehicleTraceBean;

    /**
     * Holds the site-mode reply: one entry per vehicle, each with its own plate, heading and trace
     * list.
     */
    ArrayList<AllVehicleTraceBean> allVehicleTraceBeans;

    /**
     * Static, so the handles of the drawn geofence polygons are shared by every instance of this
     * screen and survive a recreate of the activity.
     */
    static ArrayList<Polygon> polygons = new ArrayList<>();
    Spinner spEvent;
    CheckBox cbHighlightGeo;


    /**
     * Chooses the flow: true takes the by-level request and drawMarkersForAllVehicleTraces, false
     * takes the latest-state request and drawMarkersForVehicleTraces.
     */
    boolean isForAllVehicleTrace = false;


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    // Inflates into the drawer base's content container, so the side menu wraps this layout.
    getLayoutInflater().inflate(R.layout.activity_trace_map, mainContent);

    // Missing extra defaults to false, meaning single-vehicle mode.
    isForAllVehicleTrace = getIntent().getBooleanExtra("isForAllVehicleTrace", false);

    etStrtDate = (EditText) findViewById(R.id.etStrtDate);
    etEndDate = (EditText) findViewById(R.id.etEndDate);
    spEvent = (Spinner) findViewById(R.id.spEvent);
    bottomLay = (LinearLayout) findViewById(R.id.bottomLay);
    ivPlay = (ImageView) findViewById(R.id.ivPlay);
    btnBackTo = (Button) findViewById(R.id.btnBackTo);
    btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
    actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);


    btnBackTo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same behavior as the back arrow below.
            onBackPressed();
        }
    });
    btnBackToMain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, a MainActivity already in the task is brought forward and the
            // activities above it, this one included, are finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    });
    findViewById(R.id.ivBackGMgm).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    });

    findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

    // Suggestions come from the vehicle list cached in shared preferences, so only vehicles stored
    // there can be found.
    ArrayList<VehicalBean> vehicalBeans = sharedPrefsHelper.getAllVehical();
    ArrayAdapter<VehicalBean> vehicalBeanArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeans);
    // Suggestions appear after a single typed character.
    actvSearch.setThreshold(1);
    actvSearch.setAdapter(vehicalBeanArrayAdapter);
    actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
            // Picking a vehicle always switches to single-vehicle mode, even if the screen opened
            // in site mode, and restarts the latest-state, trace and draw chain.
            isForAllVehicleTrace = false;
            VehicalBean vb = (VehicalBean) parent.getItemAtPosition(i);
            selectedVehicleID = vb.id;
            getVehicleLatestState(selectedVehicleID);

        }
    });

    DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

    etStrtDate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DatePickerFragment(etStrtDate).show(getSupportFragmentManager(), "datePicker");
        }
    });
    etEndDate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Gives the date picker the start date parsed from the start field's tag before
                // the end picker opens; on a parse failure the previously stored start date is
                // kept.
                DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            new DatePickerFragment(etEndDate).show(getSupportFragmentManager(), "datePicker");
        }
    });

    // The date and event row is hidden, and the trace requests below carry only an id and no date
    // range.
    findViewById(R.id.dateAndSpinerLay).setVisibility(View.GONE);

    cbHighlightGeo = findViewById(R.id.cbHighlightGeo);
    cbHighlightGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Stored globally so the next redraw, here or on a recreated screen, reapplies the
            // same choice.
            RememberFilter.highlightGeofenceFilter = isChecked;
            hoghlightGeofences(isChecked);
        }
    });

    // load vehicle trace on the basis of selected id
    if (isForAllVehicleTrace) {
        loadTraceByLevel();
    } else {
        getVehicleLatestState(selectedVehicleID);
    }
}

    /**
     * Shown when a vehicle's trace is empty. The positive button closes the screen; the negative
     * one keeps it open and puts focus and the keyboard on the search box so another vehicle can
     * be picked. It reads selectedVehicleFilter.plateNo, so it relies on the latest-state reply
     * having been handled first.
     */
    public void showNoDataAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getString(R.string.app_name)).setMessage(getResources().getString(R.string.str186) + selectedVehicleFilter.plateNo)
                .setPositiveButton(getResources().getString(R.string.str187), (d, i) -> finish())
                .setNegativeButton(getResources().getString(R.string.str188), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        actvSearch.setSelection(actvSearch.getText().length());
                        actvSearch.requestFocus();
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(actvSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }).create();
        alertDialog.show();

    }
    /**
     * Site-mode counterpart with no choice offered.
     */
    public void showNoDataAlertForAll() {
        AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getString(R.string.app_name)).setMessage(getResources().getString(R.string.str198))
                .setPositiveButton(getResources().getString(R.string.str199), null).create();
        // Finishing on dismiss closes the screen whether the dialog is dismissed by its button or
        // by back.
        alertDialog.setOnDismissListener(dialog -> finish());
        alertDialog.show();

    }

    /**
     * Wraps the single id in a "vehicles" array and posts it; the reply arrives in
     * fetchDataCallback under this exact path.
     */
    private void getVehicleLatestState(String id) {
        try {
            JSONObject request = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(id);

            request.put("vehicles",array);

            // The path has no leading slash, unlike the two trace paths, and fetchDataCallback
            // compares against these strings exactly (ignoring case), so any change must be made
            // in both places.
            new ApiManager("api/v1/vehicle/latest-state", "post", request, this, activity).loadURL();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the selected vehicle id as a number; the reply is routed by the get-trace path in
     * fetchDataCallback.
     */
    private void loadTraceData() {

        try {
            JSONObject request = new JSONObject();
            // A non-numeric id throws here and is swallowed by the catch, so no request goes out
            // and nothing is drawn.
            request.put("id", Long.parseLong(selectedVehicleID));

            ApiManager am = new ApiManager("/api/v1/vehicle/get-trace", "post", request, this, activity);
            am.loadURL();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same pattern as loadTraceData, but sends the site id and expects a list of per-vehicle
     * traces.
     */
    private void loadTraceByLevel() {

        try {
            JSONObject request = new JSONObject();
            request.put("id", Long.parseLong(selectedSiteID));

            ApiManager am = new ApiManager("/api/v1/vehicle/get-trace-by-level", "post", request, this, activity);
            am.loadURL();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each reply by the url it was sent to; tag is not used. Each branch ends in another
     * request or in getMapAsync, which makes up the chain that leads to drawing.
     */
    @Override
    public void fetchDataCallback(String tag, String url, String message) {
        if (url.equalsIgnoreCase("api/v1/vehicle/latest-state")) {

            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // Every result entry overwrites selectedVehicleFilter and sends its own trace
                // request; the request carries one id, and the last entry handled sets the filter
                // seen by drawing.
                for (int i=0;i<jsonArray.length();i++){

                    String id = jsonArray.getJSONObject(i).getString("id");
                    String plateNo = jsonArray.getJSONObject(i).getString("plateNo");
                    double date = jsonArray.getJSONObject(i).getDouble("date");
                    String speed = jsonArray.getJSONObject(i).getString("speed");
                    String eng_status = jsonArray.getJSONObject(i).getString("status");
                    String heading = jsonArray.getJSONObject(i).getString("heading");

                    double alt = 0;
                    double lat = 0;double lon = 0;
                    // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is true,
                    // so a null position leaves 0,0,0; a missing key throws instead and ends the
                    // whole loop in the catch.
                    if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                        alt = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                        lat = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                        lon = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                    }

                    // Same null handling as position; a null event leaves all three fields empty.
                    String eventId = "";String eventName = "";String eventCode = "";
                    if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                        eventId = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                        eventName = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                        eventCode = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                    }

                    // The server time is in seconds and Date wants milliseconds; for example, 12.5
                    // becomes 12500 ms, and the cast drops any smaller fraction.
                    Date dateForTag = new Date((long) (date * 1000));

                    SimpleDateFormat sdf = new SimpleDateFormat(DATA.getDateTimeFmt());
                    String formattedDate = sdf.format(dateForTag);

                    // The remaining constructor fields are filled with empty strings.
                    selectedVehicleFilter = new VehicleFilter(id, plateNo, formattedDate, speed, eng_status, heading, alt, lat, lon, eventId, eventName, eventCode, "", "", "", "", "", "", "");

                    loadTraceData();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (url.equalsIgnoreCase("/api/v1/vehicle/get-trace")) {
            try {
                JSONObject object = new JSONObject(message).getJSONObject("result");
                Gson gson = new GsonBuilder().create();
                vehicleTraceBean = gson.fromJson(object.toString(), VehicleTraceBean.class);
                // A null bean or trace (for example a null result) does nothing at all: no alert
                // and no map.
                if (vehicleTraceBean != null && vehicleTraceBean.trace != null) {
                    if (vehicleTraceBean.trace.isEmpty()) {
                        showNoDataAlert();
                    } else {
                        // Every successful reply calls getMapAsync again, so onMapReady runs once
                        // more and redraws everything from the new bean.
                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        mapView = mapFragment.getView();
                        mapFragment.getMapAsync(this);
                    }
                }
            } catch (JSONException e) {
                // Only JSON errors are caught here; a runtime exception from Gson or a missing map
                // fragment propagates out of the callback.
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (url.equalsIgnoreCase("/api/v1/vehicle/get-trace-by-level")) {
            try {
                JSONArray array = new JSONObject(message).getJSONArray("result");
                Gson gson = new GsonBuilder().create();
                // A TypeToken keeps the element type that erasure would lose, so Gson builds
                // AllVehicleTraceBean objects instead of generic maps.
                Type listType = new TypeToken<ArrayList<AllVehicleTraceBean>>() {}.getType();
                allVehicleTraceBeans = gson.fromJson(array.toString(), listType);
                // A null list (JSON result "null") is ignored silently; only an empty list shows
                // the alert that closes the screen.
                if (allVehicleTraceBeans != null ) {
                    if (allVehicleTraceBeans.isEmpty()) {
                        showNoDataAlertForAll();
                    } else {
                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                        mapView = mapFragment.getView();
                        mapFragment.getMapAsync(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onMapReady (GoogleMap googleMap) {
        // Kept in a field because the draw methods and the geofence toggle all work on this map.
        mMap = googleMap;

        mMap.setBuildingsEnabled(true);

        // The fragment's view is searched by the numeric ids given here; if any lookup is missing
        // the default button placement is kept.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the my-location button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
            // position on right bottom
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // Dropping the top rule is required, because RelativeLayout would otherwise try to
            // honor both top and bottom alignment.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are right 30 and bottom 30, in pixels.
            layoutParams.setMargins(0, 0, 30, 30);
            ((ImageView) locationButton).setImageResource(R.mipmap.ic_mylocation);
        }

        // A non-null getInfoWindow replaces the whole window, so getInfoContents returning null is
        // never used for these markers.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A new view is inflated each time a window opens; it is rendered as a snapshot at
                // that moment.
                View v = activity.getLayoutInflater().inflate(R.layout.custom_marker_window, null);

                TextView title = (TextView) v.findViewById(R.id.title);
                title.setText(marker.getTitle());

                TextView speed = (TextView) v.findViewById(R.id.snippet1);
                TextView date = (TextView) v.findViewById(R.id.snippet2);
                // Only markers tagged with a TraceBean get the speed and date lines; any other
                // marker shows just its title.
                if (marker.getTag() instanceof TraceBean) {
                    TraceBean trace = (TraceBean) marker.getTag();
                    // The speed line shows the vehicle's latest speed, which is the same for every
                    // point, not the speed at that point. When vehicleTraceBean is null, as in
                    // site mode, a fixed string is shown in its place.
                    speed.setText(String.format("%s : %s", activity.getResources().getString(R.string.str185), vehicleTraceBean != null ? vehicleTraceBean.vehicleSpeed : getResources().getString(R.string.str201)));
                    date.setText(trace.date);
                }

                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        // draw markers from the trace list
        if (isForAllVehicleTrace) {
            drawMarkersForAllVehicleTraces();
        } else {
            drawMarkersForVehicleTraces();
        }

    }

    /**
     * Draws one polyline through all trace points in order and adds a marker at every point, with
     * only the last one visible. It then fits the camera to all points once the map has loaded. It
     * reads vehicleTraceBean and selectedVehicleFilter, so both must be set first.
     */
    public void drawMarkersForVehicleTraces() {
        try {
            if (mMap != null) {
                // clear() also removes any geofence polygons, which is why onMapLoaded below
                // restores them.
                mMap.clear();

                ArrayList<Marker> markers = new ArrayList<>();
                PolylineOptions polyLineOptions = new PolylineOptions()
                        .geodesic(true)
                        .color(getResources().getColor(R.color.trace_line_color))
                        .width(10);
                polyLineOptions.jointType(JointType.DEFAULT);

                if (vehicleTraceBean != null && vehicleTraceBean.trace != null) {
                    for (int i = 0; i < vehicleTraceBean.trace.size(); i ++) {
                        TraceBean trace = vehicleTraceBean.trace.get(i);

                        // Same value on every pass; it feeds the info window's speed line.
                        vehicleTraceBean.vehicleSpeed = selectedVehicleFilter.speed;

                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(trace.position.lat, trace.position.lon))
                                .title(selectedVehicleFilter.plateNo)
                                .snippet(trace.date)
                                .rotation(vehicleTraceBean.heading)
                                .flat(true)
                                .icon(DATA.getMarkerIcon(selectedVehicleFilter.status));
                        Marker marker = mMap.addMarker(options);
                        // The tag lets the info window adapter read this point's date.
                        marker.setTag(trace);
                        markers.add(marker);

                        // only the latest position is visible
                        if (i == vehicleTraceBean.trace.size() -1) {
                            marker.setAlpha(1f);
                        } else {
                            marker.setAlpha(0f);
                        }

                        // Points join the line in list order, so the trace must already be sorted
                        // by time for the line to follow the route.
                        polyLineOptions.add(new LatLng(trace.position.lat, trace.position.lon));
                    }

                    mMap.addPolyline(polyLineOptions);
                }

                System.out.println("-- marker list size: " + markers.size());

                // Hidden markers are included too, so the bounds cover the whole route and not
                // just the last position.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }

                // build() throws IllegalStateException when no point was included, such as with a
                // null trace; the outer catch then ends the method before a camera callback is
                // set.
                final LatLngBounds bounds = builder.build();

                // newLatLngBounds without a size needs the map to be laid out, so the camera move
                // waits until the map has loaded; 140 is the padding in pixels around the bounds.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 140);
                        mMap.animateCamera(cu);
                        // Restores the saved geofence choice. The listener fires only if this
                        // changes the checkbox state, so on a box that is already ticked the
                        // geofences that the clear removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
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

    /**
     * Same steps as the single-vehicle draw, repeated for each vehicle with a polyline of its own.
     * The title and heading come from each entry rather than from selectedVehicleFilter. Camera
     * bounds span every point of every vehicle.
     */
    public void drawMarkersForAllVehicleTraces() {
        try {
            if (mMap != null) {
                mMap.clear();

                ArrayList<Marker> markers = new ArrayList<>();

                if (allVehicleTraceBeans != null) {

                    for (int i = 0; i < allVehicleTraceBeans.size(); i++) {
                        AllVehicleTraceBean allVehicleTraceBean = allVehicleTraceBeans.get(i);
                        // line option
                        PolylineOptions polyLineOptions = new PolylineOptions()
                            .geodesic(true)
                            .color(getResources().getColor(R.color.trace_line_color))
                            .width(10);
                        polyLineOptions.jointType(JointType.DEFAULT);

                        // marker options
                        for (int j = 0; j < allVehicleTraceBean.trace.size(); j++) {
                            TraceBean trace = allVehicleTraceBean.trace.get(j);

                            // Every vehicle gets the same fixed icon, whatever its status.
                            MarkerOptions options = new MarkerOptions()
                                    .position(new LatLng(trace.position.lat, trace.position.lon))
                                    .title(allVehicleTraceBean.plateNo)
                                    .snippet(trace.date)
                                    .rotation(allVehicleTraceBean.heading)
                                    .flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_green));
                            Marker marker = mMap.addMarker(options);
                            marker.setTag(trace);
                            markers.add(marker);

                            // Only the last point of each vehicle is visible, so the map shows one
                            // marker per vehicle at its final position.
                            if (j == allVehicleTraceBean.trace.size() -1) {
                                marker.setAlpha(1f);
                            } else {
                                marker.setAlpha(0f);
                            }

                            polyLineOptions.add(new LatLng(trace.position.lat, trace.position.lon));
                        }

                        // polyline
                        mMap.addPolyline(polyLineOptions);
                    }

                }

                System.out.println("-- marker list size: " + markers.size());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }

                final LatLngBounds bounds = builder.build();

                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 140);
                        mMap.animateCamera(cu);
                        // A box that is already ticked fires no listener, so the geofences that the clear
                        // removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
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


    /**
     * Variant of the single-vehicle draw with visible pin markers whose info windows are opened,
     * and a polyline split into one piece per pair of neighboring points so that each piece ends
     * in the custom cap. It relies on the same fields as drawMarkersForVehicleTraces.
     */
    public void drawMarkersForVehicleTracesGM() {
        try {
            if (mMap != null) {
                mMap.clear();

                ArrayList<Marker> markers = new ArrayList<>();
                // The cap icon is built once and reused for every segment.
                int parseColor = Color.parseColor("#22895A");
                BitmapDescriptor endCap = getEndCapIcon(activity, parseColor);

                PolylineOptions polyLineOptions = new PolylineOptions()
                        .geodesic(true)
                        .color(getResources().getColor(R.color.blue))
                        .width(10)
                        .startCap(new RoundCap())
                        .endCap(new CustomCap(endCap, 50));
                polyLineOptions.jointType(JointType.ROUND);


                if (vehicleTraceBean != null && vehicleTraceBean.trace != null) {
                    for (int i = 0; i < vehicleTraceBean.trace.size(); i ++) {
                        TraceBean trace = vehicleTraceBean.trace.get(i);

                        vehicleTraceBean.vehicleSpeed = selectedVehicleFilter.speed;

                        MarkerOptions options = new MarkerOptions()
                                .position(new LatLng(trace.position.lat, trace.position.lon))
                                .title(selectedVehicleFilter.plateNo)
                                .snippet(trace.date)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_green))
                                ;
                        Marker marker = mMap.addMarker(options);
                        marker.setTag(trace);
                        markers.add(marker);

                        // The map shows one info window at a time, so after the loop only the
                        // window of the last point added remains open.
                        marker.showInfoWindow();

                        polyLineOptions.add(new LatLng(trace.position.lat, trace.position.lon));

                        // each segment is drawn as its own polyline so every segment gets an end cap
                        if (polyLineOptions.getPoints().size() == 2) {
                            mMap.addPolyline(polyLineOptions);

                            polyLineOptions = new PolylineOptions()
                                    .geodesic(true)
                                    .color(getResources().getColor(R.color.blue))
                                    .width(10)
                                    .startCap(new RoundCap())
                                    .endCap(new CustomCap(endCap, 50));
                            polyLineOptions.jointType(JointType.ROUND);
                            // Starting the next segment at the point just used keeps neighboring
                            // segments joined with no gap.
                            polyLineOptions.add(new LatLng(trace.position.lat, trace.position.lon));
                        }

                    }
                }

                System.out.println("-- marker list size: " + markers.size());

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }

                final LatLngBounds bounds = builder.build();

                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 140);
                        mMap.animateCamera(cu);
                        // A box that is already ticked fires no listener, so the geofences that the clear
                        // removed are drawn again here.
                        if (cbHighlightGeo.isChecked() && RememberFilter.highlightGeofenceFilter) hoghlightGeofences(true);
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

    /**
     * true draws every stored geofence as a filled polygon and records it; false removes every
     * recorded polygon from the map and empties the list. It needs mMap to be set, since a null
     * map throws and the catch swallows the error.
     */
    public void hoghlightGeofences(boolean isChecked) {
        try {
            if (!isChecked) {
                for (int i = 0; i < polygons.size(); i++) {
                    // Removal goes through the recorded handles, so only polygons this code added
                    // are taken off the map.
                    polygons.get(i).remove();
                }
                polygons.clear();

            } else {
                // This branch only restarts the list; it follows a map clear or an unticked box,
                // when the polygons listed earlier are already gone from the map.
                polygons.clear();

                // draw polygons of all geofences
                ArrayList<Geofence> geofences = sharedPrefsHelper.getAllGeofence();
                if (geofences != null) {
                    for (int v = 0; v < geofences.size(); v++) {
                        // polygon for current geofence
                        ArrayList<GeofencePoint> geofencePoints = geofences.get(v).geofencePoints;
                        // Geofences with no points are skipped, so the polygon count can be lower
                        // than the geofence count.
                        if (!geofencePoints.isEmpty()) {
                            LatLng[] tempPointForLatLng = new LatLng[geofencePoints.size()];
                            for (int i = 0; i < geofencePoints.size(); i++) {
                                tempPointForLatLng[i] = new LatLng(geofencePoints.get(i).lat, geofencePoints.get(i).lon);
                            }
                            // A new random color per geofence on every call, so the colors change
                            // each time the overlay is redrawn.
                            String colorTemp = ActivityLiveMap.getRandomColor();
                            PolygonOptions polygonOptions = new PolygonOptions()
                                    .add(tempPointForLatLng)
                                    .strokeColor(Color.parseColor(colorTemp.replace("80", "")))
                                    .fillColor(Color.parseColor(colorTemp));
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

    /**
     * Renders the end-cap drawable, tinted with the given color, into a bitmap the map can use as
     * a custom cap. The bitmap's size is the drawable's intrinsic size.
     */
    public BitmapDescriptor getEndCapIcon(Context context, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.endcap);

        // A drawable draws into its bounds, so without this call nothing would be painted on the
        // canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        // MULTIPLY tints the drawable by multiplying each pixel with the color, so transparent
        // areas stay transparent.
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Drawing onto a canvas backed by the bitmap copies the tinted drawable into that bitmap.
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
