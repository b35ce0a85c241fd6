/*
 * Collects report filter choices (site, category, vehicle or a searched vehicle, report type, date
 * range and per-report arguments) and asks the server for a report. Picking a site narrows the
 * category spinner, and picking a category narrows the vehicle spinner; each narrowed list keeps
 * entry 0 of the cached list as its first item. Pressing load, or picking a vehicle in the search
 * box, first posts a count request. Its callback builds page entries of 20 rows and then posts the
 * generate request for the first page. That callback turns the header and record arrays into rows
 * held in static fields of ActivityReportFilteredList and opens that screen. Spinner positions and
 * dates go into RememberFilter when a count is requested and are restored in onResume.
 */
package com.app.iTrackFMS.activity.report;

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
import android.widget.Spinner;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.adapter.ReportArgsAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.ReportFilter;
import com.app.iTrackFMS.model.ReportPageBean;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.minhaj.ArgumentsBean;
import com.app.iTrackFMS.model.minhaj.ReportListBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.ExpandableHeightListView;
import com.app.iTrackFMS.util.RememberFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles item selection for all four spinners in one listener and receives results for both
 * report requests through fetchDataCallback.
 */
public class ActivityReportFilter extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {

    Button btnLoadReport, btnBackToMain;
    Spinner spSites, spCategory, spVehical, spReport;
    AutoCompleteTextView actvSearch;
    EditText etStrtDate, etEndDate;

    ArrayList<Site> sites;
    ArrayList<Category> categories, categoriesFiltered;
    ArrayList<VehicalBean> vehicalBeens, vehicalBeensFiltered;

    /**
     * siteId has three states in this code. Null means nothing is chosen and blocks both requests.
     * An empty string means a vehicle was picked in the search box with no site. A number string
     * is the picked site's id. categoryId and vehicleId stay null when unset.
     */
    String siteId = null, categoryId = null, vehicleId = null;
    String reportId = null;
    ExpandableHeightListView lvArgs;
    ArrayList<ArgumentsBean> argumentsBeans;
    /**
     * Kept as a long for comparing against category and vehicle site ids; it still holds the last
     * picked site after the site spinner goes back to 0.
     */
    long selectedSiteId;
    ArrayList<ReportListBean> reportListBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the base drawer's mainContent area with this screen's layout, so every
        // findViewById below depends on that layout.
        getLayoutInflater().inflate(R.layout.activity_report_filter, mainContent);

        btnLoadReport = findViewById(R.id.btnLoadReport);
        btnBackToMain = findViewById(R.id.btnBackToMain);
        spSites = findViewById(R.id.spSites);
        spCategory = findViewById(R.id.spCategory);
        spVehical = findViewById(R.id.spVehical);
        spReport = findViewById(R.id.spReport);
        actvSearch = findViewById(R.id.actvSearch);
        lvArgs = findViewById(R.id.lvArgs);
        etEndDate = findViewById(R.id.etEndDate);
        etStrtDate = findViewById(R.id.etStrtDate);
        // Each date field shows text and keeps, in its tag, the string that requests parse with
        // DATA.getDateTimeFmt(); every request reads the tags, not the text.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spReport.setOnItemSelectedListener(this);


