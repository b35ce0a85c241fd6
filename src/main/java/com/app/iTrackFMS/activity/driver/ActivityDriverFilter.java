/*
 * Lets the user pick a site, a category limited to that site, a residency status and a license
 * status, or pick one driver by name, and posts those choices to the driver filter endpoint.
 * Spinner and text callbacks store the current choices in string fields, where position 0 of each
 * spinner means no filter. driverFilter() builds the JSON request from those fields.
 * fetchDataCallback() parses the reply into the static driverFilters list and then opens
 * ActivityDriverList, which reads that list. Site and category positions are kept in
 * RememberFilter so that onResume can restore them.
 */
package com.app.iTrackFMS.activity.driver;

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
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Driver;
import com.app.iTrackFMS.model.DriverFilter;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.RememberFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener and API callback, so one onItemSelected switch handles every
 * spinner and each reply arrives in fetchDataCallback.
 */
public class ActivityDriverFilter extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {
    Spinner spSites, spCategory, spVehical, spResidencyStatus, spLicenseStatus;
    Button btnLoadDriver,btnBackToMain;
    AutoCompleteTextView actvSearch;
    ArrayList<Site> sites;
    ArrayList<Category> categories,categoriesFiltered;
    ArrayList<Driver> drivers;
    ArrayList<KeyValue> residencyStatusList,liecenseStatusList;
    /**
     * Static so that ActivityDriverList can read the parsed result after this activity opens it;
     * each response replaces it with a new list.
     */
    public static ArrayList<DriverFilter> driverFilters;

    /**
     * Current filter values as sent in the request. Android's JSONObject.put removes a key whose
     * value is null, so a null field is left out of the filter object. status is not assigned
     * anywhere in this class.
     */
    String
            siteId = null,
            categoryId = null,
            status = null,
            residencyStatus = null,
            licenseStatus = null,
            driverId = null;
    /**
     * Numeric id of the chosen site, compared against each category's siteId when building the
     * category list.
     */
    long selectedSiteId;
    /**
     * Holds this activity so the request built in driverFilter() reports back to
     * fetchDataCallback.
     */
    ApiCallBack apiCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the screen into the drawer base's mainContent container rather than calling
        // setContentView, so the drawer layout stays in place.
        getLayoutInflater().inflate(R.layout.activity_driver_filter, mainContent);
        apiCallBack = this;

        btnLoadDriver = (Button) findViewById(R.id.btnLoadDriver);
        btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
        spSites = (Spinner) findViewById(R.id.spSites);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spVehical = (Spinner) findViewById(R.id.spVehical);
        spResidencyStatus = (Spinner) findViewById(R.id.spResidencyStatus);
        spLicenseStatus = (Spinner) findViewById(R.id.spLicenseStatus);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        // The vehicle spinner is hidden, and its case in onItemSelected does nothing.
        spVehical.setVisibility(View.GONE);


        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spResidencyStatus.setOnItemSelectedListener(this);
        spLicenseStatus.setOnItemSelectedListener(this);
        actvSearch.setOnItemSelectedListener(this);


        btnLoadDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A site is required for a filtered load; only the quick search path below can
                // send a request without one.
                if (siteId == null) {
                    customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
                } else {
                    // Clearing the search text fires the text watcher, which nulls driverId, so
                    // the request uses the filters only. The static quick-search driver is cleared
                    // too, so the list screen does not prefill its search box.
                    actvSearch.setText("");
                    ActivityDriverList.driverFromQuickSearch = null;
                    // Positions are saved before the request so that onResume can restore them
                    // when the user comes back.
                    saveFilters();
                    driverFilter();
                }
            }
        });

        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // closed instead of getting a new copy stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        sites = sharedPrefsHelper.getAllSites();
        // Position 0 of this list is treated as no site in onItemSelected.
        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(arrayAdapter);

        // Full category list; onItemSelected narrows it per site into categoriesFiltered.
        categories = sharedPrefsHelper.getAllCategory();

        ////----------------For autocomplete search-------------------////
        drivers = sharedPrefsHelper.getAllDriver();
        ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, drivers);
        // A threshold of 1 shows suggestions from the first typed character.
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(adapter);
        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a driver drops the site and category filters. The ids are nulled here as
                // well, so the request built just below leaves them out. residencyStatus and
                // licenseStatus keep their current values.
                spSites.setSelection(0);
                siteId = null;
                categoryId = null;
                driverId = null;
                // Kept in a static so that ActivityDriverList can fill its search box with this
                // driver's name.
                ActivityDriverList.driverFromQuickSearch = (Driver) parent.getItemAtPosition(position);
                driverId = ActivityDriverList.driverFromQuickSearch.id;
                driverFilter();
            }
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box, whether by the user or by setText("") elsewhere, drops the
                // quick-search driver, so later filtered loads do not send driverId.
                if (s.toString().isEmpty()) {
                    driverId = null;
                    ActivityDriverList.driverFromQuickSearch = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ////ENDS---------------For autocomplete search-------------------////

        residencyStatusList = sharedPrefsHelper.getResidenyStatus();
        // Position 0 of this list and of the license list maps to no filter in onItemSelected; any
        // other position sends that entry's key.
        arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, residencyStatusList);
        spResidencyStatus.setAdapter(arrayAdapter);

        liecenseStatusList = sharedPrefsHelper.getLicenseStatus();
        arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, liecenseStatusList);
        spLicenseStatus.setAdapter(arrayAdapter);

        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);

        findViewById(R.id.ivBackGMgm).setOnClickListener(v->onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v->drawerLayout.openDrawer(leftDrawer));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this changes the site position, the site case of onItemSelected runs. That case
        // rebuilds the categories and reapplies the saved category position.
        setFilters();
    }

    public void saveFilters() {
        // Only the site and category positions are remembered; the two status spinners and the
        // search text are not.
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
    }

    public void setFilters() {
        // The category position is not set here, because the site case applies it once that site's
        // category list exists.
        spSites.setSelection(RememberFilter.spSitePos);
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.spSites:
                // Position 0 means no site. The category list shrinks to its first entry and the
                // spinner is disabled, so no category can be chosen without a site.
                if (position == 0) {
                    siteId = null;

                    ////---------Filter categories-----------////
                    if(categories != null){
                        categoriesFiltered = new ArrayList<Category>();
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item,  categoriesFiltered);
                        spCategory.setAdapter(arrayAdapter);
                    }
                    spCategory.setEnabled(false);
                    ////---------ENDS: Filter categories-----------////

                } else {
                    ////---------Filter categories-----------////
                    actvSearch.setText("");

                    selectedSiteId = sites.get(position).id;
                    siteId = "" + sites.get(position).id;

                    if(categories != null){
                        categoriesFiltered = new ArrayList<Category>();
                        // The first category entry is always kept at index 0, so position 0 of the
                        // category spinner means no category. After it come the categories whose
                        // siteId equals the chosen site. Example: categories [first, A(site 5),
                        // B(site 7), C(site 5)] with site 5 give [first, A, C].
                        categoriesFiltered.add(categories.get(0));
                        for (int i = 0; i < categories.size(); i++) {
                            if ((categories.get(i).siteId == selectedSiteId)) {
                                categoriesFiltered.add(categories.get(i));
                            }
                        }
                        ArrayAdapter arrayAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(arrayAdapter);
                        spCategory.setEnabled(true);
                        // The remembered category position is reused only when it is nonzero and
                        // inside the new list. Example: a saved position of 3 with 5 filtered
                        // entries selects index 3; with 3 entries it is ignored and the new
                        // adapter leaves the spinner at 0.
                        if (RememberFilter.spCategoryPos != 0 && (RememberFilter.spCategoryPos < categoriesFiltered.size())) {
                            spCategory.setSelection(RememberFilter.spCategoryPos);
                        }
                    }
                    ////---------ENDS: Filter categories-----------////
                }
                break;

            case R.id.spCategory:
                if (position == 0) {
                    categoryId = null;
                } else {
                    // Indexes categoriesFiltered rather than categories, because the spinner's
                    // adapter was built from the filtered list.
                    categoryId = "" + categoriesFiltered.get(position).id;
                }
                break;
            case R.id.spVehical:
                break;
            case R.id.spResidencyStatus:
                if (position == 0) {
                    residencyStatus = null;
                } else {
                    residencyStatus = residencyStatusList.get(position).key;
                }
                break;
            case R.id.spLicenseStatus:
                if (position == 0) {
                    licenseStatus = null;
                } else {
                    licenseStatus = liecenseStatusList.get(position).key;
                }
                break;
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds {pageIndex, pageSize, filter{...}} from the current fields and posts it. The reply
     * comes back through apiCallBack into fetchDataCallback.
     */
    public void driverFilter() {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 0);

            JSONObject jsonFilter = new JSONObject();
            jsonFilter.put("siteId", siteId);
            jsonFilter.put("categoryId", categoryId);
            jsonFilter.put("driverId", driverId);
            jsonFilter.put("status", status);
            jsonFilter.put("residencyStatus", residencyStatus);
            jsonFilter.put("licenseStatus", licenseStatus);
            jsonObject.put("filter", jsonFilter);

            ApiManager apiManager = new ApiManager("api/v1/driver/filter", "post", jsonObject, apiCallBack, activity);
            apiManager.loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String tag, String methodName, String responce) {
        // Neither tag nor methodName is checked. A missing key, or a reply that is not an object,
        // throws JSONException, which shows the error toast and opens nothing. By then
        // driverFilters has already been replaced and holds only the entries parsed before the
        // failure.
        try {
            JSONObject jsonObject = new JSONObject(responce);
            driverFilters = new ArrayList<DriverFilter>();
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {

                String id = jsonArray.getJSONObject(i).getString("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                String date = jsonArray.getJSONObject(i).getString("date");

                String event_id = "", event_name = "", event_code = "";
                // get() returns JSONObject.NULL for a JSON null, and NULL.equals(null) is true, so
                // a null event keeps the empty-string defaults; a missing event key throws
                // instead. Vehicle, position and device below use the same check, and position
                // defaults to 0 coordinates.
                if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                    event_id = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                    event_name = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                    event_code = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                }

                String vehicle_id = "", vehicle_name = "";
                if (!jsonArray.getJSONObject(i).get("vehicle").equals(null)) {
                    vehicle_id = jsonArray.getJSONObject(i).getJSONObject("vehicle").getString("id");
                    vehicle_name = jsonArray.getJSONObject(i).getJSONObject("vehicle").getString("name");
                }

                double position_alt = 0, position_lat = 0, position_lon = 0;
                if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                    position_alt = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    position_lat = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    position_lon = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                }


                String device_id = "", device_sim = "", device_imei = "", device_type = "", device_serial = "";
                if (!jsonArray.getJSONObject(i).get("device").equals(null)) {
                    device_id = jsonArray.getJSONObject(i).getJSONObject("device").getString("id");
                    device_sim = jsonArray.getJSONObject(i).getJSONObject("device").getString("sim");
                    device_imei = jsonArray.getJSONObject(i).getJSONObject("device").getString("imei");
                    device_type = jsonArray.getJSONObject(i).getJSONObject("device").getString("type");
                    device_serial = jsonArray.getJSONObject(i).getJSONObject("device").getString("serial");
                }

                // These locals shadow the licenseStatus and residencyStatus filter fields, so
                // parsing does not change the values used for the next request.
                String licenseStatus = jsonArray.getJSONObject(i).getString("licenseStatus");
                String residencyStatus = jsonArray.getJSONObject(i).getString("residencyStatus");
                String mileage = jsonArray.getJSONObject(i).getString("mileage");

                DriverFilter driverFilter =
                        new DriverFilter(id, name, date,
                                event_id,
                                event_name,
                                event_code,
                                vehicle_id,
                                vehicle_name,
                                position_alt,
                                position_lat,
                                position_lon,
                                device_id,
                                device_sim,
                                device_imei,
                                device_type,
                                device_serial,
                                licenseStatus,
                                residencyStatus,
                                mileage
                        );
                driverFilters.add(driverFilter);
            }

            System.out.println("-- list size: " + driverFilters.size());

            // Opened only after the whole list is built, because ActivityDriverList reads
            // driverFilters in its onCreate.
            openActivity.open(ActivityDriverList.class, false);
        } catch (JSONException e) {
            e.printStackTrace();
            customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
        }
    }
}
