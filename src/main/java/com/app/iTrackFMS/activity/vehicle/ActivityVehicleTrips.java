/*
 * Lists one vehicle's trips between two picked dates and, when a row is tapped, fetches that
 * trip's recorded path and opens a map screen for it. onCreate sets up the date fields and sends
 * the trips request for ActivityMap.selectedVehicleID. Both requests name this activity as their
 * callback, and fetchDataCallback tells the replies apart by their path string. The trips reply
 * becomes the list behind the adapter, so a tapped row's position indexes the same trip. The path
 * reply is stored in the static vehicleTripDetails before ActivityTripMap is opened.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.VehicleTripsAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.VehicleTrip;
import com.app.iTrackFMS.model.VehicleTripDetail;
import com.app.iTrackFMS.util.DATA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVehicleTrips extends ActivityBaseDrawer implements ApiCallBack {
    /**
     * Replaced with a new list on every path reply. It is public and static, so other classes can
     * reach it after this activity opens the map screen.
     */
    public  static ArrayList<VehicleTripDetail> vehicleTripDetails;
    ListView lvVehicleTrips;
    /**
     * Rebuilt from each trips reply and handed to the adapter, so list positions and indexes here
     * match. It is null until the first reply arrives.
     */
    ArrayList<VehicleTrip> vehicleTrips;
    EditText etStrtDate, etEndDate;
    TextView tvNoData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the drawer base's mainContent container rather than set as
        // the content view, so the drawer around it stays in place.
        getLayoutInflater().inflate(R.layout.activity_vehicle_trips, mainContent);
        lvVehicleTrips = (ListView) findViewById(R.id.lvVehicleTrips);
        tvNoData = (TextView)findViewById(R.id.tvNoData);
        etEndDate =(EditText) findViewById(R.id.etEndDate);
        etStrtDate =(EditText) findViewById(R.id.etStrtDate);

        etStrtDate.setBackgroundResource(android.R.color.transparent);
        etEndDate.setBackgroundResource(android.R.color.transparent);
        etStrtDate.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.calendar), null, null, null);
        etEndDate.setCompoundDrawablesWithIntrinsicBounds(this.getResources().getDrawable(R.mipmap.calendar), null, null, null);
        // loadTrips, called next, parses the fields' tags rather than their visible text. By then
        // each tag must hold a string in the DATA.getDateTimeFmt() pattern.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        loadTrips(ActivityMap.selectedVehicleID);

        lvVehicleTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position can index vehicleTrips directly because the adapter was built from
                // this same list in fetchDataCallback.
                VehicleTrip trip = vehicleTrips.get(position);
                loadTripDetails(trip.id);
            }
        });
        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(view ->drawerLayout.openDrawer(leftDrawer));

    }

    /**
     * Sends the trips request, and its reply arrives in fetchDataCallback. Any failure here is
     * caught and only printed, such as a null tag, a date that does not match the pattern, or a
     * vehicleID that is not a whole number. In that case no request goes out and the list keeps
     * its previous contents.
     */
    void loadTrips(String vehicleID){
        try {
            SimpleDateFormat strtDateFormat     = new SimpleDateFormat(DATA.getDateTimeFmt());
            SimpleDateFormat endDateFormat      = new SimpleDateFormat(DATA.getDateTimeFmt());
            Date strtDateVal                    = strtDateFormat.parse(etStrtDate.getTag().toString());
            Date endDateVal                     = endDateFormat.parse(etEndDate.getTag().toString());


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 0);
            JSONObject jsonFilter = new JSONObject();
            // Dates go out as whole epoch seconds, and integer division drops the milliseconds:
            // 1,700,000,000,999 ms becomes 1,700,000,000.
            jsonFilter.put("startDate", strtDateVal.getTime() / 1000);
            jsonFilter.put("endDate", endDateVal.getTime() / 1000);
            jsonFilter.put("vehicleId", Long.parseLong(vehicleID));
            jsonObject.put("filter", jsonFilter);
            new ApiManager("api/v1/vehicle/trips", "post", jsonObject, this, activity).loadURL();
        }catch(Exception ex){ ex.printStackTrace();}
    }

    /**
     * Called on a row tap, and the reply is handled in the path branch of fetchDataCallback. A
     * tripID that parseLong rejects is caught and printed, so nothing is sent and no map opens.
     */
    void loadTripDetails(String tripID){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", Long.parseLong(tripID));
            new ApiManager("api/v1/vehicle/trip/path", "post", jsonObject, this, activity).loadURL();
        }catch(Exception ex){ ex.printStackTrace();}
    }


    @Override
    public void fetchDataCallback(String tag, String path, String result) {
        // The request path picks the branch. A reply for any other path is ignored.
        if(path.equalsIgnoreCase("api/v1/vehicle/trips")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jArrayTrips = jsonObject.getJSONArray("result");

                // An empty result only shows the no-data label. The list below is still rebuilt
                // and an empty adapter is set, which clears rows left from an earlier search.
                if(jArrayTrips.length() == 0){
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }

                vehicleTrips = new ArrayList<>();
                for(int i = 0; i < jArrayTrips.length(); i++) {
                    String id         = jArrayTrips.getJSONObject(i).getString("id");
                    long vehicleID;
                    String vehicleName;
                    // org.json stores a JSON null as JSONObject.NULL, and NULL.equals(null) is
                    // true, so this test separates an explicit null from an object. A missing key
                    // makes get throw JSONException instead, which aborts the whole parse and
                    // shows the error toast.
                    if(!jArrayTrips.getJSONObject(i).get("vehicle").equals(null)){
                        vehicleID     = jArrayTrips.getJSONObject(i).getJSONObject("vehicle").getLong("id");
                        vehicleName   = jArrayTrips.getJSONObject(i).getJSONObject("vehicle").getString("name");
                    } else {
                        vehicleID  = 0;
                        vehicleName = "";
                    }

                    // startTime and endTime are kept as raw numbers. The speed, distance and
                    // duration fields below are turned into display strings through DATA using
                    // this activity.
                    double startTime = jArrayTrips.getJSONObject(i).getDouble("startTime");
                    double endTime = jArrayTrips.getJSONObject(i).getDouble("endTime");
                    String avgSpeed = DATA.getSpeed(jArrayTrips.getJSONObject(i).getString("avgSpeed"), activity);
                    String maxSpeed = DATA.getSpeed(jArrayTrips.getJSONObject(i).getString("maxSpeed"), activity);
                    String distance = DATA.getDistance(jArrayTrips.getJSONObject(i).getString("distance"), activity);
                    String idleTime = jArrayTrips.getJSONObject(i).getString("idleTime");
                    boolean completed = jArrayTrips.getJSONObject(i).getBoolean("completed");
                    String drivingTime = jArrayTrips.getJSONObject(i).getString("drivingTime");

                    idleTime = DATA.getFormatedTimeFromSeconds(activity, idleTime);
                    drivingTime = DATA.getFormatedTimeFromSeconds(activity, drivingTime);

                    double startLocationAlt, startLocationLat, startLocationLon;
                    // A null start or end location becomes 0.0 for all three of its coordinates.
                    if(!jArrayTrips.getJSONObject(i).get("startLocation").equals(null)) {
                        startLocationAlt = jArrayTrips.getJSONObject(i).getJSONObject("startLocation").getDouble("alt");
                        startLocationLat = jArrayTrips.getJSONObject(i).getJSONObject("startLocation").getDouble("lat");
                        startLocationLon = jArrayTrips.getJSONObject(i).getJSONObject("startLocation").getDouble("lon");
                    } else {
                        startLocationAlt = 0.0;
                        startLocationLat = 0.0;
                        startLocationLon = 0.0;
                    }

                    double endLocationAlt, endLocationLat, endLocationLon;
                    if(!jArrayTrips.getJSONObject(i).get("endLocation").equals(null)) {
                        endLocationAlt = jArrayTrips.getJSONObject(i).getJSONObject("endLocation").getDouble("alt");
                        endLocationLat = jArrayTrips.getJSONObject(i).getJSONObject("endLocation").getDouble("lat");
                        endLocationLon = jArrayTrips.getJSONObject(i).getJSONObject("endLocation").getDouble("lon");
                    } else {
                        endLocationAlt = 0.0;
                        endLocationLat = 0.0;
                        endLocationLon = 0.0;
                    }

                    VehicleTrip vehicleTrip = new VehicleTrip(id, vehicleID, vehicleName, startTime, endTime, avgSpeed, maxSpeed,
                            distance, idleTime, completed, drivingTime, startLocationAlt, startLocationLat, startLocationLon,
                            endLocationAlt, endLocationLat, endLocationLon);

                    vehicleTrips.add(vehicleTrip);
                }

                // A fresh adapter is set on every reply instead of updating the old one.
                lvVehicleTrips.setAdapter(new VehicleTripsAdapter(activity, vehicleTrips));


            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if(path.equalsIgnoreCase("api/v1/vehicle/trip/path")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jArrayDetails = jsonObject.getJSONArray("result");
                // The static list is replaced before parsing. If parsing fails midway, it holds
                // only the points read so far and the map screen is not opened.
                vehicleTripDetails = new ArrayList<>();
                for(int i = 0; i < jArrayDetails.length(); i++) {
                    long id             = jArrayDetails.getJSONObject(i).getLong("id");
                    long tripId;
                    tripId              = jArrayDetails.getJSONObject(i).getLong("tripId");

                    double time;
                    // getLong drops any fraction before the value is widened to double:
                    // 1700000000.7 becomes 1700000000.0.
                    time                = jArrayDetails.getJSONObject(i).getLong("time");

                    String speed        = jArrayDetails.getJSONObject(i).getString("speed");
                    String heading      = jArrayDetails.getJSONObject(i).getString("heading");
                    String eventId, eventName, eventCode;
                    if(!jArrayDetails.getJSONObject(i).get("event").equals(null)) {
                        eventId = jArrayDetails.getJSONObject(i).getJSONObject("event").getString("id");
                        eventName = jArrayDetails.getJSONObject(i).getJSONObject("event").getString("name");
                        eventCode = jArrayDetails.getJSONObject(i).getJSONObject("event").getString("code");
                    } else {
                        // A null event yields empty strings for its id, name and code. A null
                        // location yields 0.0 coordinates, as in the trips branch.
                        eventId = eventName = eventCode = "";
                    }

                    double locationAlt, locationLat, locationLon;
                    if(!jArrayDetails.getJSONObject(i).get("location").equals(null)) {
                        locationAlt = jArrayDetails.getJSONObject(i).getJSONObject("location").getDouble("alt");
                        locationLat = jArrayDetails.getJSONObject(i).getJSONObject("location").getDouble("lat");
                        locationLon = jArrayDetails.getJSONObject(i).getJSONObject("location").getDouble("lon");
                    } else {
                        locationAlt = 0.0;
                        locationLat = 0.0;
                        locationLon = 0.0;
                    }

                    VehicleTripDetail vehicleTripDetail = new VehicleTripDetail(id, tripId, time, speed, heading,
                            eventId, eventName, eventCode, locationAlt, locationLat, locationLon);

                    vehicleTripDetails.add(vehicleTripDetail);

                }
                // Reached only after every point has been added, so the static list is complete
                // when the next screen is opened.
                openActivity.open(ActivityTripMap.class, false);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }
}
