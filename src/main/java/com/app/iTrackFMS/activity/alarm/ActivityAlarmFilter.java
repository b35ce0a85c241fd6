/*
 * Builds an alarm query from a site, a category and vehicle narrowed by that site (or a vehicle
 * picked from the search box), an alarm type, a status radio choice and a date range.
 * onItemSelected cascades the spinners and keeps the chosen ids in string fields, where null means
 * no choice. alarmFilter checks the site and dates, saves the spinner positions and dates to
 * RememberFilter, and posts the query through ApiManager. The response arrives in
 * fetchDataCallback, which parses it into the static alarmFilters and opens ActivityAlarmEvents.
 * onResume restores the remembered choices through setFilters.
 */
package com.app.iTrackFMS.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.AlarmFilter;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.RememberFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAlarmFilter extends ActivityBaseDrawer
        implements AdapterView.OnItemSelectedListener, ApiCallBack {

    Button btnLoadDriver, btnBackToMain;
    /**
     * These ids are sent as the query's filter fields, and null means not chosen; alarmFilter
     * refuses to run while siteId is null. Picking a searched vehicle sets siteId to an empty,
     * non-null string so the query can still go out.
     */
    String siteId = null, categoryId = null, vehicleId = null, types = null;
    Spinner spSites, spCategory, spVehical, spAlarmType;
    ArrayList<Site> sites;
    ArrayList<Category> categories;
    ArrayList<Category> categoriesFiltered;
    ArrayList<VehicalBean> vehicalBeens;
    ArrayList<VehicalBean> vehicalBeensFiltered;
    ArrayList<KeyValue> alarmTypes;
    AutoCompleteTextView actvSearch;
    /**
     * The numeric id of the chosen site. Each category's and vehicle's site is compared against it
     * when the lower spinners are narrowed.
     */
    long selectedSiteId;
    RadioGroup rgAlarmStatus;
    /**
     * The status sent with the query. It keeps its last value when neither radio button handled in
     * alarmFilter is checked.
     */
    String status = null;

    EditText etEndDate;
    EditText etStrtDate;
    ApiCallBack apiCallBack;
    /**
     * Holds the alarms parsed from the latest response; it is replaced on every response and read
     * by ActivityAlarmEvents and by that screen's view button.
     */
    public static ArrayList<AlarmFilter> alarmFilters = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_alarm_filter, mainContent);

        // ApiManager delivers the response through this reference, which is how fetchDataCallback
        // of this activity receives it.
        apiCallBack = this;

        btnLoadDriver = (Button) findViewById(R.id.btnLoadDriver);
        btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
        spSites = (Spinner) findViewById(R.id.spSites);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spVehical = (Spinner) findViewById(R.id.spVehical);
        spAlarmType = (Spinner) findViewById(R.id.spAlarmType);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        etStrtDate = (EditText) findViewById(R.id.etStrtDate);
        rgAlarmStatus = (RadioGroup) findViewById(R.id.rgAlarmStatus);

        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spAlarmType.setOnItemSelectedListener(this);

        btnLoadDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alarmFilter();
            }
        });

        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
            }
        });

        // Sites, categories, vehicles and alarm types all come from sharedPrefsHelper. In each
        // spinner, onItemSelected treats position 0 as the no-choice entry.
        sites = sharedPrefsHelper.getAllSites();
        ArrayAdapter<Site> adapter = new ArrayAdapter<Site>(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(adapter);

        categories = sharedPrefsHelper.getAllCategory();

        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a suggestion queries that vehicle at once. It resets the site spinner,
                // clears categoryId, and sets siteId to an empty string rather than null so that
                // alarmFilter's site check passes.
                spSites.setSelection(0);
                siteId = "";
                categoryId = null;
                VehicalBean vehicalBean = (VehicalBean) parent.getItemAtPosition(position);
                vehicleId = vehicalBean.id;
                alarmFilter();
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search text drops the vehicle, and siteId unless the spinner shows
                // a site, so alarmFilter asks for a site again until one is picked.
                if (s.toString().isEmpty()) {
                    if (spSites.getSelectedItemPosition() == 0) siteId = null;
                    vehicleId = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        vehicalBeens = sharedPrefsHelper.getAllVehical();
        ArrayAdapter<VehicalBean> vehicalArrayAdapter = new ArrayAdapter<VehicalBean>(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeens);
        // Suggestions appear after one typed character.
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(vehicalArrayAdapter);

        alarmTypes = sharedPrefsHelper.getAlarmTypes();

        ArrayAdapter<KeyValue> alarmTypeAdapter = new ArrayAdapter<KeyValue>(activity, R.layout.my_spinner_item, alarmTypes);
        spAlarmType.setAdapter(alarmTypeAdapter);

        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment fragment = new DatePickerFragment(etStrtDate);
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before the end picker opens, the current start date is parsed from the start
                    // field's tag, where the formatted value lives. It is handed over through the
                    // static DatePickerFragment.strtDate. A parse failure is only printed, and the
                    // picker still opens.
                    DatePickerFragment.strtDate =
                            new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatePickerFragment fragment = new DatePickerFragment(etEndDate);
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));
        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For every spinner, position 0 means no choice and clears its id. Higher positions index
        // the list behind that spinner's current adapter, which is why category and vehicle read
        // the filtered lists rather than the full ones.
        switch (parent.getId()) {
            case R.id.spSites:

                // With no site chosen, the category spinner holds only the first category as its
                // placeholder and is disabled.
                if (position == 0) {
                    siteId = null;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(adapter);
                    }
                    spCategory.setEnabled(false);

                    return;
                }

                // setText fires the TextWatcher, which drops the searched vehicle. siteId is
                // assigned after this line.
                actvSearch.setText("");
                selectedSiteId = sites.get(position).id;
                siteId = "" + sites.get(position).id;

                // Keeps categories.get(0) at index 0 as the placeholder, then adds each category
                // whose siteId equals the chosen site, so spinner positions line up with
                // categoriesFiltered. For example, with site 7 chosen and categories
                // placeholder(site 0), A(site 7), B(site 3), C(site 7), the list becomes
                // placeholder, A, C.
                if (categories != null) {
                    categoriesFiltered = new ArrayList<>();
                    categoriesFiltered.add(categories.get(0));
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).siteId == selectedSiteId) {
                            categoriesFiltered.add(categories.get(i));
                        }
                    }
                    ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                    spCategory.setAdapter(adapter);
                    spCategory.setEnabled(true);
                    // A remembered category position is restored only when it is above 0 and still
                    // inside the filtered list; otherwise a tooltip asks for a category.
                    if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size()) {
                        spCategory.setSelection(RememberFilter.spCategoryPos);
                    } else {
                        DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);
                    }
                }
                break;

            case R.id.spCategory:

                if (position == 0) {
                    categoryId = null;

                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        ArrayAdapter<VehicalBean> adapter = new ArrayAdapter<VehicalBean>(activity,
                                R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(adapter);
                    }

                    spVehical.setEnabled(false);

                } else {
                    // Reads the id from categoriesFiltered, the list this spinner currently shows,
                    // not from categories.
                    categoryId = "" + categoriesFiltered.get(position).id;
                    long selectedCategoryId = categoriesFiltered.get(position).id;

                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));

                        // A vehicle is kept only when both its site_id and its category_id match
                        // the current choices, with vehicalBeens.get(0) again kept as the
                        // placeholder at index 0.
                        for (int i = 0; i < vehicalBeens.size(); i++) {
                            if (vehicalBeens.get(i).site_id == selectedSiteId) {
                                if (vehicalBeens.get(i).category_id == selectedCategoryId) {
                                    vehicalBeensFiltered.add(vehicalBeens.get(i));
                                }
                            }
                        }

                        ArrayAdapter<VehicalBean> adapter = new ArrayAdapter<VehicalBean>(activity,
                                R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(adapter);
                        spVehical.setEnabled(true);

                        // Applies the same range check to the remembered vehicle position.
                        if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size()) {
                            spVehical.setSelection(RememberFilter.spVehicalPos);
                        }
                    }
                }

                break;

            case R.id.spVehical:
                if (position == 0) {
                    vehicleId = null;
                } else {
                    // Reads the id from vehicalBeensFiltered, since positions refer to the
                    // filtered list shown in the spinner.
                    vehicleId = vehicalBeensFiltered.get(position).id;
                }
                break;

            case R.id.spAlarmType:
                if (position == 0) {
                    types = null;
                } else {
                    // Stores the chosen alarm type's key, which alarmFilter sends as a one-element
                    // types array.
                    types = alarmTypes.get(position).key;
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Requires a site, or the empty-string site set by the search box. It then sets status from
     * the radio group and reads both dates from the fields' tags. It rejects an end before the
     * start, and a span above 168 hours, which is seven days: a span of exactly seven days gives
     * 168 and passes, while eight days give 192 and are refused. Only a query that passes every
     * check is remembered and sent.
     */
    public void alarmFilter() {
        if (siteId == null) {
            customToast.showToast(getResources().getString(R.string.str26),
                    0, Toast.LENGTH_SHORT);
            return;
        }

        try {
            switch (rgAlarmStatus.getCheckedRadioButtonId()) {
                case R.id.rbAlarmStatusAll:
                    status = "all";
                    break;
                case R.id.rbAlarmStatusNew:
                    status = "new";
                    break;
            }

            // The tags hold the formatted date strings. A missing tag or a parse error lands in
            // the catch, and then nothing is sent.
            Date dFromDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date dEndDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());

            boolean dateChecked = DATA.compareDates(dFromDate, dEndDate);
            if (!dateChecked) {
                // Marks the end field as being in error, while the toast carries the explanation.
                // The setError(null) call below clears the mark once the dates are valid.
                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() +
                        " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            }

            etEndDate.setError(null);
            long hours = DATA.getDateDiffInHours(dFromDate, dEndDate);
            if (hours > 168) {
                customToast.showToast(getResources().getString(R.string.str82),
                        0, Toast.LENGTH_LONG);
                return;
            }

            // Positions and dates are saved only for a query that passed the checks, so onResume
            // restores the last query actually sent.
            saveFilters();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 0);

            JSONObject jsonFilter = new JSONObject();
            // Times are sent as whole seconds: 90,500 ms becomes 90, because the integer division
            // drops the remainder.
            jsonFilter.put("startDate", dFromDate.getTime() / 1000);
            jsonFilter.put("endDate", dEndDate.getTime() / 1000);
            // In org.json, put with a null value removes the key, so an unset site, category or
            // vehicle id, or a null status, is left out of the filter rather than sent as null.
            jsonFilter.put("siteId", siteId);
            jsonFilter.put("categoryId", categoryId);
            jsonFilter.put("vehicleId", vehicleId);
            jsonFilter.put("status", status);
            // Without a chosen type the types key is absent entirely.
            if (types != null) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(types);
                jsonFilter.put("types", jsonArray);
            }

            jsonObject.put("filter", jsonFilter);

            // The server's reply comes back through apiCallBack to fetchDataCallback.
            ApiManager apiManager = new ApiManager("api/v1/alarm/filter", "post", jsonObject,
                    apiCallBack, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Also runs right after onCreate, so the remembered site position is applied once the spinners
     * have their adapters. onItemSelected then reapplies the remembered category and vehicle
     * positions when they fit the filtered lists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setFilters();
    }

    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
        RememberFilter.startDateStr = etStrtDate.getTag().toString();
        RememberFilter.endDateStr = etEndDate.getTag().toString();
    }

    public void setFilters() {
        spSites.setSelection(RememberFilter.spSitePos);
        // Dates are restored only when both remembered strings are non-empty. Text and tag are
        // both set because alarmFilter parses the tag, not the text shown.
        if (!RememberFilter.startDateStr.isEmpty() && !RememberFilter.endDateStr.isEmpty()) {
            etStrtDate.setText(RememberFilter.startDateStr);
            etEndDate.setText(RememberFilter.endDateStr);
            etStrtDate.setTag(RememberFilter.startDateStr);
            etEndDate.setTag(RememberFilter.endDateStr);
        }
    }

    /**
     * Parses the result array into AlarmFilter objects in response order, then opens
     * ActivityAlarmEvents, even for an empty array. The methodName and url arguments are not used.
     * A missing key raises JSONException, which shows a toast, opens nothing, and leaves
     * alarmFilters as the new list holding only the entries parsed before the failure.
     */
    @Override
    public void fetchDataCallback(String methodName, String url, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            alarmFilters = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                long id = jsonArray.getJSONObject(i).getLong("id");
                String reason = jsonArray.getJSONObject(i).getString("reason");
                String status = jsonArray.getJSONObject(i).getString("status");
                double time = jsonArray.getJSONObject(i).getDouble("time");
                String type_key = "";
                String type_value = "";
                // get throws when the key is absent. Comparing with null detects a JSON null,
                // since org.json's NULL equals null, and in that case the empty defaults stay.
                if (!jsonArray.getJSONObject(i).get("type").equals(null)) {
                    type_key = jsonArray.getJSONObject(i).getJSONObject("type").getString("key");
                    type_value = jsonArray.getJSONObject(i).getJSONObject("type").getString("value");
                }

                String speed = jsonArray.getJSONObject(i).getString("speed");
                speed = DATA.getSpeed(speed, activity);
                String event_id = "";
                String event_name = "";
                String event_code = "";
                if (!jsonArray.getJSONObject(i).get("event").equals(null)) {
                    event_id = jsonArray.getJSONObject(i).getJSONObject("event").getString("id");
                    event_name = jsonArray.getJSONObject(i).getJSONObject("event").getString("name");
                    event_code = jsonArray.getJSONObject(i).getJSONObject("event").getString("code");
                }

                String driver = jsonArray.getJSONObject(i).getString("driver");
                String vehicle_id = "";
                String vehicle_name = "";
                if (!jsonArray.getJSONObject(i).get("vehicle").equals(null)) {
                    vehicle_id = jsonArray.getJSONObject(i).getJSONObject("vehicle").getString("id");
                    vehicle_name = jsonArray.getJSONObject(i).getJSONObject("vehicle").getString("name");
                }

                // An alarm with a null position keeps altitude, latitude and longitude at 0.
                double pos_alt = 0;
                double pos_lat = 0;
                double pos_lon = 0;
                if (!jsonArray.getJSONObject(i).get("position").equals(null)) {
                    pos_alt = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("alt");
                    pos_lat = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lat");
                    pos_lon = jsonArray.getJSONObject(i).getJSONObject("position").getDouble("lon");
                }

                String deviceTime = jsonArray.getJSONObject(i).getString("deviceTime");

                String argName = "";
                String argType = "";
                String argValue = "";
                if (!jsonArray.getJSONObject(i).get("arguments").equals(null)) {
                    // Only the first argument is kept. A null or empty arguments list leaves all
                    // three values as empty strings.
                    if (jsonArray.getJSONObject(i).getJSONArray("arguments").length() > 0) {
                        argName = jsonArray.getJSONObject(i).getJSONArray("arguments").getJSONObject(0).getString("name");
                        argType = jsonArray.getJSONObject(i).getJSONArray("arguments").getJSONObject(0).getString("type");
                        argValue = jsonArray.getJSONObject(i).getJSONArray("arguments").getJSONObject(0).getString("value");
                    }
                }

                AlarmFilter alarmFilter = new AlarmFilter(id, reason, status, time, type_key, type_value, speed, event_id,
                        event_name, event_code, driver, vehicle_id, vehicle_name, pos_alt, pos_lat, pos_lon,
                        deviceTime, argName, argType, argValue);
                alarmFilters.add(alarmFilter);
            }

            System.out.println("-- list size: " + alarmFilters.size());

            // The list is complete before the open call because ActivityAlarmEvents reads it in
            // its onCreate.
            openActivity.open(ActivityAlarmEvents.class, false);
        } catch (JSONException e) {
            e.printStackTrace();
            customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
        }
    }
}
