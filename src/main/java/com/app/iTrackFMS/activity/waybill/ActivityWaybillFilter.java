/*
 * Collects waybill filter criteria, sends them to the waybill filter endpoint, turns the JSON
 * reply into a static list of WaybillFilter records and opens ActivityWayBillList. Criteria come
 * either from cascading spinners (site, then category, then vehicle) or from a vehicle picked in
 * the autocomplete search, plus a status, a closed-waybill toggle and a start and end date.
 * Listeners write the chosen ids into shared string fields, and wayBillFilter reads them when the
 * load button is pressed. Spinner positions and date strings are stored in RememberFilter just
 * before each request, and onResume puts them back. Replies come back through fetchDataCallback,
 * which picks a parser based on the request URL.
 */
package com.app.iTrackFMS.activity.waybill;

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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.minhaj.WaybillFilter;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.RememberFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the selection events of all four spinners and receives API replies, so user choices and
 * server responses both end up in methods of this class.
 */
public class ActivityWaybillFilter extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {
    Spinner spSites, spCategory, spVehical, spWaybillStatus;
    AutoCompleteTextView actvSearch;
    Button btnLoadWayBillList, btnBackToMain;
    RadioButton rb_closed_waybill;
    /**
     * Closed-waybill toggle, flipped by closedWayBill and sent as viewClosed; the radio button
     * only shows its value.
     */
    boolean checked = false;
    LinearLayout ll_search_date;
    /**
     * Static, so it outlives this activity; each fetchDataCallback replaces it with a new list
     * before opening the list screen.
     */
    public static ArrayList<WaybillFilter> waybillFilters;
    ArrayList<Site> sites;
    /**
     * A filtered list begins with the first entry of the full list and backs its spinner's
     * adapter, so a spinner position is a direct index into it.
     */
    ArrayList<Category> categories, categoriesFiltered;
    ArrayList<KeyValue> waybillStatusKeyValueArrayList;
    ArrayList<VehicalBean> vehicalBeens, vehicalBeensFiltered;
    ApiCallBack apiCallBack;
    /**
     * Numeric id of the last real site chosen, compared with each category's siteId and each
     * vehicle's site_id. Choosing position 0 again does not reset it.
     */
    long selectedSiteId;
    /**
     * Values sent in the request filter. A null one is left out, because JSONObject.put with a
     * null value removes the key.
     */
    String siteId = null, categoryId = null, vehicleId = null, waybillId = null, wayBillStatus = null;
    EditText etStrtDate, etEndDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the base drawer's mainContent container instead of being set
        // as the whole content view.
        getLayoutInflater().inflate(R.layout.activity_waybill_filter, mainContent);
        // Kept so ApiManager is given this activity as the receiver of its replies.
        apiCallBack = this;
        btnLoadWayBillList = findViewById(R.id.btnLoadWayBillList);
        btnBackToMain = findViewById(R.id.btnBackToMain);
        spSites = findViewById(R.id.spSites);
        spCategory = findViewById(R.id.spCategory);
        spVehical = findViewById(R.id.spVehical);
        spWaybillStatus = findViewById(R.id.spWaybillStatus);
        actvSearch = findViewById(R.id.actvSearch);
        rb_closed_waybill = findViewById(R.id.rb_closed_waybill);
        ll_search_date = findViewById(R.id.ll_search_date);
        etStrtDate = findViewById(R.id.etStrtDate);
        etEndDate = findViewById(R.id.etEndDate);
        // Runs before onResume, so setFilters can later replace these date values with remembered
        // ones when both remembered strings are non-empty.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);


        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spWaybillStatus.setOnItemSelectedListener(this);
        // The search box fires selection events too, but its view id matches none of the branches
        // in onItemSelected, so those events change nothing.
        actvSearch.setOnItemSelectedListener(this);

        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the back stack, every activity
                // above it, including this one, is finished instead of a new copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnLoadWayBillList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any typed text is treated as a waybill id. When the box is empty, waybillId
                // becomes an empty string, and that empty string is still sent.
                waybillId = actvSearch.getText().toString();

