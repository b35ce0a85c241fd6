/*
 * Lets the user narrow the vehicle list by site, category, vehicle, vehicle status, load status
 * and geofence, then posts those choices to the vehicle filter endpoint and opens the live map
 * with the result. Every spinner reports to one onItemSelected, which turns each position into a
 * nullable id field and cascades the site into the category list and the category into the vehicle
 * list, all built from lists cached in shared preferences. Button presses store the spinner
 * positions in RememberFilter and call vehicleFilter, whose reply returns through
 * fetchDataCallback. That callback parses each vehicle into the static vehicleFiltersForLive list
 * and then either shows an empty-result dialog or opens ActivityLiveMap. onResume restores the
 * saved site position, which restarts the cascade.
 */
package com.app.iTrackFMS.activity.live;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.RememberFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener and API callback, so all seven spinners share one
 * onItemSelected and the filter request reports back to fetchDataCallback.
 */
public class ActivityLiveVehicleFilter extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {

    Spinner spSites, spCategory, spVehical, spVehicalStatus,
            spLoadStatus, spSpeedValue, spGeofence;
    AutoCompleteTextView actvSearch;
    RadioGroup rgMonitor;
    Button btnLoadVehical, btnLoadVehicalLocation, btnLoadVehicalTrace;


    /**
     * Each filter id stays null while its spinner sits on position 0, and a null value is left out
     * of the request body by JSONObject.put.
     */
    String siteId = null, categoryId = null, geofenceId = null;
    String status = null, loadStatus = null, speedStatus = null, vehicleId = null;

    /**
     * Set by vehicleFilter to the chosen site id, or to the user's company_id when no site is
     * picked; being public and static, it outlives this activity.
     */
    public static String siteIdForTrace;
    ApiCallBack apiCallBack;

