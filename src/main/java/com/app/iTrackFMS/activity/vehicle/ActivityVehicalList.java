/*
 * Lists vehicles, narrows the list as the user types in the search box, and sends lock, unlock and
 * public-location-share requests for one vehicle. The rows come from the static
 * ActivityVehicleFilter.vehicleFilters, and an optional static bean pre-fills the search box.
 * Requests go out through ApiManager with this activity as the callback. fetchDataCallback then
 * picks what to do from the request path it gets back.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.VehicalsAdapter;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.util.DATA;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVehicalList extends ActivityBaseDrawer {

    EditText etSearch;
    ListView lvVehicals;
    public VehicalsAdapter vehicalsAdapter;
    /**
     * When set, its plate number is typed into the search box on open, so the list starts already
     * filtered to it. Nothing here clears it, so it still applies the next time the screen opens.
     */
    public static VehicalBean vehicalBeanSelectedFromAutocomplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_vehical_list, mainContent);
        lvVehicals = (ListView) findViewById(R.id.lvVehicals);
        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (vehicalsAdapter != null) {
                        // Each change re-filters with the whole current text, not just the changed
                        // characters. The null check covers text changes made before the adapter
                        // exists, since the listener is attached before the adapter is created.
                        vehicalsAdapter.filter(charSequence.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        vehicalsAdapter = new VehicalsAdapter(appCompatActivity, ActivityVehicleFilter.vehicleFilters);
        lvVehicals.setAdapter(vehicalsAdapter);
        if (vehicalBeanSelectedFromAutocomplete != null) {
            // The adapter is attached first because this setText fires onTextChanged, which
            // filters the list right away.
            etSearch.setText(vehicalBeanSelectedFromAutocomplete.plateNo);
        }
        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));
    }

    /**
     * Locks (immobilizes) or unlocks (mobilizes) the vehicle. vehicleId must parse as a long;
     * otherwise the exception is caught and no request is sent.
     */
    public void immobilizeVehicle(String vehicleId, boolean isLock) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vehicleId", Long.parseLong(vehicleId));
            ApiManager apiManager = new ApiManager(isLock ? ApiManager.IMMOBILIZE_VEHICLE : ApiManager.MOBILIZE_VEHICLE, "post", jsonObject, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for a public live-location link for the vehicle, sending a durationMinutes
     * of 10. The link is shared later in fetchDataCallback. If vehicleId does not parse as a long,
     * the exception is caught and no request is sent.
     */
    public void publicLiveLocation(String vehicleId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("vehicleId", Long.parseLong(vehicleId));
            jsonObject.put("durationMinutes", 10);
            ApiManager apiManager = new ApiManager("api/v1/vehicle/public-live-location", "post", jsonObject, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Responses are told apart only by the URL string passed back. A path that matches neither
     * branch is ignored.
     */
    @Override
    public void fetchDataCallback(String TAG, String URL, String result) {
        if (URL.equalsIgnoreCase("/api/v1/command/immobilize-vehicle")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (URL.equalsIgnoreCase("api/v1/vehicle/public-live-location")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only a status of success shares the link found in result. Any other status does
                // nothing. A missing status or result key throws, lands in the catch and shows the
                // toast.
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    DATA.sharePublicLink(jsonObject.getString("result"), activity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        }
    }
}
