/*
 * Opens a shared vehicle link. When launched by an ACTION_VIEW intent whose URI has a path, it
 * takes the last path segment as a vehicle ID and posts a vehicle filter request for it.
 * vehicleFilter first sets live-monitoring statics on ActivityLiveMap and
 * ActivityLiveVehicleFilter. The reply is parsed into VehicleFilter entries written to the static
 * ActivityLiveVehicleFilter.vehicleFiltersForLive list. An empty list shows a dialog, and
 * otherwise ActivityLiveMap is opened once those statics are set.
 */
package com.app.iTrackFMS.activity.vehicle.sensors;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.BaseActivity;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.VehicleFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySharedLink extends BaseActivity {

    // REST service URL
    static final String BASE_URL = ApiManager.BASE_URL;
    /**
     * Collects the joined path segments. It starts empty, so nothing comes before the first
     * segment.
     */
    String params = "";
    /**
     * Only vehicleId is assigned in this class, so the other filter values stay null.
     */
    String siteId = null, categoryId = null, geofenceId = null, status = null, loadStatus = null, speedStatus = null, vehicleId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_link);

        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());

        Intent mIntent  = getIntent();
        String mAction  = mIntent.getAction();
        System.out.println("--action "+mAction);
        Uri data        = mIntent.getData();
        System.out.println("-- Data : "+data);

        // For any other action, or a link with no path to name a vehicle, nothing is requested,
        // and the screen shows only its layout. An ACTION_VIEW intent must carry a data URI, or
        // the check throws.
        if (Intent.ACTION_VIEW.equals(mAction) && !data.getPathSegments().isEmpty()) {
            List<String> segments = mIntent.getData().getPathSegments();
            for (int i = 0; i < segments.size(); i++) {System.out.println("--param " + segments.get(i));}
            for(int k = 0; k < segments.size(); k++) {
                // Each segment gets a slash after it: segments [share, vehicle, 42] give
                // share/vehicle/42/ before the trailing slash is removed.
                params += segments.get(k) + "/";
            }
            // Strips the trailing slash.
            params = params.substring(0, params.lastIndexOf("/"));

            String url = BASE_URL+params;
            System.out.println("--url after loop "+url);

            // the vehicle id is the last path segment
            String vid = url.substring(url.lastIndexOf("/") + 1);
            System.out.println("-- videoId after parse URL: "+vid);

            // With segments [share, vehicle, 42], vid is 42. It is kept as a string and sent as
            // one in the filter.
            vehicleId = vid;
            vehicleFilter();
        } else {System.out.println("-- intent action is not ACTION_VIEW");}



    }

    /**
     * Sets the live-monitoring statics first, then sends the filter request. Android's org.json
     * put removes a key whose value is null, so minSpeed and maxSpeed are always left out. With
     * the fields as assigned here, the filter holds only vehicleId. A JSONException is only
     * printed, and no request is sent.
     */
    public void vehicleFilter() {
        ActivityLiveMap.isLiveMonitoring = true;
        // siteId is still null here, so this sets the shared trace site to null.
        ActivityLiveVehicleFilter.siteIdForTrace = siteId;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 0);
            JSONObject jsonFilter = new JSONObject();
            jsonFilter.put("siteId", siteId);
            jsonFilter.put("categoryId", categoryId);
            jsonFilter.put("geofenceId", geofenceId);
            jsonFilter.put("status", status);
            jsonFilter.put("loadStatus", loadStatus);
            jsonFilter.put("speedStatus", speedStatus);
            jsonFilter.put("minSpeed", null);
            jsonFilter.put("maxSpeed", null);
            jsonFilter.put("vehicleId", vehicleId);

            jsonObject.put("filter", jsonFilter);

            new ApiManager("api/v1/vehicle/filter", "post", jsonObject, apiCallBack, activity).loadURL();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String tag, String path, String result) {
        // This class sends only the filter request, so the reply is parsed without checking its
        // path.
        try {
            JSONObject mainObject = new JSONObject(result);
            // The shared list is replaced before the result array is read. A malformed reply
            // therefore leaves it empty or partly filled, and neither the dialog nor the map
            // opens.
            ActivityLiveVehicleFilter.vehicleFiltersForLive = new ArrayList<>();
            JSONArray resultJsonArray = mainObject.getJSONArray("result");

            for(int i = 0; i < resultJsonArray.length(); i++) {
                String id           = resultJsonArray.getJSONObject(i).getString("id");
                String plateNo      = resultJsonArray.getJSONObject(i).getString("plateNo");
                String date         = resultJsonArray.getJSONObject(i).getString("date");
                String speed        = resultJsonArray.getJSONObject(i).getString("speed");
                String status       = resultJsonArray.getJSONObject(i).getString("status");
                String heading      = resultJsonArray.getJSONObject(i).getString("heading");
                double alt, lat, lon;
                // A JSON null position gives 0.0 coordinates, and a null event, driver or device
                // gives empty strings. A missing key throws and ends the whole parse with the
                // error toast.
                if (!resultJsonArray.getJSONObject(i).get("position").equals(null)) {
                    alt     = resultJsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    lat     = resultJsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    lon     = resultJsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                } else {
                    alt = 0.0;
                    lat = 0.0;
                    lon = 0.0;
                }
                String event_id, name, code;
                if(!resultJsonArray.getJSONObject(i).get("event").equals(null)) {
                    event_id    = resultJsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                    name        = resultJsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                    code        = resultJsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                } else {
                    event_id    = "";
                    name        = "";
                    code        = "";
                }
                String driver;
                if(!resultJsonArray.getJSONObject(i).get("driver").equals(null)) {
                    driver      = resultJsonArray.getJSONObject(i).getJSONObject("driver").getString("name");
                } else {
                    driver      = "";
                }
                String dev_id, sim, imei, type, serial;
                if(!resultJsonArray.getJSONObject(i).get("device").equals(null)) {
                    dev_id      = resultJsonArray.getJSONObject(i).getJSONObject("device").getString("id");
                    sim         = resultJsonArray.getJSONObject(i).getJSONObject("device").getString("sim");
                    imei        = resultJsonArray.getJSONObject(i).getJSONObject("device").getString("imei");
                    type        = resultJsonArray.getJSONObject(i).getJSONObject("device").getString("type");
                    serial      = resultJsonArray.getJSONObject(i).getJSONObject("device").getString("serial");
                } else {
                    dev_id      = sim = imei = type = serial = "";
                }
                String mileage  = resultJsonArray.getJSONObject(i).getString("mileage");

                VehicleFilter vehicleFilter = new VehicleFilter(id, plateNo, date, speed,
                        status, heading, alt, lat, lon,
                        event_id, name, code, driver,
                        dev_id, sim, imei, type, serial, mileage);

                ActivityLiveVehicleFilter.vehicleFiltersForLive.add(vehicleFilter);
            }

            System.out.println("-- list size: "+ ActivityLiveVehicleFilter.vehicleFiltersForLive.size());
            // If no vehicle matched the link, an information dialog appears. Its button has no
            // listener, so it only dismisses the dialog and this screen stays open.
            if(ActivityLiveVehicleFilter.vehicleFiltersForLive.isEmpty()) {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialog.setTitle(getResources().getString(R.string.str191));
                alertDialog.setMessage(getResources().getString(R.string.str189));
                alertDialog.setPositiveButton(R.string.str190, null);
                alertDialog.create().show();
            } else {
                // Opened only when at least one vehicle matched, after the shared list is fully
                // built.
                openActivity.open(ActivityLiveMap.class, true);
            }
        } catch(JSONException e) {
            e.printStackTrace();
            customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
        }
    }
}