    /**
     * Replaced by each filter response with the parsed vehicles; being static, it stays readable
     * after this activity opens the live map.
     */
    public static ArrayList<VehicleFilter> vehicleFiltersForLive;
    ArrayList<Site> sites;
    ArrayList<Category> categories;
    /**
     * Entries shown in spCategory: element 0 of the cached list first, then the entries whose
     * siteId matches selectedSiteId; spinner positions index this list, not categories.
     */
    ArrayList<Category> categoriesFiltered;
    ArrayList<VehicalBean> vehicalBeens;
    /**
     * Entries shown in spVehical; spinner positions index this list, which is rebuilt on every
     * category selection.
     */
    ArrayList<VehicalBean> vehicalBeensFiltered;
    ArrayList<KeyValue> loadStatusList;
    ArrayList<KeyValue> vehicleStatusList;
    ArrayList<Geofence> geofences;
    /**
     * Numeric form of the selected site, with 0 meaning no site; it also decides whether the
     * vehicle list gets its leading entry.
     */
    long selectedSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_live_vehicle_filter, mainContent);

        // Passed to ApiManager so the filter response returns to fetchDataCallback on this
        // activity.
        apiCallBack = this;

        btnLoadVehical = findViewById(R.id.btnLoadVehical);
        btnLoadVehicalLocation = findViewById(R.id.btnLoadVehicalLocation);
        spSites = findViewById(R.id.spSites);
        spCategory = findViewById(R.id.spCategory);
        spVehical = findViewById(R.id.spVehical);
        spVehicalStatus = findViewById(R.id.spVehicalStatus);
        spGeofence = findViewById(R.id.spGeofence);
        spSpeedValue = findViewById(R.id.spSpeedValue);
        spLoadStatus = findViewById(R.id.spLoadStatus);
        actvSearch = findViewById(R.id.actvSearch);
        rgMonitor = findViewById(R.id.rgMonitor);

        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spVehicalStatus.setOnItemSelectedListener(this);
        spGeofence.setOnItemSelectedListener(this);
        spSpeedValue.setOnItemSelectedListener(this);
        spLoadStatus.setOnItemSelectedListener(this);

        View contentLay = findViewById(R.id.contLayToHide);
        contentLay.setVisibility(View.GONE);

        btnLoadVehical.setText(getResources().getString(R.string.str60));
        btnLoadVehical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are saved before the request, so onResume can restore the site after
                // returning from the map and let the cascade restore category and vehicle.
                saveFilters();
                vehicleFilter();
            }
        });

        btnLoadVehicalLocation.setText(getResources().getString(R.string.str59));
        btnLoadVehicalLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnLoadVehicalTrace = findViewById(R.id.btnLoadVehicalTrace);
        btnLoadVehicalTrace.setVisibility(View.GONE);
        btnLoadVehicalTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("--** activity: " + activity.getClass().getSimpleName());
                // Tracing all vehicles needs a concrete site; with no site chosen only a toast is
                // shown.
                if (siteId == null) {
                    customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
                    return;
                }
                saveFilters();

                // The site reaches ActivityTraceMap through its static field, while the intent
                // carries isForAllVehicleTrace set to true.
                ActivityTraceMap.selectedSiteID = siteId;
                Intent intent = new Intent(activity, ActivityTraceMap.class);
                intent.putExtra("isForAllVehicleTrace", true);
                startActivity(intent);
            }
        });


        sites = sharedPrefsHelper.getAllSites();
        ArrayAdapter<Site> siteAdapter = new ArrayAdapter<Site>(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(siteAdapter);


        categories = sharedPrefsHelper.getAllCategory();


        vehicalBeens = sharedPrefsHelper.getAllVehical();
        ArrayAdapter<VehicalBean> vehicalSearchAdapter = new ArrayAdapter<VehicalBean>(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeens);
        // The cached vehicle list backs the search box, so a pick there can name any vehicle
        // regardless of the site and category spinners.
        actvSearch.setThreshold(1);//will start working from first character
        actvSearch.setAdapter(vehicalSearchAdapter);
        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a search result moves the site spinner back to "all". When the spinner
                // was elsewhere, this empties the category list through onItemSelected, which
                // runs only later, so the site and category are cleared here for this request.
                spSites.setSelection(0);
                siteId = null;
                categoryId = null;

                VehicalBean vb = (VehicalBean) parent.getItemAtPosition(position);
                vehicleId = vb.id;
                vehicleFilter();
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box drops the vehicle picked from it; this also runs when a
                // site is chosen, because onItemSelected calls actvSearch.setText("").
                if (s.toString().isEmpty()) {
                    vehicleId = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        geofences = sharedPrefsHelper.getAllGeofence();
        ArrayAdapter<Geofence> geofenceArrayAdapter = null;
        geofenceArrayAdapter = new ArrayAdapter<Geofence>(activity, R.layout.my_spinner_item, geofences);
        spGeofence.setAdapter(geofenceArrayAdapter);

        loadStatusList = sharedPrefsHelper.getLoadStatus();
        ArrayAdapter<KeyValue> loadStatusAdapter = new ArrayAdapter<KeyValue>(activity, R.layout.my_spinner_item, loadStatusList);
        spLoadStatus.setAdapter(loadStatusAdapter);

        String speedValues[] = new String[1];
        speedValues[0] = "Speed Value";
        ArrayAdapter<String> speedValueAdapter = new ArrayAdapter<String>(activity, R.layout.my_spinner_item, speedValues);
        spSpeedValue.setAdapter(speedValueAdapter);

        vehicleStatusList = sharedPrefsHelper.getVehicleStatus();
        ArrayAdapter<KeyValue> vehicleStatusadapter = new ArrayAdapter<KeyValue>(activity, R.layout.my_spinner_item, vehicleStatusList);
        spVehicalStatus.setAdapter(vehicleStatusadapter);


        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved site position each time the screen comes back to the foreground.
        setFilters();
    }

    /**
     * Only the site, category and vehicle positions are saved here; the status, load status,
     * geofence and monitor choices are not.
     */
    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();

        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();

        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
    }

    public void setFilters() {
        // When this changes the site selection, onItemSelected rebuilds the category list and
        // reapplies spCategoryPos, which in turn rebuilds the vehicle list and reapplies
        // spVehicalPos.
        spSites.setSelection(RememberFilter.spSitePos);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches by the id of the spinner that changed, so each case reads its own list at the
        // given position.
        switch (parent.getId()) {
            case R.id.spSites:
                // Position 0 means no site filter: the category list is cut to its first element
                // and disabled, so a category can only be chosen under a concrete site.
                if (position == 0) {
                    siteId = null;
                    selectedSiteId = 0;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter<Category> categoryArrayAdpater = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(categoryArrayAdpater);
                    }
                    spCategory.setEnabled(false);
                } else {
                    // Choosing a site empties the search text, which through the TextWatcher also
                    // clears any vehicleId set from a search pick.
                    actvSearch.setText("");
                    selectedSiteId = sites.get(position).id;
                    // siteId is the string form sent in the request; selectedSiteId keeps the long
                    // form for the comparisons below.
                    siteId = "" + sites.get(position).id;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        // The loop runs over every cached category, including index 0. For
                        // example, categories [c0, a of site 5, b of site 7, d of site 5] with
                        // site 5 chosen give [c0, a, d].
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).siteId == selectedSiteId)
                                categoriesFiltered.add(categories.get(i));
                        }
                        ArrayAdapter<Category> categoryArrayAdpater = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(categoryArrayAdpater);
                        spCategory.setEnabled(true);
                        // A remembered category position is reapplied only when it is non-zero and
                        // fits the new list; a saved 3 against a list of size 3 is dropped, and a
                        // tooltip points at the category spinner instead.
                        if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size())
                            spCategory.setSelection(RememberFilter.spCategoryPos);
                        else
                            DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);
                    }

                }
                break;
            case R.id.spCategory:
                if (position == 0) {
                    categoryId = null;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        // With no site chosen, selectedSiteId is 0, so the leading entry is
                        // skipped and only vehicles whose site_id is 0 pass the loop below.
                        if (selectedSiteId != 0)
                            vehicalBeensFiltered.add(vehicalBeens.get(0));
                        for (int i = 0; i < vehicalBeens.size(); i++) {
                            if (vehicalBeens.get(i).site_id == selectedSiteId)
                                vehicalBeensFiltered.add(vehicalBeens.get(i));
                        }
                        ArrayAdapter<VehicalBean> vehicalBeanArrayAdpater = new ArrayAdapter<VehicalBean>(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(vehicalBeanArrayAdpater);
                    }
                } else {
                    // The id is read from categoriesFiltered because the spinner position refers
                    // to the filtered list; position 2 in [c0, a, d] is d, not the third cached
                    // category.
                    categoryId = "" + categoriesFiltered.get(position).id;
                    long selectedCategoryId = categoriesFiltered.get(position).id;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        // The leading vehicalBeens.get(0) keeps position 0 as the choice that sets
                        // vehicleId to null.
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        for (int i = 0; i < vehicalBeens.size(); i++) {
                            // A vehicle must match both the selected site and the selected
                            // category to be listed.
                            if (vehicalBeens.get(i).site_id == selectedSiteId && vehicalBeens.get(i).category_id == selectedCategoryId)
                                vehicalBeensFiltered.add(vehicalBeens.get(i));
                        }
                        ArrayAdapter<VehicalBean> vehicalBeanArrayAdpater = new ArrayAdapter<VehicalBean>(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(vehicalBeanArrayAdpater);
                        // Same restore rule as for categories: a non-zero saved position is
                        // applied only when it is smaller than the new list size.
                        if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size())
                            spVehical.setSelection(RememberFilter.spVehicalPos);
                    }
                }
                break;
            case R.id.spVehical:
                if (position == 0) {
                    vehicleId = null;
                } else {
                    // As with categories, the position indexes the filtered list, so the id
                    // belongs to the vehicle shown in the spinner.
                    vehicleId = vehicalBeensFiltered.get(position).id;
                }
                break;
            case R.id.spLoadStatus:
                // Position 0 clears the load status filter; any other position sends that entry's
                // key.
                if (position == 0)
                    loadStatus = null;
                else
                    loadStatus = loadStatusList.get(position).key;
                break;
            case R.id.spVehicalStatus:
                if (position == 0)
                    status = null;
                else
                    status = vehicleStatusList.get(position).key;
                break;
            case R.id.spGeofence:
                // A geofence filter and a single-vehicle filter are kept apart: choosing a
                // geofence moves spVehical to position 0, which clears vehicleId through its own
                // callback, and locks it until the geofence goes back to position 0.
                if (position == 0) {
                    geofenceId = null;
                    spVehical.setEnabled(true);
                } else {
                    geofenceId = geofences.get(position).id + "";
                    spVehical.setSelection(0);
                    spVehical.setEnabled(false);
                    DATA.showToolTip(activity, getResources().getString(R.string.str29), spVehical);
                }
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    public void vehicleFilter() {
        // If neither radio button is checked, ActivityLiveMap.isLiveMonitoring keeps the value it
        // already had.
        int id = rgMonitor.getCheckedRadioButtonId();
        if (id == R.id.rbLiveMonitor)
            ActivityLiveMap.isLiveMonitoring = true;
        else if (id == R.id.rbLastLocation)
            ActivityLiveMap.isLiveMonitoring = false;

        // Without a site, the user's company_id stands in, so siteIdForTrace always holds an id
        // after this method.
        if (siteId != null)
            siteIdForTrace = siteId;
        else
            siteIdForTrace = sharedPrefsHelper.getUser().company_id;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 0);

            JSONObject filterObj = new JSONObject();
            // JSONObject.put with a null value removes the key, so every unset filter, as well as
            // minSpeed and maxSpeed, is omitted from the body rather than sent as JSON null.
            filterObj.put("siteId", siteId);
            filterObj.put("categoryId", categoryId);
            filterObj.put("geofenceId", geofenceId);
            filterObj.put("status", status);
            filterObj.put("loadStatus", loadStatus);
            filterObj.put("speedStatus", speedStatus);
            filterObj.put("minSpeed", null);
            filterObj.put("maxSpeed", null);
            filterObj.put("vehicleId", vehicleId);
            jsonObject.put("filter", filterObj);
            // The request runs through ApiManager with this activity as its callback, so the
            // result arrives in fetchDataCallback.
            new ApiManager("api/v1/vehicle/filter", "post", jsonObject, apiCallBack, activity).loadURL();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * tag and apiName are not checked; any reply that reaches this screen is parsed as a vehicle
     * filter result.
     */
    @Override
    public void fetchDataCallback(String tag, String apiName, String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);

            // The static list is replaced before parsing, so a JSONException partway through
            // leaves it holding only the vehicles read before the failure.
            vehicleFiltersForLive = new ArrayList<>();

            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString throws JSONException for a missing key, so id, plateNo, date, speed,
                // status, heading and mileage must be present in every element; a missing one ends
                // the parse and shows the toast below.
                String id = jsonArray.getJSONObject(i).getString("id");
                String plateNo = jsonArray.getJSONObject(i).getString("plateNo");
                String date = jsonArray.getJSONObject(i).getString("date");
                String speed = jsonArray.getJSONObject(i).getString("speed");
                String status = jsonArray.getJSONObject(i).getString("status");
                String heading = jsonArray.getJSONObject(i).getString("heading");
                double positionAltitude = 0;
                double positionlatitude = 0.0;
                double positionlongitude = 0.0;

                // get throws for a missing key, while a JSON null comes back as JSONObject.NULL,
                // whose equals(null) is true; a null position therefore leaves all three
                // coordinates at 0.
                if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                    // positionAltitude is filled from the "alt" field.
                    positionAltitude = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    positionlatitude = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    positionlongitude = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                }
                // Event, driver and device are optional objects; when one of them is JSON null,
                // its fields stay as empty strings.
                String eventId = "", eventName = "", eventCode = "",
                        driverName = "",
                        deviceId = "", deviceSim = "", deviceImei = "", deviceType = "", deviceSerial = "",
                        mileage = "";
                if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                    eventId = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                    eventName = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                    eventCode = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                }
                if (!jsonArray.getJSONObject(i).get("driver").equals(null)) {
                    driverName = jsonArray.getJSONObject(i).getJSONObject("driver").getString("name");
                }

                if (!jsonArray.getJSONObject(i).get("device").equals(null)) {
                    deviceId = jsonArray.getJSONObject(i).getJSONObject("device").getString("id");
                    deviceSim = jsonArray.getJSONObject(i).getJSONObject("device").getString("sim");
                    deviceImei = jsonArray.getJSONObject(i).getJSONObject("device").getString("imei");
                    deviceType = jsonArray.getJSONObject(i).getJSONObject("device").getString("type");
                    deviceSerial = jsonArray.getJSONObject(i).getJSONObject("device").getString("serial");
                }
                mileage = jsonArray.getJSONObject(i).getString("mileage");

                VehicleFilter vehicleFilter = new VehicleFilter(id, plateNo, date, speed, status, heading, positionAltitude, positionlatitude, positionlongitude, eventId, eventName, eventCode, driverName, deviceId, deviceSim, deviceImei, deviceType, deviceSerial, mileage);
                vehicleFiltersForLive.add(vehicleFilter);
            }
            System.out.println("-- list size: " + vehicleFiltersForLive.size());

            // An empty result keeps the user on the filter screen with a dialog; one or more
            // vehicles opens the live map.
            if (vehicleFiltersForLive.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.str191));
                builder.setMessage(getResources().getString(R.string.str189));
                builder.setPositiveButton(R.string.str190, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                openActivity.open(ActivityLiveMap.class, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported only as a toast; no dialog is shown and no screen is
            // opened.
            customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
        }
    }
}
