/*
 * Runs the vehicle, driver or alarm search with a fixed filter and, when the reply comes back,
 * turns it into model lists for the result screens. Each load method builds a filter object, and
 * postFilter wraps it with paging fields and sends it through ApiManager with this object as the
 * callback. fetchDataCallback then picks its branch by the request path it receives. The live flag
 * is the only state carried from request to reply, so a vehicle reply is routed by whichever
 * loadVehicle call set it last. Each branch assigns its static list only after every item has
 * parsed.
 */
package com.app.iTrackFMS.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmEvents;
import com.app.iTrackFMS.activity.alarm.ActivityAlarmFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverFilter;
import com.app.iTrackFMS.activity.driver.ActivityDriverList;
import com.app.iTrackFMS.activity.live.ActivityLiveMap;
import com.app.iTrackFMS.activity.live.ActivityLiveVehicleFilter;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicalList;
import com.app.iTrackFMS.activity.vehicle.ActivityVehicleFilter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.AlarmFilter;
import com.app.iTrackFMS.model.DriverFilter;
import com.app.iTrackFMS.model.VehicleFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For users whose login has minimizeApp set: runs the vehicle, live, driver and alarm searches
 * with no filter and opens their result screens straight away, skipping the filter screens.
 * Results go to the same static lists the filter screens fill.
 */
public class MinimizeApp implements ApiCallBack {

    Activity activity;
    OpenActivity openActivity;
    /**
     * Set by loadVehicle and read when the vehicle reply arrives; it picks both the static list
     * and the screen that get the result.
     */
    boolean live;

    public MinimizeApp(Activity activity) {
        this.activity = activity;
        openActivity = new OpenActivity(activity);
    }

    /**
     * live opens the live map, otherwise the vehicle list. The live map's trace asks for
     * ActivityLiveVehicleFilter.siteIdForTrace as it stands: the home screen's Monitor tile sets it
     * first, the drawer's Monitor item does not, so there the trace asks for the site last set.
     */
    public void loadVehicle(boolean live) {
        this.live = live;
        postFilter("api/v1/vehicle/filter", new JSONObject());
    }

    public void loadDrivers() {
        postFilter("api/v1/driver/filter", new JSONObject());
    }

