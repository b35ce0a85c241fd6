/*
 * Shows the latest positions of the vehicles picked in ActivityLiveVehicleFilter as clustered
 * markers on a Google map, with optional geofence polygons and trace lines. In live mode a
 * background thread started in onStart asks refreshLatestState once a minute, and that posts
 * getVehicleLatestState to the UI thread; in history mode one request is sent from onCreate with
 * an end date. The reply reaches fetchDataCallback, is parsed into VehicleFilter items and drawn
 * by drawLivePosMarker, or is kept in vehiclesBeforeMap until onMapReady if the map is not ready
 * yet. After each draw, onMapLoaded re-checks the geofence and trace checkboxes from
 * RememberFilter, which redraws geofences from shared preferences and requests traces, which come
 * back through the same callback. Two bottom sheets change the map type and the marker label
 * options, both kept in shared preferences.
 */
package com.app.iTrackFMS.activity.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.AllVehicleTraceBean;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.app.iTrackFMS.model.TraceBean;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.util.BoomMenuSetup;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.MyClusterRenderer;
import com.app.iTrackFMS.util.MyMapInfoWindoAdapter2;
import com.app.iTrackFMS.util.RememberFilter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one activity receives both the map-ready call and every API reply, so fetchDataCallback
 * tells the replies apart by the path it was called for.
 */
public class ActivityLiveMap extends ActivityBaseDrawer implements OnMapReadyCallback, ApiCallBack {

    /**
     * Opens the action menu for a vehicle when its cluster item or that item's info window is
     * clicked.
     */
    BoomMenuSetup boomMenuSetup;
    /**
     * String ids sent in the last latest-state request; drawMarkersForAllVehicleTraces draws
     * traces only for vehicles in this list.
     */
    List<String> vehicleIdList=new ArrayList<>();
    /**
     * True until the camera has been fitted once; after that it stays true only while exactly one
     * vehicle is shown, so a single vehicle is followed on every refresh.
     */
    boolean shaouldMapZoom=true;
    /**
     * Created in onMapReady together with mMap, so it is only used where mMap is already non-null.
     */
    private ClusterManager<VehicleFilter> mClusterManager;


    GoogleMap mMap;
    /**
     * Bounds of the last drawn positions; null until the first draw, and the re-center button does
     * nothing while it is null.
     */
    LatLngBounds bounds;
    Button btnBackTo, btnBackToMain, btnReCenterMap;
    TextView tvMonitorTitle;
    EditText etEndDate,etStrtDate;
    LinearLayout bottomLay,layFilter,layGeofenceCheckbox;
    ImageView ivPlay,ivMapType,ivInfoFilter;
    View mapView;
    CheckBox cbHighlightGeo,cbShowTrace;
    /**
     * Null means no traces have been drawn since the last latest-state request; non-null means the
     * trace checkbox only has to show or hide these lines.
     */
    ArrayList<Polyline> tracePolylines;
    ArrayList<AllVehicleTraceBean> allVehicleTraceBeans;
    /** Positions that came before the map was ready; onMapReady draws them. */
    ArrayList<VehicleFilter> vehiclesBeforeMap;
    /**
     * Static, so its value is shared by every instance and must be set before the activity starts,
     * since onCreate and onStart read it to choose between timed and single fetches.
     */
    public static boolean isLiveMonitoring=true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the content container provided by the drawer base
        // activity.
        getLayoutInflater().inflate(R.layout.activity_map, mainContent);
        boomMenuSetup=new BoomMenuSetup(appCompatActivity);

        bottomLay=(LinearLayout)findViewById(R.id.bottomLay);
        ivPlay=(ImageView) findViewById(R.id.ivPlay);
        etStrtDate=(EditText) findViewById(R.id.etStrtDate);
        etEndDate=(EditText)findViewById(R.id.etEndDate);
        cbHighlightGeo=(CheckBox)findViewById(R.id.cbHighlightGeo);
        cbShowTrace=(CheckBox)findViewById(R.id.cbShowTrace);

        // In history mode getVehicleLatestState parses etEndDate's tag, not its visible text, so
        // the tag must hold a date in DATA's date-time format.
        DATA.setDateWith24HrInterval(etEndDate,etStrtDate);