        btnBackToMain.setOnClickListener(v ->{
            Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are finished.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);

        });
        btnLoadReport.setOnClickListener(v ->{
            // Load always starts with the count request; the generate request is sent only from
            // the count callback.
            filterReportCountResults();
        });

        etStrtDate.setOnClickListener(v -> {
            DatePickerFragment newFragment = new DatePickerFragment(etStrtDate);
            newFragment.show(getSupportFragmentManager(), "datePicker");

        });

        etEndDate.setOnClickListener(v -> {
            try {
                // Hands the current start tag to the shared static DatePickerFragment.strtDate
                // before the end picker opens. A parse failure is only printed, and the static
                // keeps its earlier value.
                DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            DatePickerFragment newFragment = new DatePickerFragment(etEndDate);
            newFragment.show(getSupportFragmentManager(), "datePicker");

        });

        /// Vehicle search
        actvSearch.setOnItemClickListener((adapterView, view, i, l) -> {
            // Sets the site spinner back to its placeholder and clears any category. The site,
            // category and vehicle ids are then replaced by the picked vehicle's id and an empty
            // site id, and a count is requested at once.
            spSites.setSelection(0);
            categoryId = null;
            VehicalBean vehicalBean = (VehicalBean) adapterView.getItemAtPosition(i);
            vehicleId = vehicalBean.id;
            siteId = "";
            filterReportCountResults();
        });
        actvSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box drops the searched vehicle and its empty site id, so a
                // site must be picked again before a request passes validation.
                if (s.toString().isEmpty()) {
                    vehicleId = null;
                    siteId = null;
                }
            }
        });
        // The same cached vehicle list feeds the search suggestions and the category-filtered
        // vehicle spinner; a threshold of 1 shows suggestions after one typed character.
        vehicalBeens = sharedPrefsHelper.getAllVehical();
        ArrayAdapter<VehicalBean> autocompleteAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, vehicalBeens);
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(autocompleteAdapter);

        //// Site Spinner
        sites = sharedPrefsHelper.getAllSites();
        // Handlers index this same list by spinner position, so adapter order and list order must
        // match; position 0 is handled as the placeholder.
        ArrayAdapter<Site> adapterSites = new ArrayAdapter<>(activity, R.layout.my_spinner_item, sites);
        spSites.setAdapter(adapterSites);

        //// category Spinner
        categories = sharedPrefsHelper.getAllCategory();


        /// report Spinner
        reportList();

        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);

        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> drawerLayout.openDrawer(leftDrawer));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen. Restoring the site position
        // re-runs the site handler, which then restores the remembered category and vehicle
        // positions.
        setFilters();
    }

    /**
     * Reads both date tags with toString, so the tags must be set before a count request calls
     * this.
     */
    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
        RememberFilter.startDateStr = etStrtDate.getTag().toString();
        RememberFilter.endDateStr = etEndDate.getTag().toString();
    }

    public void setFilters() {
        spSites.setSelection(RememberFilter.spSitePos);
        // Dates are restored only when both remembered strings are non-empty; otherwise the fields
        // keep the values set in onCreate. Both strings must be non-null here.
        if (!RememberFilter.startDateStr.isEmpty() && !RememberFilter.endDateStr.isEmpty()) {
            etStrtDate.setText(RememberFilter.startDateStr);
            etEndDate.setText(RememberFilter.endDateStr);
            etStrtDate.setTag(RememberFilter.startDateStr);
            etEndDate.setTag(RememberFilter.endDateStr);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        switch (adapterView.getId()) {
            case R.id.spSites:
                if (position == 0) {
                    // A vehicle picked in the search keeps its siteId "" when the spinner resets.
                    if (actvSearch.getText().toString().isEmpty()) siteId = null;
                    // The placeholder branch leaves a one-item category list, so neither a
                    // category nor a vehicle can be narrowed until a real site is picked;
                    // categories must hold at least one entry.
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter<Category> adapterCategories = new ArrayAdapter<>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(adapterCategories);
                    }
                    spCategory.setEnabled(false);
                    return;
                }
                // The box is cleared before siteId is set, because the text watcher sets siteId to
                // null when the text becomes empty; done in the other order, the new site id would
                // be wiped.
                actvSearch.setText("");
                selectedSiteId = sites.get(position).id;
                siteId = "" + sites.get(position).id;
                if (categories != null) {
                    categoriesFiltered = new ArrayList<>();
                    categoriesFiltered.add(categories.get(0));
                    // For example, with categories [placeholder, A at site 5, B at site 7] and
                    // site 5 picked, the filtered list becomes [placeholder, A].
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).siteId == selectedSiteId) {
                            categoriesFiltered.add(categories.get(i));
                        }
                    }
                    ArrayAdapter<Category> adapterCategories = new ArrayAdapter<>(activity, R.layout.my_spinner_item, categoriesFiltered);
                    spCategory.setAdapter(adapterCategories);
                    spCategory.setEnabled(true);
                    // A remembered category position is reused only when it is non-zero and fits
                    // the new list, such as 1 for a two-item list. Otherwise a tooltip points at
                    // the category spinner.
                    if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size())
                        spCategory.setSelection(RememberFilter.spCategoryPos);
                    else
                        DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);

                }
                break;
            case R.id.spCategory:
                if (position == 0) {
                    // vehicleId is not cleared here, so a vehicle chosen earlier stays in the
                    // filter until the vehicle spinner returns to 0 or the search box is emptied.
                    categoryId = null;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        ArrayAdapter<VehicalBean> adapterVehicles = new ArrayAdapter<>(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                        spVehical.setAdapter(adapterVehicles);
                    }
                    spVehical.setEnabled(false);
                    return;
                }
                // The category id is read from the filtered list, because the spinner positions
                // follow categoriesFiltered, not categories.
                categoryId = "" + categoriesFiltered.get(position).id;
                long selectedCategoryId = categoriesFiltered.get(position).id;

                if (vehicalBeens != null) {
                    vehicalBeensFiltered = new ArrayList<>();
                    vehicalBeensFiltered.add(vehicalBeens.get(0));
                    for (int i = 0; i < vehicalBeens.size(); i++) {
                        // A vehicle is listed only when it matches both the last picked site and
                        // the picked category.
                        if (vehicalBeens.get(i).site_id == selectedSiteId && vehicalBeens.get(i).category_id == selectedCategoryId) {
                            vehicalBeensFiltered.add(vehicalBeens.get(i));
                        }
                    }
                    ArrayAdapter<VehicalBean> adapterVehicles = new ArrayAdapter<>(activity, R.layout.my_spinner_item, vehicalBeensFiltered);
                    spVehical.setAdapter(adapterVehicles);
                    spVehical.setEnabled(true);
                    // As with categories, the remembered vehicle position is applied only when it
                    // is non-zero and in range for the new list.
                    if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size())
                        spVehical.setSelection(RememberFilter.spVehicalPos);
                }
                break;
            case R.id.spVehical:
                if (position == 0) {
                    // The vehicle placeholder keeps a vehicle chosen through the search box, and
                    // clears vehicleId only when the box is empty.
                    if (actvSearch.getText().toString().isEmpty()) vehicleId = null;
                    return;
                }
                vehicleId = vehicalBeensFiltered.get(position).id;
                break;
            case R.id.spReport:
                // The report list has no placeholder check, so every position, 0 included, sets a
                // real report id and the title shown on the list screen.
                reportId = reportListBeans.get(position).id;
                ActivityReportFilteredList.reportTittle = reportListBeans.get(position).name;
                argumentsBeans = reportListBeans.get(position).argumentsBeans;
                // When a report has no arguments, lvArgs keeps the adapter of the previously
                // picked report. The requests read the static ReportArgsAdapter.argumentsBeans,
                // not this field.
                if (argumentsBeans != null) {
                    ReportArgsAdapter reportArgsAdapter = new ReportArgsAdapter(appCompatActivity, argumentsBeans);
                    lvArgs.setAdapter(reportArgsAdapter);
                }
                lvArgs.setExpanded(true);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void reportList() {
        // Report types come from sharedPrefsHelper rather than a request. Replacing the adapter
        // drives the first spReport selection that sets reportId.
        reportListBeans = sharedPrefsHelper.getReportTypes();
        ArrayAdapter<ReportListBean> adapterReports = new ArrayAdapter<>(activity, R.layout.my_spinner_item, reportListBeans);
        spReport.setAdapter(adapterReports);
    }

    /**
     * Builds the paged generate request. The count callback calls it with page 0 and 20 rows,
     * after the same checks already passed there.
     */
    private void filterReport(int pageIndex, int pageSize) {
        if (reportId == null || reportId.equalsIgnoreCase("")) {
            customToast.showToast(getResources().getString(R.string.str80), 0, Toast.LENGTH_SHORT);
            return;
        }

        // Only null fails this check, so the empty site id set by a searched vehicle is accepted.
        if (siteId == null) {
            customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject q = new JSONObject();
            q.put("pageIndex", pageIndex);
            q.put("pageSize", pageSize);

            JSONObject filter = new JSONObject();
            filter.put("report", reportId);
            filter.put("siteId", siteId);
            filter.put("categoryId", categoryId);
            filter.put("vehicleId", vehicleId);

            // A tag that does not parse throws into the outer catch; the exception is only printed
            // and no request is sent.
            Date startDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());
            if (!DATA.compareDates(startDate, endDate)) {

                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            } else {
                etEndDate.setError(null);
                double timeDiff = DATA.getDateDiffInHours(startDate, endDate);
                // 672 hours is 28 days. A start at 00:00 and an end 28 days later at 00:00 give
                // exactly 672 and pass; an end one hour later gives 673 and is rejected.
                if (timeDiff > 672) {
                    customToast.showToast(getResources().getString(R.string.str140), 0, Toast.LENGTH_LONG);
                    return;
                }
            }

            // Times are sent as whole epoch seconds; integer division drops the milliseconds, so a
            // getTime of 90500 becomes 90.
            filter.put("startDate", (startDate.getTime() / 1000));
            filter.put("endDate", (endDate.getTime() / 1000));

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < ReportArgsAdapter.argumentsBeans.size(); i++) {
                System.out.println("-- Report Args key: " + ReportArgsAdapter.argumentsBeans.get(i).key + " Value: " + ReportArgsAdapter.argumentsBeans.get(i).argValue);
                // Only arguments with a non-empty value are sent, and each argValue must be
                // non-null.
                if (!ReportArgsAdapter.argumentsBeans.get(i).argValue.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", ReportArgsAdapter.argumentsBeans.get(i).key);
                    jsonObject.put("value", ReportArgsAdapter.argumentsBeans.get(i).argValue);
                    jsonArray.put(jsonObject);
                }
            }
            filter.put("arguments", jsonArray);
            // Stored on the list screen so it can build its own requests from the same filter.
            ActivityReportFilteredList.filerJSON = filter;

            q.put("filter", filter);

            System.out.println("--report Filter params " + q.toString());

            new ApiManager("api/v1/report/generate", "post", q, apiCallBack, activity).loadURL();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String methodName, String api, String result) {

        try {
            JSONObject mainObject = new JSONObject(result);
            if (api.contains("api/v1/report/generate")) {
                JSONObject jsonObjectresult = mainObject.getJSONObject("result");

                JSONArray arrayHeader = jsonObjectresult.getJSONArray("header");
                JSONArray arrayRecords = jsonObjectresult.getJSONArray("records");
                // With no records, a snackbar is shown and the screen stays.
                // ActivityReportFilteredList.reportFilters keeps whatever it held before.
                if (arrayRecords.length() != 0) {
                    ActivityReportFilteredList.reportFilters = new ArrayList<>();
                    ArrayList<String> headerList = new ArrayList<>();
                    for (int i = 0; i < arrayHeader.length(); i++) {
                        headerList.add(arrayHeader.getString(i));
                    }

                    for (int i = 0; i < arrayRecords.length(); i++) {
                        ArrayList<String> reportValue = new ArrayList<>();
                        JSONObject jsonObjectRecord = arrayRecords.getJSONObject(i);
                        JSONArray jsonArrayDat = jsonObjectRecord.getJSONArray("data");
                        for (int j = 0; j < jsonArrayDat.length(); j++) {
                            String value = jsonArrayDat.getString(j);
                            // A cell whose text is "null", in any case, is shown as "-".
                            if (value.equalsIgnoreCase("null"))
                                value = "-";
                            try {
                                // A cell is reformatted when its column header mentions time or
                                // the value ends with UTC. If the header array is shorter than the
                                // row, the exception is caught and that cell keeps its value.
                                if (arrayHeader.getString(j).contains("time") || arrayHeader.getString(j).contains("Time")
                                        || value.endsWith("UTC"))
                                    value = formateReportDate(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            reportValue.add(value);
                        }
                        // Every row shares the same header list and gets its own list of values.
                        ReportFilter reportFilter = new ReportFilter(headerList, reportValue);
                        ActivityReportFilteredList.reportFilters.add(reportFilter);
                    }
                    // Opened only after all rows are built, so the list screen reads complete
                    // static data.
                    openActivity.open(ActivityReportFilteredList.class, false);
                } else {
                    customSnakeBar.showToast("No Records Found");
                }

            } else if (api.equalsIgnoreCase("api/v1/report/count-result")) {
                // The count is cast to int for the list screen; pages are derived from that int.
                long totlaCount = new JSONObject(result).getLong("result");
                ActivityReportFilteredList.totalCount = (int) totlaCount;

                // Integer division with 20 rows per page. The loop runs from 0 to pages inclusive,
                // so 45 records give 44 / 20 = 2 and three page entries, numbered 1 to 3, with
                // only the first marked true; 40 records give two.
                int pages = (ActivityReportFilteredList.totalCount - 1) / 20;
                System.out.println("-- pages " + pages);
                if (totlaCount > 0) {
                    ActivityReportFilteredList.reportPageBeans = new ArrayList<>();
                    for (int i = 0; i <= pages; i++) {
                        if (i == 0)
                            ActivityReportFilteredList.reportPageBeans.add(new ReportPageBean(i + 1, true));
                        else
                            ActivityReportFilteredList.reportPageBeans.add(new ReportPageBean(i + 1, false));
                    }
                    // The first page is fetched right away; the list screen has the page entries
                    // built above for further pages.
                    filterReport(0, 20);
                } else {
                    customSnakeBar.showToast("No Records Found");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a server time with two spaces between date and time and a trailing zone, then formats
     * it with DATA.getDateTimeFmt() in English. Any parse failure returns the input unchanged.
     */
    public static String formateReportDate(String oldDate) {
        try {
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss z");
            SimpleDateFormat myFormat = new SimpleDateFormat(DATA.getDateTimeFmt(), Locale.ENGLISH);
            return myFormat.format(fromUser.parse(oldDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldDate;
    }

    /**
     * Posts the count request with the same checks and filter as filterReport, but without paging
     * fields, and without storing the filter on the list screen.
     */
    private void filterReportCountResults() {
        if (reportId == null || reportId.equalsIgnoreCase("")) {
            customToast.showToast(getResources().getString(R.string.str80), 0, Toast.LENGTH_SHORT);
            return;
        }
        if (siteId == null) {
            customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
            return;
        }

        try {
            JSONObject q = new JSONObject();

            JSONObject filter = new JSONObject();
            filter.put("report", reportId);
            filter.put("siteId", siteId);
            filter.put("categoryId", categoryId);
            filter.put("vehicleId", vehicleId);

            Date startDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());
            if (!DATA.compareDates(startDate, endDate)) {

                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            } else {
                etEndDate.setError(null);
                double timeDiff = DATA.getDateDiffInHours(startDate, endDate);
                if (timeDiff > 672) {
                    customToast.showToast(getResources().getString(R.string.str140), 0, Toast.LENGTH_LONG);
                    return;
                }
            }

            filter.put("startDate", (startDate.getTime() / 1000));
            filter.put("endDate", (endDate.getTime() / 1000));

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < ReportArgsAdapter.argumentsBeans.size(); i++) {
                System.out.println("-- Report Args key: " + ReportArgsAdapter.argumentsBeans.get(i).key + " Value: " + ReportArgsAdapter.argumentsBeans.get(i).argValue);
                if (!ReportArgsAdapter.argumentsBeans.get(i).argValue.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", ReportArgsAdapter.argumentsBeans.get(i).key);
                    jsonObject.put("value", ReportArgsAdapter.argumentsBeans.get(i).argValue);
                    jsonArray.put(jsonObject);
                }
            }
            filter.put("arguments", jsonArray);
            q.put("filter", filter);

            // Positions and dates are remembered only after every check has passed, just before
            // the request is sent.
            saveFilters();
            new ApiManager("api/v1/report/count-result", "post", q, apiCallBack, activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
