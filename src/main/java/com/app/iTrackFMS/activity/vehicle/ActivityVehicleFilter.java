/*
 * Lets the user build a vehicle filter and post it to the vehicle filter endpoint, then shows the
 * matching vehicles. The filter comes from cascading spinners (site, then category, then vehicle),
 * geofence, load and vehicle status spinners, a two-thumb speed slider, or a vehicle picked in the
 * autocomplete search. The response is parsed into the static vehicleFilters list, and
 * responseMode, which must be set before vehicleFilter() is called, decides whether
 * ActivityVehicalList or ActivityMap is opened. Spinner positions are copied into RememberFilter
 * before each load and the site position is reapplied in onResume; the site choice then drives
 * onItemSelected, which reapplies the remembered category and vehicle positions when they still
 * fit. The immobilize button sends a command for the first vehicle in vehicleFilters, and
 * fetchDataCallback updates the stored immobilized set from the reply.
 */
package com.app.iTrackFMS.activity.vehicle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.vehicle.sensors.ActivityTraceMap;
import com.app.iTrackFMS.activity.vehicle.sensors.ImmobilizeVehicle;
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
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVehicleFilter extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {

    /**
     * In every spinner handled by onItemSelected, position 0 means no choice and sets the matching
     * filter value to null.
     */
    Spinner spSites, spCategory, spVehical, spVehicalStatus, spGeofence, spLoadStatus, spSpeedValue;
    AutoCompleteTextView actvSearch;
    Button btnLoadVehical, btnLoadVehicalLocation, btnLoadVehicalTrace, btnImmobilizeVehical;
    ArrayList<Site> sites;
    ArrayList<Category> categories;
    /**
     * Rebuilt on each site choice. It starts with the first entry of categories, so spinner
     * positions index straight into it and position 0 stays the placeholder.
     */
    ArrayList<Category> categoriesFiltered;
    ArrayList<VehicalBean> vehicalBeens;
    /**
     * Rebuilt on each category choice. It starts with the first entry of vehicalBeens, so a
     * spinner position is also an index into this list.
     */
    ArrayList<VehicalBean> vehicalBeensFiltered;
    ArrayList<KeyValue> vehicleStatusList;
    ArrayList<Geofence> geofences;
    ArrayList<KeyValue> loadStatusList;
    /**
     * Result of the last filter response, replaced as a whole each time one is parsed. Being
     * public static, it outlives this activity instance and other classes can read it.
     */
    public static ArrayList<VehicleFilter> vehicleFilters;

    /**
     * Read when the filter response arrives. 0 opens the vehicle list with every row; 1 keeps only
     * rows with a position and opens the map.
     */
    int responseMode = 0;
    /**
     * Filter values sent in the request. A null value leaves its key out of the JSON, because
     * JSONObject.put with a null value removes the key.
     */
    String siteId = null, categoryId = null, geofenceId = null, status = null, loadStatus = null, speedStatus = null,
            vehicleId = null, minSpeed = null, maxSpeed = null;
    /**
     * Set to this in onCreate and passed to ApiManager as the receiver of the filter response.
     */
    ApiCallBack apiCallBack;
    RangeSlider rsSpeedValue;
    /**
     * Set only when a real site is chosen. The category branch of onItemSelected matches vehicles'
     * site_id against it.
     */
    long selectedSiteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Puts this screen's layout inside mainContent, the content area taken from the drawer
        // base class.
        getLayoutInflater().inflate(R.layout.activity_vehicle_filter, mainContent);
        apiCallBack = this;
        btnLoadVehical = findViewById(R.id.btnLoadVehical);
        btnLoadVehicalLocation = findViewById(R.id.btnLoadVehicalLocation);
        btnLoadVehicalTrace = findViewById(R.id.btnLoadVehicalTrace);
        btnImmobilizeVehical = findViewById(R.id.btnImmobilizeVehical);
        spSites = findViewById(R.id.spSites);
        spCategory = findViewById(R.id.spCategory);
        spVehical = findViewById(R.id.spVehical);
        spVehicalStatus = findViewById(R.id.spVehicalStatus);
        spGeofence = findViewById(R.id.spGeofence);
        spSpeedValue = findViewById(R.id.spSpeedValue);
        spLoadStatus = findViewById(R.id.spLoadStatus);
        actvSearch = findViewById(R.id.actvSearch);
        rsSpeedValue = findViewById(R.id.rsSpeedValue);

        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spVehicalStatus.setOnItemSelectedListener(this);
        spGeofence.setOnItemSelectedListener(this);
        spSpeedValue.setOnItemSelectedListener(this);
        spLoadStatus.setOnItemSelectedListener(this);

        // List mode. It clears the vehicle chosen in the search, so the list is built from the
        // spinner filters alone.
        btnLoadVehical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("--** activity: " + activity.getClass().getSimpleName());
                saveFilters(); //save previous filters
                ActivityVehicalList.vehicalBeanSelectedFromAutocomplete = null;
                responseMode = 0;
                vehicleFilter();
            }
        });

        // Map mode. Unlike the list button, it leaves any vehicle chosen in the search set.
        btnLoadVehicalLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("--** activity: " + activity.getClass().getSimpleName());
                saveFilters(); //save previous filters
                responseMode = 1;
                vehicleFilter();
            }
        });

        // The trace button is hidden but keeps its handler. A site must be chosen before the trace
        // screen opens.
        btnLoadVehicalTrace.setVisibility(View.GONE);
        btnLoadVehicalTrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("--** activity: " + activity.getClass().getSimpleName());
                if (siteId == null) {
                    customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
                    return;
                }
                saveFilters(); //save previous filters
                // The site id goes to the trace screen through a static field, and the extra asks
                // it to trace all vehicles.
                ActivityTraceMap.selectedSiteID = siteId;
                Intent intent = new Intent(activity, ActivityTraceMap.class);
                intent.putExtra("isForAllVehicleTrace", true);
                startActivity(intent);
            }
        });

        // Its first row serves as the no-site entry, since onItemSelected treats position 0 as no
        // site.
        sites = sharedPrefsHelper.getAllSites();
        ArrayAdapter aaSites = new ArrayAdapter(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(aaSites);

        categories = sharedPrefsHelper.getAllCategory();
        vehicalBeens = sharedPrefsHelper.getAllVehical();
        ArrayAdapter vehicalAdapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeens);
        // Suggestions appear from the first typed character.
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(vehicalAdapter);
        // A picked suggestion resets the site spinner to its first row and clears site and
        // category, so only vehicleId filters the request. It then loads at once in list mode.
        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                spSites.setSelection(0);
                siteId = null;
                categoryId = null;
                vehicleId = null;
                ActivityVehicalList.vehicalBeanSelectedFromAutocomplete = (VehicalBean) adapterView.getItemAtPosition(i);
                responseMode = 0;
                vehicleId = ActivityVehicalList.vehicalBeanSelectedFromAutocomplete.id;
                vehicleFilter();
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the search box drops the searched vehicle together with siteId and
                // vehicleId.
                if (charSequence.toString().isEmpty()) {
                    siteId = null;
                    vehicleId = null;
                    ActivityVehicalList.vehicalBeanSelectedFromAutocomplete = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        geofences = sharedPrefsHelper.getAllGeofence();
        ArrayAdapter aaGeofence = new ArrayAdapter(activity, R.layout.my_spinner_item, geofences);
        spGeofence.setAdapter(aaGeofence);

        loadStatusList = sharedPrefsHelper.getLoadStatus();
        ArrayAdapter aaLoadStatus = new ArrayAdapter(activity, R.layout.my_spinner_item, loadStatusList);
        spLoadStatus.setAdapter(aaLoadStatus);

        // A single fixed entry, and onItemSelected has no case for this spinner. The speed range
        // sent comes from rsSpeedValue.
        String[] speedVals = {"Speed Value"};
        ArrayAdapter aaSpeedVals = new ArrayAdapter(activity, R.layout.my_spinner_item, speedVals);
        spSpeedValue.setAdapter(aaSpeedVals);

        vehicleStatusList = sharedPrefsHelper.getVehicleStatus();
        ArrayAdapter aaVehicleStatus = new ArrayAdapter(activity, R.layout.my_spinner_item, vehicleStatusList);
        spVehicalStatus.setAdapter(aaVehicleStatus);

        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);
        // Back arrow and side-menu icon; the menu opens the drawer from the base class.
        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));

        // The existing comment covers the toggle. The reply is handled in the command branch of
        // fetchDataCallback.
        btnImmobilizeVehical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Always for the first vehicle of the last filter result; with none loaded
                // there is nothing to send. The immobilized vehicles are the set that the
                // list's rows use: a vehicle in it gets mobilize, any other immobilize.
                if (vehicleFilters == null || vehicleFilters.isEmpty()) return;
                // The id is looked up in the stored set of immobilized vehicles; the command
                // branch of fetchDataCallback adds it after a successful immobilize and removes it
                // after a successful mobilize.
                if (!sharedPrefsHelper.getImmobilizedVehicles().contains(vehicleFilters.get(0).id))
                    immobilizeVehicle(vehicleFilters.get(0).id, true);
                else
                    mobilizeVehicle(vehicleFilters.get(0).id, true);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so the last loaded filter is shown again.
        setFilters();
    }

    /**
     * Copies the three spinner positions into static RememberFilter fields. It is called before
     * the list, map and trace screens open, so the positions survive leaving this screen.
     */
    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
    }

    /**
     * Only the site position is reapplied here. The category and vehicle positions are reapplied
     * by onItemSelected as the site and category lists are rebuilt.
     */
    public void setFilters() {
        spSites.setSelection(RememberFilter.spSitePos);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Every spinner uses this activity as its listener, so the spinner's view id picks the
        // branch.
        switch (parent.getId()) {
            case R.id.spSites:
                // No site: the category list is cut down to its placeholder and disabled, so no
                // category can be chosen without a site.
                if (pos == 0) {
                    siteId = null;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter aaCategory = new ArrayAdapter(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(aaCategory);
                    }
                    spCategory.setEnabled(false);
                } else {
                    // The order matters: clearing the search text runs the TextWatcher, which sets
                    // siteId and vehicleId to null. siteId is assigned after that, so it keeps the
                    // chosen value.
                    actvSearch.setText("");
                    selectedSiteId = sites.get(pos).id;
                    siteId = "" + sites.get(pos).id;
                    //Filtering categories as per selected site
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        // All categories, index 0 included, are scanned. For example, with site id
                        // 7, each category whose siteId is 7 is added after the placeholder.
                        for (int i = 0; i < categories.size(); i++)
                            if (categories.get(i).siteId == selectedSiteId)
                                categoriesFiltered.add(categories.get(i));
                        ArrayAdapter aaCategory = new ArrayAdapter(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(aaCategory);
                        spCategory.setEnabled(true);
                        // The remembered category is reapplied only if it is not 0 and fits the
                        // new list. For example, a remembered 3 with a filtered size of 3 is out
                        // of range, so a tooltip on the category spinner is shown instead.
                        if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size())
                            spCategory.setSelection(RememberFilter.spCategoryPos);
                        else
                            DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);
                    }
                }
                break;
            case R.id.spCategory:
                // No category: the vehicle list is cut down to its placeholder and disabled.
                if (pos == 0) {
                    categoryId = null;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        ArrayAdapter aaVehical = new ArrayAdapter(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(aaVehical);
                    }
                    spVehical.setEnabled(false);
                } else {
                    // The spinner position indexes categoriesFiltered because the adapter was
                    // built from that list.
                    categoryId = "" + categoriesFiltered.get(pos).id;
                    long selectedCatId = categoriesFiltered.get(pos).id;
                    //Filtering vehicles as per selected site and category
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        // A vehicle must match both the chosen site and the chosen category to be
                        // listed.
                        for (int i = 0; i < vehicalBeens.size(); i++)
                            if (vehicalBeens.get(i).site_id == selectedSiteId && vehicalBeens.get(i).category_id == (selectedCatId))
                                vehicalBeensFiltered.add(vehicalBeens.get(i));
                        ArrayAdapter aaVehical = new ArrayAdapter(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(aaVehical);
                        spVehical.setEnabled(true);
                        System.out.println("-- setsel: " + RememberFilter.spVehicalPos + " list size: " + vehicalBeensFiltered.size());
                        // Reapplies the remembered vehicle position under the same rule as the
                        // category: not 0 and within the filtered list.
                        if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size())
                            spVehical.setSelection(RememberFilter.spVehicalPos);
                    }
                }
                break;
            case R.id.spVehical:
                // The vehicle id is read from the filtered list that backs the spinner.
                if (pos == 0)
                    vehicleId = null;
                else
                    vehicleId = vehicalBeensFiltered.get(pos).id;
                break;
            case R.id.spGeofence:
                // A chosen geofence resets the vehicle spinner to its placeholder and disables it,
                // which clears vehicleId through the vehicle branch. Choosing no geofence enables
                // the spinner again.
                if (pos == 0) {
                    geofenceId = null;
                    spVehical.setEnabled(true);
                } else {
                    geofenceId = "" + geofences.get(pos).id;
                    spVehical.setSelection(0);
                    spVehical.setEnabled(false);
                    DATA.showToolTip(activity, getResources().getString(R.string.str29), spVehical);
                }
                break;
            case R.id.spLoadStatus:
                // The key of the chosen KeyValue is sent as loadStatus.
                if (pos == 0)
                    loadStatus = null;
                else
                    loadStatus = loadStatusList.get(pos).key;
                break;
            // The key of the chosen KeyValue is sent as status.
            case R.id.spVehicalStatus:
                if (pos == 0)
                    status = null;
                else
                    status = vehicleStatusList.get(pos).key;
                break;
        }
    }

    /**
     * The speed bounds are the slider's two thumb values, turned to strings through
     * Float.toString. For example, thumbs at 0 and 120 give "0.0" and "120.0". The slider must
     * hold two values, or get(1) throws.
     */
    public void vehicleFilter() {
        minSpeed = "" + String.valueOf(rsSpeedValue.getValues().get(0));
        maxSpeed = "" + String.valueOf(rsSpeedValue.getValues().get(1));
        try {
            JSONObject params = new JSONObject();
            // The page index and page size are sent as fixed zeros.
            params.put("pageIndex", 0);
            params.put("pageSize", 0);
            JSONObject filter = new JSONObject();
            filter.put("siteId", siteId);
            filter.put("categoryId", categoryId);
            filter.put("geofenceId", geofenceId);
            filter.put("status", status);
            filter.put("loadStatus", loadStatus);
            filter.put("speedStatus", speedStatus);
            filter.put("minSpeed", minSpeed);
            filter.put("maxSpeed", maxSpeed);
            filter.put("vehicleId", vehicleId);
            params.put("filter", filter);
            // The reply comes to fetchDataCallback with this same URL string, which is how that
            // method spots it.
            new ApiManager("api/v1/vehicle/filter", "post", params, apiCallBack, activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String TAG, String URL, String stringData) {
        // Responses are told apart by URL. The command URLs carry a leading slash.
        if (URL.equalsIgnoreCase("api/v1/vehicle/filter")) {
            try {
                JSONObject json = new JSONObject(stringData);
                // The old list is replaced before parsing. If a JSONException stops parsing
                // midway, the list holds only the rows parsed so far.
                vehicleFilters = new ArrayList<>();
                JSONArray jsonArray = json.getJSONArray("result");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString throws when one of these fields is missing. That ends the whole
                    // parse and shows the error toast.
                    String id = jsonArray.getJSONObject(i).getString("id");
                    String plateNo = jsonArray.getJSONObject(i).getString("plateNo");
                    String deviceTime = jsonArray.getJSONObject(i).getString("date");
                    String speed = jsonArray.getJSONObject(i).getString("speed");
                    String status = jsonArray.getJSONObject(i).getString("status");
                    String heading = jsonArray.getJSONObject(i).getString("heading");
                    double alt = 0, lat = 0, lon = 0;
                    // JSONObject.NULL.equals(null) is true, so an explicit JSON null position
                    // leaves alt, lat and lon at 0. A missing key makes get throw instead.
                    if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                        alt = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                        lat = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                        lon = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                    }
                    // The event, driver and device blocks follow the same rule: JSON null leaves
                    // their fields as empty strings.
                    String evID = "", evName = "", evCode = "";
                    if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                        evID = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                        evName = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                        evCode = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                    }
                    String driver = "";
                    if (!jsonArray.getJSONObject(i).get("driver").equals(null))
                        driver = jsonArray.getJSONObject(i).getJSONObject("driver").getString("name");
                    String deviceID = "", deviceSIM = "", deviceIMEI = "", type = "", serialNo = "";
                    if (!jsonArray.getJSONObject(i).get("device").equals(null)) {
                        deviceID = jsonArray.getJSONObject(i).getJSONObject("device").getString("id");
                        deviceSIM = jsonArray.getJSONObject(i).getJSONObject("device").getString("sim");
                        deviceIMEI = jsonArray.getJSONObject(i).getJSONObject("device").getString("imei");
                        type = jsonArray.getJSONObject(i).getJSONObject("device").getString("type");
                        serialNo = jsonArray.getJSONObject(i).getJSONObject("device").getString("serial");
                    }
                    String mileage = jsonArray.getJSONObject(i).getString("mileage");

                    VehicleFilter vfFilter = new VehicleFilter(id, plateNo, deviceTime, speed, status, heading, alt, lat, lon,
                            evID, evName, evCode, driver, deviceID, deviceSIM, deviceIMEI, type, serialNo, mileage);
                    // Odometer is optional: it is checked with has(), so a missing key gives ""
                    // instead of an exception.
                    vfFilter.odometer = "";
                    if (jsonArray.getJSONObject(i).has("odometer"))
                        vfFilter.odometer = jsonArray.getJSONObject(i).getString("odometer");

                    // In map mode, rows with a null position are dropped, as the map needs
                    // coordinates.
                    if (responseMode == 1) {
                        if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                            System.out.println("-- Position is not null vehicle : " + plateNo);
                            vehicleFilters.add(vfFilter);
                        } else
                            System.out.println("-- Position is NULL NULL NULL vehicle : " + plateNo);
                    } else {
                        vehicleFilters.add(vfFilter);
                    }
                }
                System.out.println("-- list size: " + vehicleFilters.size());
                // No rows left means a dialog and no navigation. In map mode this also happens
                // when the server sent only rows without a position.
                if (vehicleFilters.isEmpty()) {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(getResources().getString(R.string.str191))
                            .setMessage(getResources().getString(R.string.str189))
                            .setPositiveButton(R.string.str190, null)
                            .create().show();
                } else if (responseMode == 0) {
                    openActivity.open(ActivityVehicalList.class, false);
                } else {
                    openActivity.open(ActivityMap.class, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (URL.equalsIgnoreCase("/api/v1/command/immobilize-vehicle") || URL.equalsIgnoreCase("/api/v1/command/mobilize-vehicle")) {
            try {
                JSONObject json = new JSONObject(stringData);
                // True when the reply is for immobilize, false when it is for mobilize. It picks
                // the set update, the button text and the failure dialog below.
                boolean immobilized = URL.equalsIgnoreCase("/api/v1/command/immobilize-vehicle");
                if (json.getString("status").equalsIgnoreCase("success")) {
                    // On success the vehicle joins the immobilized set after immobilize and leaves
                    // it after mobilize, so the next press of the same button sends the other command.
                    ArrayList<String> immobilizedVehicles = sharedPrefsHelper.getImmobilizedVehicles();
                    // Removing before adding keeps at most one copy of the id. For example,
                    // immobilizing an id that is already in the set still leaves a single entry.
                    immobilizedVehicles.remove(vehicleFilters.get(0).id);
                    if (immobilized) immobilizedVehicles.add(vehicleFilters.get(0).id);
                    sharedPrefsHelper.saveImmobilizedVehicles(immobilizedVehicles);
                    // The button label follows the new state of the first vehicle.
                    btnImmobilizeVehical.setText(getResources().getString(immobilized ? R.string.str206 : R.string.str208));
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(json.getString("message"))
                            .setPositiveButton(getResources().getString(R.string.str175), null)
                            .create().show();
                } else if (!immobilized) {
                    // Only immobilize has a scheduled retry, so a failed mobilize is only told.
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(json.getString("message"))
                            .setPositiveButton(getResources().getString(R.string.str175), null)
                            .create().show();
                } else {
                    // A failed immobilize shows the server message and offers to schedule the
                    // command. Declining only closes the dialog.
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(json.getString("message") + " Would you like to schedule the command?")
                            .setPositiveButton(getResources().getString(R.string.str213), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The same retry as the list's: every 30 s, with an ongoing notification.
                                    new ImmobilizeVehicle(activity).startTimer(vehicleFilters.get(0).id);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.str214), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.str214), null)
                            .create().show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The id must parse as a long. A NumberFormatException is caught by the broad catch, so no
     * request is sent. The button passes true for isTransient.
     */
    public void immobilizeVehicle(String vehicleId, boolean immobilizeTransient) {
        try {
            JSONObject params = new JSONObject();
            params.put("vehicleId", Long.parseLong(vehicleId));
            params.put("isTransient", immobilizeTransient);
            new ApiManager("/api/v1/command/immobilize-vehicle", "post", params, this, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same id rule as immobilizeVehicle; only vehicleId is put in the request body. The reply is
     * handled in the same command branch of fetchDataCallback.
     */
    public void mobilizeVehicle(String vehicleId, boolean immobilizeTransient) {
        try {
            JSONObject params = new JSONObject();
            params.put("vehicleId", Long.parseLong(vehicleId));
            new ApiManager("/api/v1/command/mobilize-vehicle", "post", params, this, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