        View spEvent = findViewById(R.id.spEvent);
        spEvent.setVisibility(View.GONE);
        LinearLayout layDateSpinners = findViewById(R.id.layDateSpinners);
        // In live mode the first fetch comes from the timer started in onStart, which runs once
        // right away. In history mode there is no timer, so the single fetch happens here, and a
        // reply that comes before the map is drawn by onMapReady.
        if(isLiveMonitoring){
            layDateSpinners.setVisibility(View.GONE);
        }else{
            layDateSpinners.setVisibility(View.VISIBLE);
            getVehicleLatestState();
        }

        btnBackTo = (Button) findViewById(R.id.btnBackTo);
        btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
        btnBackTo.setText(getResources().getString(R.string.str109));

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
                // CLEAR_TOP returns to an existing MainActivity and closes the activities above it
                // instead of stacking a new copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        View searchBox = findViewById(R.id.searchBox);
        searchBox.setVisibility(View.GONE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(this);

        shaouldMapZoom = true;

        cbHighlightGeo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Remembered so that the redraw after each refresh can put the checkbox back in
                // this state.
                RememberFilter.highlightGeofenceFilter=isChecked;
                hoghlightGeofences(isChecked);
            }
        });

        cbShowTrace.setVisibility(View.VISIBLE);
        cbShowTrace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                RememberFilter.showTraceFilter=isChecked;
                // The traffic layer is turned off while traces are shown and back on when they are
                // hidden, so the two never show together.
                if(mMap!=null)mMap.setTrafficEnabled(!isChecked);
                // Loaded lines are only shown or hidden here; no request is made while they exist.
                if(tracePolylines!=null ){
                    for(int i=0;i<tracePolylines.size();i++){
                        tracePolylines.get(i).setVisible(isChecked);
                    }
                }else{
                    // Only a check with no loaded traces starts a request; the lines are drawn
                    // when the reply reaches fetchDataCallback.
                    if(isChecked)loadTraceByLevel();
                }
            }
        });

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment datePickerFragment=new DatePickerFragment(etStrtDate);
                datePickerFragment.show(getSupportFragmentManager(),"datePicker");
            }
        });
        // Only the end date is ever sent, so the start field stays hidden.
        etStrtDate.setVisibility(View.GONE);
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment.strtDate=null;
                DatePickerFragment datePickerFragment=new DatePickerFragment(etEndDate);
                datePickerFragment.show(getSupportFragmentManager(),"datePicker");
            }
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

        btnReCenterMap = (Button)findViewById(R.id.btnReCenterMap);
        btnReCenterMap.setVisibility(View.VISIBLE);
        btnReCenterMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMap != null) {
                    if (bounds != null) {
                        // The 80 px padding matches the automatic fit in onMapLoaded.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 80);
                        mMap.animateCamera(cameraUpdate);
                    }
                }
            }
        });

        layGeofenceCheckbox=findViewById(R.id.layGeofenceCheckbox);
        layFilter=findViewById(R.id.layFilter);
        ivMapType=findViewById(R.id.ivMapType);
        ivInfoFilter=findViewById(R.id.ivInfoFilter);
        tvMonitorTitle=findViewById(R.id.tvMonitorTitle);

        layGeofenceCheckbox.setVisibility(View.GONE);
        layFilter.setVisibility(View.VISIBLE);
        tvMonitorTitle.setVisibility(View.VISIBLE);

        ivInfoFilter.setOnClickListener(v->showInfoFilterDialog());
        ivMapType.setOnClickListener(v-> showMapTypeDialog());
    }

    public void getVehicleLatestState() {

        // Saved first because unchecking the two boxes below runs their listeners, which overwrite
        // both RememberFilter flags with false.
        Boolean tempHighlightGeofence = RememberFilter.highlightGeofenceFilter;
        Boolean tempShowTrace = RememberFilter.showTraceFilter;
        // Cleared before unchecking so that, when onMapLoaded checks the trace box again, its
        // listener requests fresh traces instead of re-showing old lines.
        tracePolylines = null;

        // Unchecking removes the geofence polygons and turns traffic back on; onMapLoaded restores
        // both boxes from the saved flags after the new positions are drawn.
        cbShowTrace.setChecked(false);
        cbHighlightGeo.setChecked(false);
        RememberFilter.highlightGeofenceFilter = tempHighlightGeofence;
        RememberFilter.showTraceFilter = tempShowTrace;

        vehicleIdList.clear();
        try{
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if(ActivityLiveVehicleFilter.vehicleFiltersForLive != null) {
                for (int i = 0; i < ActivityLiveVehicleFilter.vehicleFiltersForLive.size(); i++) {
                    // Ids go to the server as numbers; a non-numeric id throws, the catch below
                    // swallows it and no request is sent.
                    jsonArray.put(Long.parseLong(ActivityLiveVehicleFilter.vehicleFiltersForLive.get(i).id));
                    vehicleIdList.add(ActivityLiveVehicleFilter.vehicleFiltersForLive.get(i).id);
                }
            }

            // If no filter list exists, an empty vehicles array is sent.
            jsonObject.put("vehicles", jsonArray);
            if(!isLiveMonitoring) {
                Date date = new SimpleDateFormat(DATA.getDateTimeFmt())
                        .parse(etEndDate.getTag().toString());
                // Milliseconds to whole seconds, e.g. 90,500 ms becomes 90.
                long endDate = date.getTime() / 1000;
                // Putting null into an org.json object removes the key, so only endDate is sent in
                // history mode.
                jsonObject.put("startDate", null);
                jsonObject.put("endDate", endDate);
            }

            jsonObject.put("live", isLiveMonitoring);
            jsonObject.put("includeDoor", true);
            // The reply comes back to fetchDataCallback with this same path as apiName.
            new ApiManager("api/v1/vehicle/latest-state", "post", jsonObject, ActivityLiveMap.this, activity).loadURL();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String methodType, String apiName, String responseBody) {
        // Paths are matched exactly, apart from case; the trace branch keeps the leading slash
        // because loadTraceByLevel sends it that way.
        if (apiName.equalsIgnoreCase("api/v1/vehicle/latest-state")) {
            try {

                final JSONObject jsonObject = new JSONObject(responseBody);
                final ArrayList<VehicleFilter> vehicleFiltersLive=new ArrayList<>();
                JSONArray jsonArray=jsonObject.getJSONArray("result");
                for(int i = 0; i< jsonArray.length(); i++) {
                    VehicleFilter vehicleFilter;
                    String id, plateNo, date, speed, status, heading;
                    double position_altitude,position_latitude, position_longitude;
                    String eventId, eventName, eventCode;

                    // getString throws when a field is missing, and the JSONException ends the
                    // whole loop, so one bad entry means nothing from this reply is drawn.
                    id = jsonArray.getJSONObject(i).getString("id");
                    plateNo = jsonArray.getJSONObject(i).getString("plateNo");
                    date = jsonArray.getJSONObject(i).getString("date");
                    speed = jsonArray.getJSONObject(i).getString("speed");
                    status= jsonArray.getJSONObject(i).getString("status");
                    heading = jsonArray.getJSONObject(i).getString("heading");

                    // A JSON null is stored as JSONObject.NULL, whose equals(null) is true, so
                    // this branch runs only when position holds an object; a missing key throws
                    // instead.
                    if(!jsonArray.getJSONObject(i).get("position").equals(null)) {
                        position_altitude = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                        position_latitude= jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                        position_longitude = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                    }
                    else{
                        // These zeros never reach a marker, because entries without a position are
                        // dropped below.
                        position_altitude=0;
                        position_latitude=0;
                        position_longitude=0;
                    }
                    if(!jsonArray.getJSONObject(i).get("event").equals(null)) {
                        eventId = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                        eventName = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                        eventCode = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                    }
                    else{
                        // A null event gives empty strings, so entries without an event are still
                        // kept.
                        eventId ="";
                        eventName="";
                        eventCode="";
                    }

                    // Vehicles without a position are dropped, so the marker count and the title
                    // count only include vehicles that have one.
                    if(!jsonArray.getJSONObject(i).get("position").equals(null))
                    {
                        System.out.println("position is not null vehicle : "+plateNo);
                        vehicleFilter=new VehicleFilter(id, plateNo, date, speed,  status, heading,position_altitude, position_latitude, position_longitude,eventId,eventName,eventCode,"","","","","","","");
                        vehicleFilter.doorNo=jsonArray.getJSONObject(i).optString("doorNo","");
                        // A text value of "null" from the server is shown as an empty door number.
                        if(vehicleFilter.doorNo.equalsIgnoreCase("null"))vehicleFilter.doorNo="";
                        vehicleFiltersLive.add(vehicleFilter);
                    }else{
                        System.out.println("position is NULL NULL NULL vehicle : "+plateNo);
                    }
                }

                // The list is also empty when every returned vehicle lacked a position; the
                // dialog's button then closes this screen.
                if(vehicleFiltersLive.isEmpty()) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(getResources().getString(R.string.str191))
                            .setMessage(getResources().getString(R.string.str189))
                            .setPositiveButton(R.string.str190, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ActivityLiveMap.this.finish();
                                }})
                            .create().show();
                }else {
                    drawLivePosMarker(vehicleFiltersLive);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(apiName.equalsIgnoreCase("/api/v1/vehicle/get-trace-by-level")) {
            try {
                final JSONObject jsonObject = new JSONObject(responseBody);
                JSONArray jsonArray=jsonObject.getJSONArray("result");

                // Gson maps each object of the result array onto an AllVehicleTraceBean by field
                // name.
                allVehicleTraceBeans = new GsonBuilder().create().fromJson(jsonArray.toString(), new TypeToken<ArrayList<AllVehicleTraceBean>>() {
                }.getType());

                if (allVehicleTraceBeans != null) {
                    if (allVehicleTraceBeans.isEmpty()) {
                        // With no traces tracePolylines stays null, so checking the box again
                        // sends a new request.
                        customToast.showToast(getResources().getString(R.string.str198), 0, Toast.LENGTH_SHORT);
                    } else {
                        drawMarkersForAllVehicleTraces();
                    }
                }
            }catch(JSONException e){
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Traffic is on by default; the trace checkbox listener turns it off while traces are
        // visible.
        mMap.setTrafficEnabled(true);
        // SHOW BUILINGS, TRAFFIC ==============================================================================
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Indexes 0 to 3 are written by showMapTypeDialog; any other stored value leaves the map's
        // default type.
        int safeeMapType=sharedPrefsHelper.get("safee_map_type",0);
        if(safeeMapType==0)mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if(safeeMapType==1)mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if(safeeMapType==2)mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        else if(safeeMapType==3)mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // When the lookup finds the views, the one found is moved to the bottom right with 30 px
        // margins, given a custom icon and hidden; otherwise nothing changes.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view
            View locationButton = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            // and next place it at the bottom
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
            ImageView myLocBtn=(ImageView)locationButton;
            myLocBtn.setImageResource(R.mipmap.ic_mylocation);
            myLocBtn.setVisibility(View.GONE);
        }

        // Initialize the manager with the context and the map.
        // (Activity extends context, so we can pass 'this' in the constructor.)
        mClusterManager = new ClusterManager<VehicleFilter>(this, mMap);
        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        mMap.setOnCameraIdleListener(mClusterManager);
        // Marker clicks, info window clicks and camera-idle reclustering all go to the cluster
        // manager so it can route them to clusters or single items.
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // The renderer decides how single vehicles and clusters are drawn.
        mClusterManager.setRenderer(new MyClusterRenderer(activity, mMap, mClusterManager));

        // The map asks the marker manager for info windows, and it hands requests for the cluster
        // manager's marker collection to this adapter.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MyMapInfoWindoAdapter2(activity));
        mMap.setOnMarkerClickListener(mClusterManager);
        // Draws a latest-state reply that arrived before the map was ready.
        if (vehiclesBeforeMap != null) drawLivePosMarker(vehiclesBeforeMap);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }
    }

    public void drawLivePosMarker(final ArrayList<VehicleFilter> vehicleFiltersLive){
        try {


            if (mMap != null) {
                // clear() removes every marker, polyline and polygon, so traces and geofences
                // disappear here and come back through the checkbox restore in onMapLoaded.
                mMap.clear();
                mClusterManager.clearItems();

                ArrayList<Marker> markers = new ArrayList<Marker>();
                for (int i = 0; i < vehicleFiltersLive.size(); i++) {
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(vehicleFiltersLive.get(i).position_latitude, vehicleFiltersLive.get(i).position_longitude))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                    Marker marker = mMap.addMarker(markerOptions);
                    // These fully transparent markers are only used to compute the camera bounds;
                    // the visible pins come from the cluster renderer.
                    marker.setAlpha(0.0f);
                    markers.add(marker);

                    mClusterManager.addItem(vehicleFiltersLive.get(i));
                }

                // Items added above are only rendered once cluster() runs.
                mClusterManager.cluster();

                // Set ClusterManager listeners
                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<VehicleFilter>() {
                    @Override
                    public boolean onClusterClick(Cluster<VehicleFilter> cluster) {
                        // Returning false keeps the map's default handling of a cluster click.
                        return false;
                    }
                });

                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<VehicleFilter>() {
                    @Override
                    public boolean onClusterItemClick(VehicleFilter vehicleFilter) {
                        System.out.println("-- gm cluster item click : " + vehicleFilter.plateNo);
                        boomMenuSetup.showBoomMenu(vehicleFilter);
                        // Returning false lets the default marker handling go on after the menu
                        // opens.
                        return false;
                    }
                });

                // Click events for a custom info window

                mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<VehicleFilter>() {
                    @Override
                    public void onClusterItemInfoWindowClick(VehicleFilter vehicleFilter) {
                        System.out.println("-- gm cluster item info window click : " + vehicleFilter.plateNo);
                        boomMenuSetup.showBoomMenu(vehicleFilter);
                    }
                });

                System.out.println("-- Markers list size: " + markers.size());
                // build() throws when no point was included; the catch at the end then skips the
                // rest of this method, the title update too.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }
                bounds = builder.build();

                // Replaced on every draw; it runs once the map has finished rendering.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (shaouldMapZoom) {
                            // With 5 vehicles the camera fits once and the flag turns false, so
                            // later refreshes leave the camera where the user put it; with 1
                            // vehicle it stays true and every refresh recenters.
                            shaouldMapZoom = vehicleFiltersLive.size() == 1;
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 80);
                            mMap.animateCamera(cameraUpdate);
                        }
                        // Since getVehicleLatestState unchecked this box, checking it again makes
                        // the listener redraw the polygons removed by clear().
                        cbHighlightGeo.setChecked(RememberFilter.highlightGeofenceFilter);
                        // After a timed refresh the traces are reloaded as quietly as the positions.
                        if (timedRefresh && RememberFilter.showTraceFilter) ApiManager.shouldShowPD = false;
                        timedRefresh = false;
                        // The listener sees tracePolylines as null and, when checked, requests
                        // traces through loadTraceByLevel.
                        cbShowTrace.setChecked(RememberFilter.showTraceFilter);
                    }
                });
            } else {
                System.out.println("-- google map is null");
                // Kept until onMapReady can draw it.
                vehiclesBeforeMap = vehicleFiltersLive;
            }

            // Shows the count of drawn vehicles, e.g. "3 " followed by the str95 text.
            tvMonitorTitle.setText(String.format("%d %s",vehicleFiltersLive.size(),activity.getResources().getString(R.string.str95)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    ArrayList<LatLng> getLatLngs() {
        ArrayList<LatLng> latLngArray = new ArrayList<>();
        return latLngArray;
    }

    /*Adds the markers one by one, a second apart, moving the camera to each*/
    public void drawMarkers() {
        Handler handler = new Handler();
        ArrayList<LatLng> latLngArray = getLatLngs();
        for (int i = 0; i < latLngArray.size(); i++) {
            final LatLng latLng = latLngArray.get(i);
            handler.postDelayed(new Runnable() {
                public void run() {
                    MarkerOptions markerOptions = new MarkerOptions().position((new LatLng(latLng.latitude, latLng.longitude)))
                            .title("")
                            .snippet("DemoFleet")
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin));
                    mMap.addMarker(markerOptions).showInfoWindow();
                    CameraUpdate pos_update = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                    mMap.animateCamera(pos_update);
                }
            }, i * 1000);
        }
    }

    Thread myThread = null;
    Runnable runnable;
    @Override
    protected void onStart() {
        // Only live mode gets the timer; a new thread is made on each start.
        if (isLiveMonitoring) {
            runnable = new CountDownRunner();
            myThread = new Thread(runnable);
            // The thread only sleeps and schedules work; the requests themselves run on the UI
            // thread through refreshLatestState.
            myThread.start();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (myThread != null) {
            // Interrupting wakes the thread from its sleep and ends its loop, so no refresh runs
            // while the screen is stopped.
            myThread.interrupt();
            myThread = null;
            runnable = null;
        }
        super.onStop();
    }

    /**
     * Static and set to false while the info filter sheet is open; ticks during that time are
     * skipped, not queued.
     */
    static boolean loadServiceInTimer=true;
    /**
     * Set by a timed fetch and read once in onMapLoaded, which then clears it.
     */
    boolean timedRefresh;
    public void refreshLatestState() {

        // Posted to the UI thread because the fetch touches views and checkboxes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("-- 1 minute Timer loadServiceInTimer : "+loadServiceInTimer);
                    if(loadServiceInTimer) {
                        // Timed fetches run without the progress dialog.
                        ApiManager.shouldShowPD = false;
                        timedRefresh = true;
                        getVehicleLatestState();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    class CountDownRunner implements Runnable{
        public void run(){
            // Fetches at once and then every 60,000 ms, so the first refresh comes right after
            // onStart.
            while(!Thread.currentThread().isInterrupted()){
                try {
                    System.out.println("countdown running from ActivityLiveMap");
                    refreshLatestState();
                    Thread.sleep(60000);//Sleep sufficient time for 1 minute
                }catch(InterruptedException e){
                    // Catching InterruptedException clears the interrupt flag; setting it again
                    // makes the loop condition end the thread.
                    Thread.currentThread().interrupt();
                }catch(Exception e){
                }
            }
        }
    }

    /**
     * Eight colors whose first byte, 80 hex, is the alpha, which makes the fill half transparent.
     */
    public static String getRandomColor() {
        String []colors={
                "#8090CAF9",
                "#809FA8DA",
                "#80B39DDB",
                "#80B2DFDB",
                "#80B2EBF2",
                "#80A5D6A7",
                "#80E6EE9C",
                "#80FFAB91",
        };
        Random random=new Random();
        return colors[random.nextInt(colors.length)];
    }

    /**
     * Static, so the tracked polygons are shared by every instance of this screen.
     */
    static ArrayList<Polygon> polygons=new ArrayList<>();
    public void hoghlightGeofences(boolean showGeofence) {
        try {

            // Each polygon is removed from the map before the list is emptied; unchecking only
            // removes polygons held in this list.
            if (!showGeofence) {
                for (int i = 0; i < polygons.size(); i++) {
                    polygons.get(i).remove();
                }
                polygons.clear();
            } else {
                polygons.clear();
                // Geofences come from shared preferences, not from the server.
                ArrayList<Geofence> geofences = sharedPrefsHelper.getAllGeofence();
                if (geofences != null) {
                    for (int i = 0; i < geofences.size(); i++) {
                        ArrayList<GeofencePoint> geofencePoints = geofences.get(i).geofencePoints;
                        // A geofence with no points is skipped rather than added as an empty
                        // polygon.
                        if (geofencePoints.isEmpty()) {
                            continue;
                        }
                        LatLng latLng[] = new LatLng[geofencePoints.size()];
                        for (int p = 0; p < geofencePoints.size(); p++) {
                            latLng[p] = new LatLng(geofencePoints.get(p).lat, geofencePoints.get(p).lon);
                        }
                        String seletedColor = getRandomColor();
                        // Removing "80" turns "#8090CAF9" into "#90CAF9", the same color fully
                        // opaque, for the outline; this holds because no listed color has "80"
                        // outside its alpha byte.
                        PolygonOptions polygonOptions = new PolygonOptions().add(latLng)
                                .strokeColor(Color.parseColor(seletedColor.replace("80","")))
                                .fillColor(Color.parseColor(seletedColor));
                        Polygon polygon = mMap.addPolygon(polygonOptions);
                        // Tracked so that unchecking the box can remove it.
                        polygons.add(polygon);
                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTraceByLevel() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Stays 0 when siteIdForTrace is missing or not a number, and the request is still
            // sent with id 0.
            long selectedsiteIdForTrace = 0;
            try{
                selectedsiteIdForTrace = Long.parseLong(ActivityLiveVehicleFilter.siteIdForTrace);
            }catch (Exception e){
                e.printStackTrace();
            }
            jsonObject.put("id", selectedsiteIdForTrace);
            // The reply reaches fetchDataCallback under this exact path, leading slash included.
            new ApiManager("/api/v1/vehicle/get-trace-by-level", "post", jsonObject, this, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawMarkersForAllVehicleTraces() {
        try {
            if (mMap != null) {
                if (allVehicleTraceBeans != null) {
                    // A fresh non-null list marks traces as loaded, so the trace checkbox now only
                    // toggles their visibility.
                    tracePolylines = new ArrayList<>();
                    for (int i = 0; i < allVehicleTraceBeans.size(); i++) {
                        AllVehicleTraceBean allVehicleTraceBean = allVehicleTraceBeans.get(i);
                        // Only vehicles from the last latest-state request get a line, even if the
                        // server returns more.
                        if (vehicleIdList.contains(allVehicleTraceBean.vehicle)) {
                            PolylineOptions lineOptions = new PolylineOptions().geodesic(true)
                                    .color(getResources().getColor(R.color.trace_line_color))
                                    .width(10)
                                    .jointType(JointType.DEFAULT);

                            // Points are joined in the order the server returned them.
                            for (int t = 0; t < allVehicleTraceBean.trace.size(); t++) {
                                TraceBean traceBean = allVehicleTraceBean.trace.get(t);
                                LatLng latLng = new LatLng(traceBean.position.lat, traceBean.position.lon);
                                lineOptions.add(latLng);
                            }
                            Polyline polyline = mMap.addPolyline(lineOptions);
                            tracePolylines.add(polyline);
                        }
                    }
                }
            } else {
                System.out.println("-- google map is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMapTypeDialog() {
        BottomSheetDialog modalSheet = new BottomSheetDialog(activity);
        modalSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modalSheet.setContentView(R.layout.dialog_map_type);
        modalSheet.setCanceledOnTouchOutside(false);

        RadioGroup rgMapType = modalSheet.findViewById(R.id.rgMapType);
        Button btnApply = modalSheet.findViewById(R.id.btnApply);
        Button btnCancel = modalSheet.findViewById(R.id.btnCancel);

        // Same 0 to 3 index mapping as in onMapReady; both must change together.
        int safeeMapType=sharedPrefsHelper.get("safee_map_type",0);
        if(safeeMapType==0)rgMapType.check(R.id.rbMapTypeDefault);
        else if(safeeMapType==1)rgMapType.check(R.id.rbMapTypeSatelite);
        else if(safeeMapType==2)rgMapType.check(R.id.rbMapTypeTerrain);
        else if(safeeMapType==3)rgMapType.check(R.id.rbMapTypeHybrid);

        btnApply.setOnClickListener(v->{
            modalSheet.dismiss();

            // When the map is not ready, Apply neither saves nor changes anything.
            if(mMap!=null) {
                int checkedId=rgMapType.getCheckedRadioButtonId();
                if (checkedId == R.id.rbMapTypeDefault) {
                    sharedPrefsHelper.save("safee_map_type", 0);
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                } else if (checkedId == R.id.rbMapTypeSatelite) {
                    sharedPrefsHelper.save("safee_map_type", 1);
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                } else if (checkedId == R.id.rbMapTypeTerrain) {
                    sharedPrefsHelper.save("safee_map_type", 2);
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                } else if (checkedId == R.id.rbMapTypeHybrid) {
                    sharedPrefsHelper.save("safee_map_type", 3);
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
            }
        });
        btnCancel.setOnClickListener(v->{
            modalSheet.dismiss();
        });
        modalSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modalSheet.show();
    }

    private void showInfoFilterDialog(){
        BottomSheetDialog modalSheet = new BottomSheetDialog(activity);
        modalSheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        modalSheet.setContentView(R.layout.dialog_monitor_filters);
        modalSheet.setCanceledOnTouchOutside(false);

        CheckBox cbTraceInfo = modalSheet.findViewById(R.id.cbTraceInfo);
        CheckBox cbGeofenceNames = modalSheet.findViewById(R.id.cbGeofenceNames);

        CheckBox cbLiecenceNo = modalSheet.findViewById(R.id.cbLiecenceNo);
        CheckBox cbDoorNo = modalSheet.findViewById(R.id.cbDoorNo);
        CheckBox cbEngineStatus = modalSheet.findViewById(R.id.cbEngineStatus);
        CheckBox cbSpeed = modalSheet.findViewById(R.id.cbSpeed);


        // Each label option defaults to 1, meaning shown, until the user saves a choice.
        cbLiecenceNo.setChecked(sharedPrefsHelper.get("show_liecence_no_monitor",1)==1);
        cbDoorNo.setChecked(sharedPrefsHelper.get("show_door_no_monitor",1)==1);
        cbEngineStatus.setChecked(sharedPrefsHelper.get("show_engine_status_monitor",1)==1);
        cbSpeed.setChecked(sharedPrefsHelper.get("show_speed_monitor",1)==1);


        // These two mirror the screen's checkboxes and forward a change at once, so Apply and
        // Cancel do not affect them.
        cbTraceInfo.setChecked(cbShowTrace.isChecked());
        cbGeofenceNames.setChecked(cbHighlightGeo.isChecked());

        CompoundButton.OnCheckedChangeListener onCheckedInfo = (compoundButton, isChecked) -> {
            if(compoundButton==cbTraceInfo) cbShowTrace.setChecked(isChecked);
            else if(compoundButton==cbGeofenceNames) cbHighlightGeo.setChecked(isChecked);
        };

        cbTraceInfo.setOnCheckedChangeListener(onCheckedInfo);
        cbGeofenceNames.setOnCheckedChangeListener(onCheckedInfo);

        RadioGroup rgMarkerLabel = modalSheet.findViewById(R.id.rgMarkerLabel);

        int safeeMarkerLabel=sharedPrefsHelper.get("safee_marker_label",4);
        if(safeeMarkerLabel==0)rgMarkerLabel.check(R.id.rbMarkerLabelLiecenceNo);
        else if(safeeMarkerLabel==1)rgMarkerLabel.check(R.id.rbMarkerLabelDoorNo);
        else if(safeeMarkerLabel==2)rgMarkerLabel.check(R.id.rbMarkerLabelEngineStatus);
        else if(safeeMarkerLabel==3)rgMarkerLabel.check(R.id.rbMarkerLabelSpeed);
        else if(safeeMarkerLabel==4)rgMarkerLabel.check(R.id.rbMarkerLabelNone);


        Button btnApply = modalSheet.findViewById(R.id.btnApply);
        Button btnCancel = modalSheet.findViewById(R.id.btnCancel);

        // The tag is reset after the preselection above and the listener is attached afterwards,
        // so only a change the user makes marks it true.
        btnApply.setTag(false);
        rgMarkerLabel.setOnCheckedChangeListener((radioGroup, i) -> {
            btnApply.setTag(true);
        });

        btnApply.setOnClickListener(v->{
            // Dismissing first runs the dismiss listener, so timed refresh is enabled again before
            // any fetch below.
            modalSheet.dismiss();

            int showLicenceNo= cbLiecenceNo.isChecked()?1:0;
            int showDoorNo= cbDoorNo.isChecked()?1:0;
            int showEngineStatus= cbEngineStatus.isChecked()?1:0;
            int showSpeed= cbSpeed.isChecked()?1:0;

            sharedPrefsHelper.save("show_liecence_no_monitor",showLicenceNo);
            sharedPrefsHelper.save("show_door_no_monitor",showDoorNo);
            sharedPrefsHelper.save("show_engine_status_monitor",showEngineStatus);
            sharedPrefsHelper.save("show_speed_monitor",showSpeed);

            int checkedId=rgMarkerLabel.getCheckedRadioButtonId();
            if(checkedId== R.id.rbMarkerLabelLiecenceNo) sharedPrefsHelper.save("safee_marker_label", 0);
            else if(checkedId== R.id.rbMarkerLabelDoorNo)sharedPrefsHelper.save("safee_marker_label", 1);
            else if(checkedId== R.id.rbMarkerLabelEngineStatus) sharedPrefsHelper.save("safee_marker_label", 2);
            else if(checkedId== R.id.rbMarkerLabelSpeed) sharedPrefsHelper.save("safee_marker_label", 3);
            else if(checkedId== R.id.rbMarkerLabelNone) sharedPrefsHelper.save("safee_marker_label", 4);


            boolean isRadioGeoupChanged=Boolean.parseBoolean(btnApply.getTag().toString());
            System.out.println("-- btnApply click isRadioGeoupChanged : "+isRadioGeoupChanged);
            // Only a change of the marker label triggers a new fetch and redraw; checkbox options
            // are saved without a redraw.
            if(isRadioGeoupChanged){
                getVehicleLatestState();
            }
        });

        modalSheet.setOnShowListener(dial->{
            // Stops timed refreshes from redrawing the map while this sheet is open; the dismiss
            // listener turns them back on.
            loadServiceInTimer=false;
            System.out.println("-- On Show Listner loadServiceInTimer : "+loadServiceInTimer);
        });

        modalSheet.setOnDismissListener(dial->{
            loadServiceInTimer=true;
            System.out.println("-- On Dismiss Listner loadServiceInTimer : "+loadServiceInTimer);
        });

        btnCancel.setOnClickListener(v->{
            modalSheet.dismiss();
        });
        modalSheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        modalSheet.show();
    }
}