    /**
     * The alarms of the last 24 hours, the alarm filter screen's default range.
     */
    public void loadAlarms() {
        try {
            // The filter's dates are in seconds: 24 * 60 * 60 is 86,400, so a now of 1,000,000
            // gives a startDate of 913,600.
            long now = System.currentTimeMillis() / 1000;
            JSONObject filter = new JSONObject();
            filter.put("startDate", now - 24 * 60 * 60);
            filter.put("endDate", now);
            postFilter("api/v1/alarm/filter", filter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void postFilter(String url, JSONObject filter) {
        try {
            // Every search sends the same paging fields, pageIndex 0 and pageSize 0; only the
            // filter object differs.
            JSONObject params = new JSONObject();
            params.put("pageIndex", 0);
            params.put("pageSize", 0);
            params.put("filter", filter);
            // fetchDataCallback tells replies apart by comparing its url argument with these same
            // path strings.
            new ApiManager(url, "post", params, this, activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as the matching filter screen does; a JSON null object gives "" or 0.
     */
    @Override
    public void fetchDataCallback(String status, String url, String response) {
        try {
            // The status argument is not checked; a body that is not JSON or has no result array
            // throws and ends up in the catch below.
            JSONArray result = new JSONObject(response).getJSONArray("result");
            // Compared case-insensitively against the paths postFilter was given.
            if (url.equalsIgnoreCase("api/v1/vehicle/filter")) {
                ArrayList<VehicleFilter> vehicles = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    // optJSONObject gives null for a missing or non-object member, which text and
                    // number then turn into "" or 0.
                    JSONObject position = item.optJSONObject("position"), event = item.optJSONObject("event"), device = item.optJSONObject("device");
                    // The top-level fields are read with getString, so one vehicle missing any of
                    // them aborts the whole list.
                    VehicleFilter vehicle = new VehicleFilter(item.getString("id"), item.getString("plateNo"), item.getString("date"), item.getString("speed"),
                            item.getString("status"), item.getString("heading"), number(position, "alt"), number(position, "lat"), number(position, "lon"),
                            text(event, "id"), text(event, "name"), text(event, "code"), text(item.optJSONObject("driver"), "name"),
                            text(device, "id"), text(device, "sim"), text(device, "imei"), text(device, "type"), text(device, "serial"), item.getString("mileage"));
                    // odometer is optional: optString gives "" when it is absent.
                    vehicle.odometer = item.optString("odometer");
                    vehicles.add(vehicle);
                }
                // Fills the list the live map or the vehicle list reads, as the live flag says.
                if (live)
                    ActivityLiveVehicleFilter.vehicleFiltersForLive = vehicles;
                else
                    ActivityVehicleFilter.vehicleFilters = vehicles;

                // An empty vehicle result shows a message dialog instead of a screen; the driver
                // and alarm branches open their screens even when empty.
                if (vehicles.isEmpty()) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(R.string.str191)
                            .setMessage(R.string.str189)
                            .setPositiveButton(R.string.str190, null)
                            .create().show();
                } else {
                    openActivity.open(live ? ActivityLiveMap.class : ActivityVehicalList.class, false);
                }
            } else if (url.equalsIgnoreCase("api/v1/driver/filter")) {
                ArrayList<DriverFilter> drivers = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    JSONObject event = item.optJSONObject("event"), vehicle = item.optJSONObject("vehicle"), position = item.optJSONObject("position"), device = item.optJSONObject("device");
                    drivers.add(new DriverFilter(item.getString("id"), item.getString("name"), item.getString("date"),
                            text(event, "id"), text(event, "name"), text(event, "code"), text(vehicle, "id"), text(vehicle, "name"),
                            number(position, "alt"), number(position, "lat"), number(position, "lon"),
                            text(device, "id"), text(device, "sim"), text(device, "imei"), text(device, "type"), text(device, "serial"),
                            item.getString("licenseStatus"), item.getString("residencyStatus"), item.getString("mileage")));
                }
                // The driver list opens even when no driver came back.
                ActivityDriverFilter.driverFilters = drivers;
                openActivity.open(ActivityDriverList.class, false);
            } else if (url.equalsIgnoreCase("api/v1/alarm/filter")) {
                ArrayList<AlarmFilter> alarms = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.getJSONObject(i);
                    JSONObject type = item.optJSONObject("type"), event = item.optJSONObject("event"), vehicle = item.optJSONObject("vehicle"), position = item.optJSONObject("position");
                    // Only the first argument is read.
                    JSONArray arguments = item.optJSONArray("arguments");
                    // optJSONObject(0) is null for an empty array or a non-object first entry, so
                    // the argument fields become "".
                    JSONObject argument = arguments == null ? null : arguments.optJSONObject(0);
                    // Speed is stored already formatted by DATA.getSpeed, e.g. "100" becomes 62.1
                    // plus the miles label when miles are chosen.
                    alarms.add(new AlarmFilter(item.getLong("id"), item.getString("reason"), item.getString("status"), item.getDouble("time"),
                            text(type, "key"), text(type, "value"), DATA.getSpeed(item.getString("speed"), activity),
                            text(event, "id"), text(event, "name"), text(event, "code"), item.getString("driver"), text(vehicle, "id"), text(vehicle, "name"),
                            number(position, "alt"), number(position, "lat"), number(position, "lon"), item.getString("deviceTime"),
                            text(argument, "name"), text(argument, "type"), text(argument, "value")));
                }
                ActivityAlarmFilter.alarmFilters = alarms;
                openActivity.open(ActivityAlarmEvents.class, false);
            }
        } catch (JSONException e) {
            // A failure before the assignment leaves the static list as it was and opens no
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Only a missing object gives ""; an object that lacks the key still throws.
     */
    private String text(JSONObject object, String key) throws JSONException {
        return object == null ? "" : object.getString(key);
    }

    /**
     * Only a missing object gives 0; an object without the key, or with a non-number there, still
     * throws.
     */
    private double number(JSONObject object, String key) throws JSONException {
        return object == null ? 0 : object.getDouble(key);
    }
}
