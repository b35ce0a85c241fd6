/*
 * Fetches the latest state of one vehicle and shows it. getVehicleLatestState posts a request
 * through ApiManager with this object as the callback, and fetchDataCallback parses the reply.
 * Each entry in the reply's result array becomes a VehicleFilter. An entry with a position opens a
 * map dialog labelled with the plate number, event name, time and speed, while an entry without
 * one gets an alert naming the plate. A JSON error in the reply shows a toast instead.
 */
package com.app.iTrackFMS.util;

import android.app.AlertDialog;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.VehicleFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestState implements ApiCallBack {
    /**
     * Context for the request and for every dialog and toast the reply produces.
     */
    AppCompatActivity appCompatActivity;

    public GetLatestState(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
    }

    /**
     * Requests the latest state of the given vehicle; the result is shown
     * as a map dialog, or as an alert when the vehicle has no position.
     */

    public void getVehicleLatestState(String vehicleId) {
        try {

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(vehicleId);
            // The request body is {"vehicles": [vehicleId]}, a one-element array.
            jsonObject.put("vehicles", jsonArray);
            new ApiManager("api/v1/vehicle/latest-state", "post", jsonObject, this, appCompatActivity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String status, String apiName, String result) {
        // The endpoint name is the only thing that identifies this reply; the status argument is
        // not checked.
        if (apiName.equalsIgnoreCase("api/v1/vehicle/latest-state")) {
                try {


                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                    // An empty result array shows nothing, and several entries each open their own
                    // dialog.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // These keys are required: a missing one throws JSONException, which stops
                        // the loop and shows the error toast.
                        String id = jsonArray.getJSONObject(i).getString("id");
                        String plateNo = jsonArray.getJSONObject(i).getString("plateNo");
                        double date = jsonArray.getJSONObject(i).getDouble("date");
                        String speed = jsonArray.getJSONObject(i).getString("speed");
                        String vehicleStatus = jsonArray.getJSONObject(i).getString("status");
                        String heading = jsonArray.getJSONObject(i).getString("heading");


                        double alt = 0;
                        double lat = 0;
                        double lon = 0;
                        String eventId, eventName, eventCode;
                        eventId = eventName = eventCode = "";

                        // org.json stores a JSON null as JSONObject.NULL, whose equals(null)
                        // returns true, so this tests for an explicit null position. The
                        // coordinates otherwise stay 0, but that case takes the alert branch below
                        // and never reaches the map.
                        if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                            alt = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                            lat = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                            lon = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                        }

                        if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                            eventId = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                            eventName = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                            eventCode = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                        }


                        // The date is in seconds and is scaled to milliseconds, so 90.5 becomes
                        // 90500; the cast drops any remaining fraction, and the result is
                        // formatted with the app's date-time pattern.
                        String formatedDate = new SimpleDateFormat(DATA.getDateTimeFmt()).format(new Date((long) (date * 1000)));
                        // Only id through event code carry data; the trailing fields are empty
                        // strings.
                        VehicleFilter vehicleFilter = new VehicleFilter(id, plateNo, formatedDate, speed, vehicleStatus, heading, alt, lat, lon, eventId,
                                eventName, eventCode, "", "", "", "", "", "", "");
                        if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                            System.out.println("Position is not null for vehicle : " + plateNo);
                            new MapDialog(appCompatActivity).showMapDialog(vehicleFilter.position_latitude, vehicleFilter.position_longitude, vehicleFilter.plateNo, vehicleFilter.event_name + "-" + formatedDate + "-" + speed);
                        } else {
                            System.out.println("Position is NULL NULL NULL for vehicle : " + plateNo);
                            new AlertDialog.Builder(appCompatActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                                    .setTitle(appCompatActivity.getResources().getString(R.string.str191))
                                    .setMessage(appCompatActivity.getResources().getString(R.string.str256) + " " + plateNo)
                                    .setPositiveButton(R.string.str190, null).create().show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached on any parse failure, including a missing key, and no further
                    // entries are processed.
                    new CustomToast(appCompatActivity).showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
                }
        }

    }
}