                // Without a waybill id, a site is required: siteId is null only while site
                // position 0 is selected, and then the user gets a prompt and no request is sent.
                if (waybillId.isEmpty()) {
                    if (siteId == null) {
                        customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
                        return;
                    }

                    wayBillFilter();
                } else {
                    // A typed waybill id replaces the spinner filters. The ids are cleared here
                    // directly because the spinner's own selection callback may not have run
                    // before wayBillFilter builds the request.
                    spSites.setSelection(0);
                    siteId = null;
                    categoryId = null;
                    vehicleId = null;
                    wayBillFilter();
                }
            }
        });

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives the field it should write into; later code reads the chosen
                // date from the field's tag.
                DatePickerFragment startDatePicker = new DatePickerFragment(etStrtDate);
                startDatePicker.show(getSupportFragmentManager(), "datePicker");

            }
        });
        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The start date is handed to the picker through a static field before the end
                    // picker opens. If the tag cannot be parsed, the error is only logged and the
                    // picker still opens.
                    DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatePickerFragment endDatePicker = new DatePickerFragment(etEndDate);
                endDatePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });

        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spSites.setSelection(0);
                siteId = null;
                categoryId = null;
                vehicleId = null;
                waybillId = null;

                // Picking a suggestion filters by that vehicle alone; site, category and an earlier
                // waybill id are cleared first so they are not combined with it.
                VehicalBean vb = (VehicalBean) parent.getItemAtPosition(position);
                vehicleId = vb.id;
                wayBillFilter();
            }
        });

        actvSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Emptying the text drops the vehicle filter, and the site unless the spinner
                // shows one.
                if (charSequence.toString().isEmpty()) {
                    // The site is kept if the spinner shows a real one, so clearing a typed search
                    // does not undo a site choice.
                    if (spSites.getSelectedItemPosition() == 0) siteId = null;
                    vehicleId = null;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        sites = sharedPrefsHelper.getAllSites();
        // Position 0 of this list means "no site": onItemSelected then clears siteId and disables
        // the category spinner.
        ArrayAdapter siteAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(siteAdapter);

        // The category spinner gets no adapter here. One is built only when the site spinner
        // reports a selection, from a list filtered to that site.
        categories = sharedPrefsHelper.getAllCategory();


        vehicalBeens = sharedPrefsHelper.getAllVehical();
        ArrayAdapter vehiAdapter = new ArrayAdapter(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeens);
        // With a threshold of 1, vehicle suggestions appear after the first typed character. Each
        // suggestion is a VehicalBean, which the item-click listener casts back.
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(vehiAdapter);

        waybillStatusKeyValueArrayList = sharedPrefsHelper.getWaybillStatus();
        ArrayAdapter waybillStatusAdapter = new ArrayAdapter(activity, R.layout.my_spinner_item, waybillStatusKeyValueArrayList);
        // Every status position, including 0, maps to a key, so once the spinner reports its
        // selection a status is always sent.
        spWaybillStatus.setAdapter(waybillStatusAdapter);

        // Shows a tooltip anchored on the site spinner, since a site is needed before category and
        // vehicle can be chosen.
        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);
        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on each return to this screen, so the filters remembered from
        // the last request are shown again.
        setFilters();
    }

    /**
     * Called only from wayBillFilter, after the date checks pass, so a rejected request does not
     * overwrite what was remembered.
     */
    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
        // The tags hold the date strings in DATA.getDateTimeFmt format; wayBillFilter parses the
        // same strings.
        RememberFilter.startDateStr = etStrtDate.getTag().toString();
        RememberFilter.endDateStr = etEndDate.getTag().toString();

    }

    public void setFilters() {
        // Only the site position is applied directly. The remembered category and vehicle
        // positions are applied later in onItemSelected, when each spinner's filtered adapter is
        // built.
        spSites.setSelection(RememberFilter.spSitePos);
        // Dates are restored only as a pair, so one empty remembered string leaves both fields as
        // they were.
        if (!RememberFilter.startDateStr.isEmpty() && !RememberFilter.endDateStr.isEmpty()) {
            etStrtDate.setText(RememberFilter.startDateStr);
            etEndDate.setText(RememberFilter.endDateStr);
            etStrtDate.setTag(RememberFilter.startDateStr);
            etEndDate.setTag(RememberFilter.endDateStr);
        }
    }

    public void closedWayBill(View view) {
        // The flag is kept separately and pushed to the radio button, so a second call clears the
        // mark as well as setting it.
        if (checked) {
            checked = false;
        } else {
            checked = true;
        }
        rb_closed_waybill.setChecked(checked);

    }

    private void wayBillFilter() {
        try {
            JSONObject params = new JSONObject();
            // Asks for the first page only, with up to 1000 waybills, so any matches beyond that
            // are not requested.
            params.put("pageIndex", 0);
            params.put("pageSize", 1000);

            JSONObject jsonObjFilter = new JSONObject();
            jsonObjFilter.put("siteId", siteId);
            jsonObjFilter.put("categoryId", categoryId);
            jsonObjFilter.put("vehicleId", vehicleId);
            jsonObjFilter.put("waybillId", waybillId);
            jsonObjFilter.put("status", wayBillStatus);
            // viewClosed is always sent, even when false, because it is a primitive and never
            // null.
            jsonObjFilter.put("viewClosed", checked);

            // A tag that fails to parse throws into the catch below, where it is only logged and
            // no request is sent.
            Date startDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());

            // check start date and end date
            if (!DATA.compareDates(startDate, endDate)) {
                etEndDate.setError(""); // null will remove the error
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            }
            etEndDate.setError(null);
            // The span may be at most 168 hours, which is seven days. For example, a start at
            // 08:00 on one day and an end at 10:00 seven days later is 170 hours, so the request
            // is refused.
            if (DATA.getDateDiffInHours(startDate, endDate) > 168) {
                customToast.showToast(getResources().getString(R.string.str82), 0, Toast.LENGTH_LONG);
                return;
            }

            // The server receives whole seconds: for example, 1700000000123 ms becomes 1700000000,
            // and the milliseconds are dropped.
            long start_dt = startDate.getTime() / 1000;
            long end_dt = endDate.getTime() / 1000;
            jsonObjFilter.put("startDate", start_dt);
            jsonObjFilter.put("endDate", end_dt);

            params.put("filter", jsonObjFilter);

            System.out.println("--wayBill Filter params " + params.toString());
            // The filters are remembered only once the request is about to be sent, and before the
            // reply arrives.
            saveFilters();
            // The reply to this request goes to fetchDataCallback. Its URL does not contain
            // "waybill/get", so the list branch parses it.
            ApiManager apiManager = new ApiManager("/api/v1/waybill/filter", "post", params, apiCallBack, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-waybill lookup by numeric id. Its reply URL contains "api/v1/waybill/get",
     * so fetchDataCallback parses it with the single-object branch.
     */
    private void wayBillSearch(int id) {
        try {
            JSONObject params = new JSONObject();
            params.put("id", id);
            params.put("", params.toString());
            ApiManager wayBillMapAPiManager = new ApiManager("api/v1/waybill/get", "post", params, apiCallBack, activity);
            wayBillMapAPiManager.loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Events are told apart by view id, because one listener serves the site, category,
        // vehicle and status spinners.
        int viewId = adapterView.getId();
        if (viewId == R.id.spSites) {
            // Position 0 clears the site filter. The category spinner is left holding only the
            // first category entry and is disabled, so no category can be chosen without a site.
            if (i == 0) {
                siteId = null;
                if (categories != null) {
                    categoriesFiltered = new ArrayList<Category>();
                    categoriesFiltered.add(categories.get(0));
                    ArrayAdapter categoryAdp = new ArrayAdapter(activity, R.layout.my_spinner_item, categoriesFiltered);
                    spCategory.setAdapter(categoryAdp);
                }
                spCategory.setEnabled(false);
                return;
            }
            // Clearing the search text comes before siteId is set. The TextWatcher nulls
            // vehicleId whenever the text becomes empty.
            actvSearch.setText("");
            // Two forms of the same id are kept: a long for comparing against categories and
            // vehicles, and a string for the request.
            selectedSiteId = sites.get(i).id;
            siteId = sites.get(i).id + "";
            if (categories != null) {
                categoriesFiltered = new ArrayList<Category>();
                categoriesFiltered.add(categories.get(0));
                // Example: with site 7 selected, the list holds the first category entry followed
                // by every category whose siteId is 7, and positions in the spinner follow that
                // order.
                for (int ind = 0; ind < categories.size(); ind++) {
                    if (categories.get(ind).siteId == selectedSiteId) {
                        categoriesFiltered.add(categories.get(ind));
                    }
                }
                ArrayAdapter categoryAdp = new ArrayAdapter(activity, R.layout.my_spinner_item, categoriesFiltered);
                spCategory.setAdapter(categoryAdp);
                spCategory.setEnabled(true);

                // A remembered category is applied only if it still fits the new list. For
                // instance, position 3 against a filtered list of size 3 (the first entry plus two
                // categories) fails, and the tooltip is shown instead.
                if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size()) {
                    spCategory.setSelection(RememberFilter.spCategoryPos);
                } else {
                    DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);
                }

            }
        } else if (viewId == R.id.spCategory) {
            if (i == 0) {
                categoryId = null;
                if (vehicalBeens != null) {
                    vehicalBeensFiltered = new ArrayList<VehicalBean>();
                    vehicalBeensFiltered.add(vehicalBeens.get(0));

                    ArrayAdapter vehicleAdp = new ArrayAdapter(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                    spVehical.setAdapter(vehicleAdp);
                }
                spVehical.setEnabled(false);

                return;
            }
            // The index comes from categoriesFiltered, the list behind the category adapter, so
            // position i matches what the user sees.
            categoryId = categoriesFiltered.get(i).id + "";
            long category_id = categoriesFiltered.get(i).id;

            if (vehicalBeens != null) {
                vehicalBeensFiltered = new ArrayList<VehicalBean>();
                vehicalBeensFiltered.add(vehicalBeens.get(0));
                for (int ind = 0; ind < vehicalBeens.size(); ind++) {
                    // A vehicle must match both the current site and this category. For example,
                    // site 7 and category 12 keep only vehicles with site_id 7 and category_id 12,
                    // after the first vehicle entry.
                    if (vehicalBeens.get(ind).site_id == selectedSiteId && vehicalBeens.get(ind).category_id == category_id) {
                        vehicalBeensFiltered.add(vehicalBeens.get(ind));
                    }
                }
                ArrayAdapter vehicleAdp = new ArrayAdapter(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                spVehical.setAdapter(vehicleAdp);
                spVehical.setEnabled(true);


                // The remembered vehicle position is applied only when it is non-zero and inside
                // the newly filtered list, like the category check above.
                if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size()) {
                    spVehical.setSelection(RememberFilter.spVehicalPos);
                }
            }
        } else if (viewId == R.id.spVehical) {
            // Position 0 means "any vehicle". Other positions index the filtered list that backs
            // the vehicle adapter.
            vehicleId = i == 0 ? null : vehicalBeensFiltered.get(i).id;
        } else if (viewId == R.id.spWaybillStatus) {
            // Every position, including 0, sets a status key.
            wayBillStatus = waybillStatusKeyValueArrayList.get(i).key;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void fetchDataCallback(String tag, String requestUrl, String response) {
        try {
            // A reply that is not a JSON object throws JSONException, which the catch turns into a
            // toast without opening the list screen.
            JSONObject jsonObject = new JSONObject(response);
            // single waybill lookup
            if (requestUrl.contains("api/v1/waybill/get")) {
                System.out.println("--response " + response + " : " + requestUrl + " : " + tag);

                // Even a single lookup fills the same static list, as one element, so the list
                // screen receives one shape either way.
                waybillFilters = new ArrayList<WaybillFilter>();

                JSONObject dataObj = jsonObject.getJSONObject("result");
                // The reply's top-level "time" is stored in the record next to the waybill fields.
                long time = jsonObject.getLong("time");
                String id = dataObj.getString("id");
                String status = dataObj.getString("status");
                String customer = dataObj.getString("customer");

                String vehicleId = "", vehicleName = "";
                if (!dataObj.getJSONObject("vehicle").equals(null)) {
                    vehicleId = dataObj.getJSONObject("vehicle").getString("id");
                    vehicleName = dataObj.getJSONObject("vehicle").getString("name");
                }

                String confirmation = dataObj.getString("confirmation");

                String driverId = "", driverName = "";
                if (!dataObj.getJSONObject("driver").equals(null)) {
                    driverId = dataObj.getJSONObject("driver").getString("id");
                    driverName = dataObj.getJSONObject("driver").getString("name");
                }

                //start Details for departure
                String dId = "", dType = "", dName = "";
                long dAlt = 0; double dLat = 0, dLon = 0;
                long dStayTime = 0, dArrivalTime = 0, dDepartureTime = 0, dExpectedArrivalTime = 0;
                if (!dataObj.getJSONObject("departure").equals(null)) {
                    dId = dataObj.getJSONObject("departure").getString("id");
                    dType = dataObj.getJSONObject("departure").getString("type");
                    dName = dataObj.getJSONObject("departure").getString("name");
                    dStayTime = dataObj.getJSONObject("departure").getLong("stayTime");
                    dArrivalTime = dataObj.getJSONObject("departure").getLong("arrivalTime");
                    dDepartureTime = dataObj.getJSONObject("departure").getLong("departureTime");
                    dExpectedArrivalTime = dataObj.getJSONObject("departure").getLong("expectedArrivalTime");


                    // getLong on a fractional altitude truncates toward zero, so 12.7 is stored as
                    // 12; latitude and longitude keep their fractions.
                    dAlt = dataObj.getJSONObject("departure").getJSONObject("location").getLong("alt");
                    dLat = dataObj.getJSONObject("departure").getJSONObject("location").getDouble("lat");
                    dLon = dataObj.getJSONObject("departure").getJSONObject("location").getDouble("lon");
                }
                //end Details for departure

                // start more Details about Loading
                String lId = "", lType = "", lName = "";
                long lAlt = 0; double lLat = 0, lLon = 0;
                long lStayTime = 0, lArrivalTime = 0, lDepartureTime = 0, lExpectedArrivalTime = 0;
                if (!dataObj.getJSONObject("loading").equals(null)) {
                    lId = dataObj.getJSONObject("loading").getString("id");
                    lType = dataObj.getJSONObject("loading").getString("type");
                    lName = dataObj.getJSONObject("loading").getString("name");
                    lStayTime = dataObj.getJSONObject("loading").getLong("stayTime");
                    lArrivalTime = dataObj.getJSONObject("loading").getLong("arrivalTime");
                    lDepartureTime = dataObj.getJSONObject("loading").getLong("departureTime");
                    lExpectedArrivalTime = dataObj.getJSONObject("loading").getLong("expectedArrivalTime");


                    lAlt = dataObj.getJSONObject("loading").getJSONObject("location").getLong("alt");
                    lLat = dataObj.getJSONObject("loading").getJSONObject("location").getDouble("lat");
                    lLon = dataObj.getJSONObject("loading").getJSONObject("location").getDouble("lon");
                }
                //end Details About Loading

                // start more details about Offloading
                String oId = "", oType = "", oName = "";
                long oAlt = 0; double oLat = 0, oLon = 0;
                long oStayTime = 0, oArrivalTime = 0, oDepartureTime = 0, oExpectedArrivalTime = 0;
                if (!dataObj.getJSONObject("offloading").equals(null)) {
                    oId = dataObj.getJSONObject("offloading").getString("id");
                    oType = dataObj.getJSONObject("offloading").getString("type");
                    oName = dataObj.getJSONObject("offloading").getString("name");
                    oStayTime = dataObj.getJSONObject("offloading").getLong("stayTime");
                    oArrivalTime = dataObj.getJSONObject("offloading").getLong("arrivalTime");
                    oDepartureTime = dataObj.getJSONObject("offloading").getLong("departureTime");
                    oExpectedArrivalTime = dataObj.getJSONObject("offloading").getLong("expectedArrivalTime");

                    oAlt = dataObj.getJSONObject("offloading").getJSONObject("location").getLong("alt");
                    oLat = dataObj.getJSONObject("offloading").getJSONObject("location").getDouble("lat");
                    oLon = dataObj.getJSONObject("offloading").getJSONObject("location").getDouble("lon");
                }
                //end More details about offloading

                // More details about ARRIVAL
                String aId = "", aType = "", aName = "";
                long aAlt = 0; double aLat = 0, aLon = 0;
                long aStayTime = 0, aArrivalTime = 0, aDepartureTime = 0, aExpectedArrivalTime = 0;
                if (!dataObj.getJSONObject("arrival").equals(null)) {
                    aId = dataObj.getJSONObject("arrival").getString("id");
                    aType = dataObj.getJSONObject("arrival").getString("type");
                    aName = dataObj.getJSONObject("arrival").getString("name");
                    aStayTime = dataObj.getJSONObject("arrival").getLong("stayTime");
                    aArrivalTime = dataObj.getJSONObject("arrival").getLong("arrivalTime");
                    aDepartureTime = dataObj.getJSONObject("arrival").getLong("departureTime");
                    aExpectedArrivalTime = dataObj.getJSONObject("arrival").getLong("expectedArrivalTime");

                    aAlt = dataObj.getJSONObject("arrival").getJSONObject("location").getLong("alt");
                    aLat = dataObj.getJSONObject("arrival").getJSONObject("location").getDouble("lat");
                    aLon = dataObj.getJSONObject("arrival").getJSONObject("location").getDouble("lon");
                }
                //end More details about ARRIVAL

                WaybillFilter wayBill = new WaybillFilter(time, id, status, customer, vehicleId, vehicleName, confirmation,
                        driverId, driverName, dId, dType, dName, dStayTime, dArrivalTime, dDepartureTime, dExpectedArrivalTime, dAlt, dLat, dLon,
                        lId, lType, lName, lStayTime, lArrivalTime, lDepartureTime, lExpectedArrivalTime, lAlt, lLat, lLon,
                        oId, oType, oName, oStayTime, oArrivalTime, oDepartureTime, oExpectedArrivalTime, oAlt, oLat, oLon,
                        aId, aType, aName, aStayTime, aArrivalTime, aDepartureTime, aExpectedArrivalTime, aAlt, aLat, aLon);

                waybillFilters.add(wayBill);
                System.out.println("-- list size: " + waybillFilters.size());

            } else {
                // Each filter reply builds a new list, so results from an earlier request are not
                // mixed in.
                waybillFilters = new ArrayList<WaybillFilter>();
                JSONArray dataArray = jsonObject.getJSONArray("result");
                for (int i = 0; i < dataArray.length(); i++) {
                    // The same top-level "time" is copied into every record of this reply.
                    long time = jsonObject.getLong("time");
                    String id = dataArray.getJSONObject(i).getString("id");
                    String status = dataArray.getJSONObject(i).getString("status");
                    String customer = dataArray.getJSONObject(i).getString("customer");

                    String vehicleId = "", vehicleName = "";
                    // get() returns JSONObject.NULL for a JSON null, and
                    // JSONObject.NULL.equals(null) is true, so a null vehicle leaves the id and
                    // name empty. A key that is missing entirely makes get() throw instead.
                    if (!dataArray.getJSONObject(i).get("vehicle").equals(null)) {
                        vehicleId = dataArray.getJSONObject(i).getJSONObject("vehicle").getString("id");
                        vehicleName = dataArray.getJSONObject(i).getJSONObject("vehicle").getString("name");
                    }

                    String confirmation = dataArray.getJSONObject(i).getString("confirmation");

                    String driverId = "", driverName = "";
                    if (!dataArray.getJSONObject(i).get("driver").equals(null)) {
                        driverId = dataArray.getJSONObject(i).getJSONObject("driver").getString("id");
                        driverName = dataArray.getJSONObject(i).getJSONObject("driver").getString("name");
                    }

                    //start Details for departure
                    String dId = "", dType = "", dName = "";
                    long dAlt = 0; double dLat = 0, dLon = 0;
                    long dStayTime = 0, dArrivalTime = 0, dDepartureTime = 0, dExpectedArrivalTime = 0;
                    // Each of the four stops is optional in the same way: a JSON null stop keeps
                    // empty strings and zero numbers for all its fields.
                    if (!dataArray.getJSONObject(i).get("departure").equals(null)) {
                        dId = dataArray.getJSONObject(i).getJSONObject("departure").getString("id");
                        dType = dataArray.getJSONObject(i).getJSONObject("departure").getString("type");
                        dName = dataArray.getJSONObject(i).getJSONObject("departure").getString("name");
                        dStayTime = dataArray.getJSONObject(i).getJSONObject("departure").getLong("stayTime");
                        dArrivalTime = dataArray.getJSONObject(i).getJSONObject("departure").getLong("arrivalTime");
                        dDepartureTime = dataArray.getJSONObject(i).getJSONObject("departure").getLong("departureTime");
                        dExpectedArrivalTime = dataArray.getJSONObject(i).getJSONObject("departure").getLong("expectedArrivalTime");


                        dAlt = dataArray.getJSONObject(i).getJSONObject("departure").getJSONObject("location").getLong("alt");
                        dLat = dataArray.getJSONObject(i).getJSONObject("departure").getJSONObject("location").getDouble("lat");
                        dLon = dataArray.getJSONObject(i).getJSONObject("departure").getJSONObject("location").getDouble("lon");
                    }
                    //end Details for departure

                    // start more Details about Loading
                    String lId = "", lType = "", lName = "";
                    long lAlt = 0; double lLat = 0, lLon = 0;
                    long lStayTime = 0, lArrivalTime = 0, lDepartureTime = 0, lExpectedArrivalTime = 0;
                    if (!dataArray.getJSONObject(i).get("loading").equals(null)) {
                        lId = dataArray.getJSONObject(i).getJSONObject("loading").getString("id");
                        lType = dataArray.getJSONObject(i).getJSONObject("loading").getString("type");
                        lName = dataArray.getJSONObject(i).getJSONObject("loading").getString("name");
                        lStayTime = dataArray.getJSONObject(i).getJSONObject("loading").getLong("stayTime");
                        lArrivalTime = dataArray.getJSONObject(i).getJSONObject("loading").getLong("arrivalTime");
                        lDepartureTime = dataArray.getJSONObject(i).getJSONObject("loading").getLong("departureTime");
                        lExpectedArrivalTime = dataArray.getJSONObject(i).getJSONObject("loading").getLong("expectedArrivalTime");


                        lAlt = dataArray.getJSONObject(i).getJSONObject("loading").getJSONObject("location").getLong("alt");
                        lLat = dataArray.getJSONObject(i).getJSONObject("loading").getJSONObject("location").getDouble("lat");
                        lLon = dataArray.getJSONObject(i).getJSONObject("loading").getJSONObject("location").getDouble("lon");
                    }
                    //end Details About Loading

                    // start more details about Offloading
                    String oId = "", oType = "", oName = "";
                    long oAlt = 0; double oLat = 0, oLon = 0;
                    long oStayTime = 0, oArrivalTime = 0, oDepartureTime = 0, oExpectedArrivalTime = 0;
                    if (!dataArray.getJSONObject(i).get("offloading").equals(null)) {
                        oId = dataArray.getJSONObject(i).getJSONObject("offloading").getString("id");
                        oType = dataArray.getJSONObject(i).getJSONObject("offloading").getString("type");
                        oName = dataArray.getJSONObject(i).getJSONObject("offloading").getString("name");
                        oStayTime = dataArray.getJSONObject(i).getJSONObject("offloading").getLong("stayTime");
                        oArrivalTime = dataArray.getJSONObject(i).getJSONObject("offloading").getLong("arrivalTime");
                        oDepartureTime = dataArray.getJSONObject(i).getJSONObject("offloading").getLong("departureTime");
                        oExpectedArrivalTime = dataArray.getJSONObject(i).getJSONObject("offloading").getLong("expectedArrivalTime");

                        oAlt = dataArray.getJSONObject(i).getJSONObject("offloading").getJSONObject("location").getLong("alt");
                        oLat = dataArray.getJSONObject(i).getJSONObject("offloading").getJSONObject("location").getDouble("lat");
                        oLon = dataArray.getJSONObject(i).getJSONObject("offloading").getJSONObject("location").getDouble("lon");
                    }
                    //end More details about offloading

                    // More details about ARRIVAL
                    String aId = "", aType = "", aName = "";
                    long aAlt = 0; double aLat = 0, aLon = 0;
                    long aStayTime = 0, aArrivalTime = 0, aDepartureTime = 0, aExpectedArrivalTime = 0;
                    if (!dataArray.getJSONObject(i).get("arrival").equals(null)) {
                        aId = dataArray.getJSONObject(i).getJSONObject("arrival").getString("id");
                        aType = dataArray.getJSONObject(i).getJSONObject("arrival").getString("type");
                        aName = dataArray.getJSONObject(i).getJSONObject("arrival").getString("name");
                        aStayTime = dataArray.getJSONObject(i).getJSONObject("arrival").getLong("stayTime");
                        aArrivalTime = dataArray.getJSONObject(i).getJSONObject("arrival").getLong("arrivalTime");
                        aDepartureTime = dataArray.getJSONObject(i).getJSONObject("arrival").getLong("departureTime");
                        aExpectedArrivalTime = dataArray.getJSONObject(i).getJSONObject("arrival").getLong("expectedArrivalTime");

                        aAlt = dataArray.getJSONObject(i).getJSONObject("arrival").getJSONObject("location").getLong("alt");
                        aLat = dataArray.getJSONObject(i).getJSONObject("arrival").getJSONObject("location").getDouble("lat");
                        aLon = dataArray.getJSONObject(i).getJSONObject("arrival").getJSONObject("location").getDouble("lon");
                    }
                    //end More details about ARRIVAL

                    WaybillFilter wayBill = new WaybillFilter(time, id, status, customer, vehicleId, vehicleName, confirmation,
                            driverId, driverName, dId, dType, dName, dStayTime, dArrivalTime, dDepartureTime, dExpectedArrivalTime, dAlt, dLat, dLon,
                            lId, lType, lName, lStayTime, lArrivalTime, lDepartureTime, lExpectedArrivalTime, lAlt, lLat, lLon,
                            oId, oType, oName, oStayTime, oArrivalTime, oDepartureTime, oExpectedArrivalTime, oAlt, oLat, oLon,
                            aId, aType, aName, aStayTime, aArrivalTime, aDepartureTime, aExpectedArrivalTime, aAlt, aLat, aLon);

                    waybillFilters.add(wayBill);
                }
            }

            // Reached after either branch parses fully, including an empty result array, which
            // opens the list screen with no records.
            openActivity.open(ActivityWayBillList.class, false);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key or wrongly typed value anywhere in the reply ends parsing here, and
            // the list screen is not opened.
            customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
        }
    }
}
