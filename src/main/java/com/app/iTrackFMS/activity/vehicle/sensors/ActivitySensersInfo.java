/*
 * Shows sensor readings for one vehicle, chosen through static id and plate fields. On creation,
 * and again whenever another vehicle is picked from the search box, it posts a modules request.
 * fetchDataCallback then rebuilds the spinner labels and the matching card list from the returned
 * module names. It fires one data request per recognised module plus a speed request that is
 * always sent. Each data response comes back through fetchDataCallback, is dispatched by API path
 * and is rendered as label/value rows or, for temperature, as timestamped groups. Humidity and
 * temperature requests read their time range from the tags of two date-field pairs and are refused
 * before sending when the range is reversed or longer than 24 hours.
 */
package com.app.iTrackFMS.activity.vehicle.sensors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.adapter.KeyValueAdapter;
import com.app.iTrackFMS.adapter.TemperatureAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.KeyValueBean;
import com.app.iTrackFMS.model.TemperatureBean;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.VehicleFilter;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.DatePickerFragment;
import com.app.iTrackFMS.util.ExpandableHeightListView;
import com.google.maps.android.clustering.ClusterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySensersInfo extends ActivityBaseDrawer implements ApiCallBack {

    /**
     * Static, so the chosen vehicle outlives this instance. Every request parses it with
     * Long.parseLong, so it must hold digits by the time getWithModules runs; the search box below
     * overwrites it on each pick.
     */
    public static String selectedVehicleID = "", selectedVehiclePlateNo;
    /**
     * Written just before each date picker is shown: the humidity date fields write 1 and the
     * temperature date fields write 2. Being static, it can be read without a reference to this
     * activity.
     */
    public static int dateFilterFor = 1; // 1: humidity dates, 2: temperature dates
    /**
     * Spinner labels. After a modules response it holds a placeholder first, then one label per
     * card in allSensorViews in the same order, then a final label that the spinner listener
     * treats as showing every card. The listener depends on that offset of one.
     */
    List<String> sensorsList;
    /**
     * Cards the spinner can show. It starts as all six cards and is rebuilt to only the vehicle's
     * modules plus speed, so card index i matches spinner position i + 1.
     */
    List<CardView> allSensorViews;
    Spinner spSensor;
    ArrayAdapter<String> spSensorAdapter;
    ExpandableHeightListView lvCanbusInfo, lvSpeedInfo, lvWeightInfo, lvFuelInfo, lvHumidityInfo;
    ListView lvTemperatureInfo;
    EditText etStrtDate, etEndDate, etStrtDateTemp, etEndDateTemp;
    private ClusterManager<VehicleFilter> mClusterManager;
    LinearLayout bottomLay,
            layNoSensor,
            layNoCanbusData,
            layNoSpeedData,
            layNoWeightData,
            layNoHumidityData,
            layNoFuelData,
            layNoTemperatureData;
    ImageView ivPlay;
    Button btnBackTo, btnBackToMain, btnSpeedHours;
    CardView cvCanbus, cvSpeed, cvWeight, cvHumidity, cvFuel, cvTemperature;
    AutoCompleteTextView actvSearch;
    TextView tvVehicleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_sensors_info, mainContent);

        etStrtDate = (EditText) findViewById(R.id.etStrtDate);
        etEndDate = (EditText) findViewById(R.id.etEndDate);
        spSensor = (Spinner) findViewById(R.id.spSensor);
        bottomLay = (LinearLayout) findViewById(R.id.bottomLay);
        ivPlay = (ImageView) findViewById(R.id.ivPlay);
        btnBackTo = (Button) findViewById(R.id.btnBackTo);
        btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
        layNoCanbusData = (LinearLayout) findViewById(R.id.layNoCanbusData);
        lvCanbusInfo = (ExpandableHeightListView) findViewById(R.id.lvCanbusInfo);
        layNoSpeedData = (LinearLayout) findViewById(R.id.layNoSpeedData);
        lvSpeedInfo = (ExpandableHeightListView) findViewById(R.id.lvSpeedInfo);
        layNoWeightData = (LinearLayout) findViewById(R.id.layNoWeightData);
        lvWeightInfo = (ExpandableHeightListView) findViewById(R.id.lvWeightInfo);
        etStrtDateTemp = (EditText) findViewById(R.id.etStrtDateTemp);
        etEndDateTemp = (EditText) findViewById(R.id.etEndDateTemp);
        layNoFuelData = (LinearLayout) findViewById(R.id.layNoFuelData);
        layNoTemperatureData = (LinearLayout) findViewById(R.id.layNoTemperatureData);
        lvFuelInfo = (ExpandableHeightListView) findViewById(R.id.lvFuelInfo);
        lvTemperatureInfo = (ListView) findViewById(R.id.lvTemperatureInfo);
        layNoHumidityData = (LinearLayout) findViewById(R.id.layNoHumidityData);
        lvHumidityInfo = (ExpandableHeightListView) findViewById(R.id.lvHumidityInfo);
        cvCanbus = (CardView) findViewById(R.id.cvCanbus);
        cvSpeed = (CardView) findViewById(R.id.cvSpeed);
        cvWeight = (CardView) findViewById(R.id.cvWeight);
        cvHumidity = (CardView) findViewById(R.id.cvHumidity);
        cvFuel = (CardView) findViewById(R.id.cvFuel);
        cvTemperature = (CardView) findViewById(R.id.cvTemperature);
        layNoSensor = (LinearLayout) findViewById(R.id.layNoSensor);
        btnSpeedHours = (Button) findViewById(R.id.btnSpeedHours);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        tvVehicleNo = (TextView) findViewById(R.id.tvVehicleNo);

        // Copied into an ArrayList because Arrays.asList is fixed-size, and the modules callback
        // later calls clear() and add() on this list, which would throw
        // UnsupportedOperationException.
        allSensorViews = new ArrayList<>(Arrays.asList(cvCanbus, cvSpeed, cvWeight, cvHumidity, cvFuel, cvTemperature));


        btnBackTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are removed rather than a second copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Initial labels come from a resource array until the modules response replaces them; it
        // is wrapped in an ArrayList for the same fixed-size reason as allSensorViews.
        sensorsList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.sensors_array)));
        spSensor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selPos, long id) {
                // Position 0 is the placeholder: every card in the current list is hidden and the
                // no-sensor layout is shown instead.
                if (selPos == 0) {
                    for (CardView cv :
                            allSensorViews) cv.setVisibility(View.GONE);
                    layNoSensor.setVisibility(View.VISIBLE);
                } else if (selPos == sensorsList.size() - 1) {
                    for (CardView cv :
                            allSensorViews) cv.setVisibility(View.VISIBLE);
                    layNoSensor.setVisibility(View.GONE);
                } else {
                    // Otherwise exactly one card is shown, at allSensorViews.get(selPos - 1). With
                    // modules ["FUEL","CANBUS"], the labels are [placeholder, fuel, canbus, speed,
                    // final] and the cards are [cvFuel, cvCanbus, cvSpeed]; position 2 shows only
                    // cvCanbus, and position 4 equals size - 1, so it shows all three.
                    for (CardView cv :
                            allSensorViews) cv.setVisibility(View.GONE);
                    allSensorViews.get(selPos - 1).setVisibility(View.VISIBLE);
                    layNoSensor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The adapter keeps the sensorsList object itself, which is why the callback can mutate
        // that list and call notifyDataSetChanged instead of building a new adapter.
        spSensorAdapter = new ArrayAdapter<String>(activity, R.layout.my_spinner_item, sensorsList);
        spSensor.setAdapter(spSensorAdapter);

        // Sets up the humidity date pair before any request reads it. Later code parses each
        // field's tag, not its text, with DATA.getDateTimeFmt(), so whatever sets those tags must
        // use that format.
        DATA.setDateWith24HrInterval(etEndDate, etStrtDate);

        etStrtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the humidity pair as the one being edited before the picker opens.
                dateFilterFor = 1;
                DialogFragment newFragment = new DatePickerFragment(etStrtDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFilterFor = 1;
                // Before the end picker opens, the current start tag is parsed into the static
                // DatePickerFragment.strtDate. If the tag is missing or unparseable, the exception
                // is printed and the picker still opens with whatever strtDate last held.
                try {
                    DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogFragment newFragment = new DatePickerFragment(etEndDate);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });


        // Same setup for the temperature date pair, which getTemperatureData reads independently
        // of the humidity pair.
        DATA.setDateWith24HrInterval(etEndDateTemp, etStrtDateTemp);

        etStrtDateTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFilterFor = 2;
                DialogFragment newFragment = new DatePickerFragment(etStrtDateTemp);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        etEndDateTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the humidity end-date handler with dateFilterFor set to 2. Because
                // strtDate is static, whichever end picker opened last decides its value.
                dateFilterFor = 2;
                try {
                    DatePickerFragment.strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDateTemp.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DialogFragment newFragment = new DatePickerFragment(etEndDateTemp);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });


        // The hour picker receives the button itself; the default speed requests elsewhere in this
        // class ask for 12 hours.
        btnSpeedHours.setOnClickListener(view -> {
            DATA.showNumPickerDialog(btnSpeedHours, activity);
        });

        // Vehicles come from shared preferences. ArrayAdapter displays each VehicalBean through
        // its toString(), and a threshold of 1 shows suggestions after the first typed character.
        ArrayList<VehicalBean> vehicalList = sharedPrefsHelper.getAllVehical();
        ArrayAdapter arrayAdapter = new ArrayAdapter<VehicalBean>(activity,
                android.R.layout.simple_dropdown_item_1line,
                vehicalList);
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(arrayAdapter);
        actvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position refers to the filtered suggestion list, so the item is fetched
                // through adapterView.getItemAtPosition rather than by indexing vehicalList. Both
                // static fields are set before getWithModules reads them.
                selectedVehicleID = ((VehicalBean) adapterView.getItemAtPosition(i)).id;
                selectedVehiclePlateNo = ((VehicalBean) adapterView.getItemAtPosition(i)).plateNo;
                getWithModules();
            }
        });

        // The temperature list is a plain ListView, while the other lists are expanded to full
        // height, so it has to scroll inside its scrolling parent on its own.
        lvTemperatureInfo.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;

            }

            // Handle ListView touch events.
            v.onTouchEvent(event);
            // Because the listener forwards the event to v.onTouchEvent itself, returning true
            // marks each event as handled here.
            return true;
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));
        // The first load relies on selectedVehicleID having been set before launch. With the
        // default empty string, parsing fails inside getWithModules, the exception is printed and
        // no request is sent.
        getWithModules();
    }

    /**
     * Requests every feed with default arguments, whatever the modules are: speed for 12 hours
     * with the flag off, humidity with it off and temperature with it on.
     */
    private void getAllSensorsData() {
        getCanbusData();
        getSpeedData(12, false);
        getWeightData();
        getHumidityData(false);
        getFuelData();
        getTemperatureData(true);
    }

    /**
     * Shows the plate number, resets the spinner and posts the vehicle id, naming this activity as
     * the callback; the data requests pass the inherited apiCallBack instead. Catching Exception
     * also covers a NumberFormatException from a non-numeric id.
     */
    private void getWithModules() {
        try {
            tvVehicleNo.setText(selectedVehiclePlateNo);
            // Returns the spinner to the placeholder, whose listener branch hides the cards in the
            // current list, before the response replaces that list.
            spSensor.setSelection(0);
            JSONObject params = new JSONObject();
            params.put("id", Long.parseLong(selectedVehicleID));
            new ApiManager("/api/v1/vehicle/get-with-modules", "post", params, ActivitySensersInfo.this,
                    activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No shouldShowPD value is set here, so this request uses whatever the previous request left
     * in that static flag. Only JSONException is caught; this method is reached after
     * getWithModules has already parsed the same id.
     */
    private void getCanbusData() {
        try {
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            new ApiManager("/api/v1/vehicle/get-canbus-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getSpeedData(int numberOfHours, boolean showPD) {
        try {
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            j_obj.put("numberOfHours", numberOfHours);
            // The flag is a static on ApiManager shared by all requests, so it is set immediately
            // before constructing the request that should use it.
            ApiManager.shouldShowPD = showPD;
            new ApiManager("/api/v1/vehicle/get-speed-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getWeightData() {
        try {
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            // Always false for weight, whatever an earlier request set.
            ApiManager.shouldShowPD = false;
            new ApiManager("/api/v1/vehicle/get-weight-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the humidity range, then posts it in epoch seconds. Each failed check shows a
     * toast and returns without any request.
     */
    public void getHumidityData(boolean showPD) {
        try {
            Date strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDate.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDate.getTag().toString());
            // A false result marks the end field with an error and shows both tags in the toast; a
            // true result clears any earlier error on that field.
            if (DATA.compareDates(strtDate, endDate)) {
                etEndDate.setError(null);
            } else {
                etEndDate.setError("");
                customToast.showToast("The end date " + etEndDate.getTag().toString() + " can't be less than start date: " + etStrtDate.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            }
            // A span of 25 hours is rejected with a resource message, while 24 passes, because the
            // check is strictly greater than 24.
            long hours = DATA.getDateDiffInHours(strtDate, endDate);
            if (hours > 24) {
                customToast.showToast(getResources().getString(R.string.str167), 0, Toast.LENGTH_LONG);
                return;
            }
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            // Integer division drops the milliseconds: a getTime() of 1,500,000,999 ms is sent as
            // 1,500,000 seconds.
            j_obj.put("startTime", strtDate.getTime() / 1000);
            j_obj.put("endTime", endDate.getTime() / 1000);
            ApiManager.shouldShowPD = showPD;
            new ApiManager("/api/v1/vehicle/get-humidity-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFuelData() {
        try {
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            ApiManager.shouldShowPD = false;
            new ApiManager("/api/v1/vehicle/get-fuel-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same validation and encoding as getHumidityData, but it reads the temperature date pair and
     * posts to the temperature path.
     */
    public void getTemperatureData(boolean showPD) {
        try {
            Date strtDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etStrtDateTemp.getTag().toString());
            Date endDate = new SimpleDateFormat(DATA.getDateTimeFmt()).parse(etEndDateTemp.getTag().toString());
            if (DATA.compareDates(strtDate, endDate)) {
                etEndDateTemp.setError(null);
            } else {
                etEndDateTemp.setError("");
                customToast.showToast("The end date " + etEndDateTemp.getTag().toString() + " can't be less than start date: " + etStrtDateTemp.getTag().toString(), 0, Toast.LENGTH_LONG);
                return;
            }
            long hours = DATA.getDateDiffInHours(strtDate, endDate);
            if (hours > 24) {
                customToast.showToast(getResources().getString(R.string.str167), 0, Toast.LENGTH_LONG);
                return;
            }
            JSONObject j_obj = new JSONObject();
            j_obj.put("id", Long.parseLong(selectedVehicleID));
            j_obj.put("startTime", strtDate.getTime() / 1000);
            j_obj.put("endTime", endDate.getTime() / 1000);
            ApiManager.shouldShowPD = showPD;
            new ApiManager("/api/v1/vehicle/get-temperature-data", "post", j_obj, apiCallBack,
                    activity).loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String requestLabel, String apiName, String responseStr) {
        if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-with-modules")) {
            try {
                JSONArray moduleList = new JSONObject(responseStr).getJSONObject("result").
                        getJSONArray("modules");
                // Rebuilds both lists in lockstep. The placeholder label has no card, which
                // creates the offset of one that the spinner listener expects.
                sensorsList.clear();
                sensorsList.add(getResources().getString(R.string.str170));
                allSensorViews.clear();
                // Module names are matched case-insensitively, and unrecognised names are skipped.
                // Each match adds a label and a card and fires that module's request, so requests
                // go out in module order; ["fuel","Canbus","GPS"] yields fuel, then canbus, and
                // GPS is ignored.
                for (int i = 0; i < moduleList.length(); i++) {
                    String module = moduleList.getString(i);
                    if (module.equalsIgnoreCase("CANBUS")) {
                        sensorsList.add(getResources().getString(R.string.str158));
                        allSensorViews.add(cvCanbus);
                        getCanbusData();
                    } else if (module.equalsIgnoreCase("WEIGHT")) {
                        sensorsList.add(getResources().getString(R.string.str162));
                        allSensorViews.add(cvWeight);
                        getWeightData();
                    } else if (module.equalsIgnoreCase("HUMIDITY")) {
                        sensorsList.add(getResources().getString(R.string.str164));
                        allSensorViews.add(cvHumidity);
                        getHumidityData(false);
                    } else if (module.equalsIgnoreCase("FUEL")) {
                        sensorsList.add(getResources().getString(R.string.str168));
                        allSensorViews.add(cvFuel);
                        getFuelData();
                    } else if (module.equalsIgnoreCase("TEMPERATURE")) {
                        sensorsList.add(getResources().getString(R.string.str169));
                        allSensorViews.add(cvTemperature);
                        getTemperatureData(true);
                    }
                }
                // Speed is appended after the loop whatever the modules are, so its card is always
                // last and the list is never empty.
                sensorsList.add(getResources().getString(R.string.str159));
                allSensorViews.add(cvSpeed);
                getSpeedData(12, false);

                // The final label has no card. It sits at size() - 1, which the listener treats as
                // showing every card.
                sensorsList.add(getResources().getString(R.string.str171));
                spSensorAdapter.notifyDataSetChanged();

                System.out.println("-- sensor list size : " + sensorsList.size());
                System.out.println("-- allSensorViews size : " + allSensorViews.size());
                try {
                    // Selecting the final entry shows every card in the rebuilt list.
                    spSensor.setSelection(sensorsList.size() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The "No" button leaves the screen. The other button returns focus to the vehicle
                // search and opens the keyboard so another vehicle can be picked. Only the speed
                // card means the vehicle has no modules.
                if (allSensorViews.size() == 1) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getResources().getString(R.string.str184))
                            .setPositiveButton(getResources().getString(R.string.str187), (dialogInterface, i) -> {
                                finish();
                            })
                            .setNegativeButton(getResources().getString(R.string.str188), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    actvSearch.setSelection(actvSearch.getText().length());
                                    actvSearch.requestFocus();
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    mgr.showSoftInput(actvSearch, InputMethodManager.SHOW_FORCED);
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-canbus-data")) {
            try {
                // getJSONObject throws when result is missing or is not an object, so that case
                // ends in the catch block with its toast, not in the else branch.
                JSONObject jsonObj = new JSONObject(responseStr).getJSONObject("result");
                if (jsonObj != null) {
                    ArrayList<KeyValueBean> arrList = new ArrayList<>();
                    // Each key becomes one row, with getString turning numeric or boolean values
                    // into text. The label is split on camel case first, then WordUtils.capitalize
                    // uppercases the first letter of each whitespace-separated word.
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObj.getString(key);
                        arrList.add(new KeyValueBean(WordUtils.capitalize(DATA.splitCamelCase(key)), value));
                    }
                    lvCanbusInfo.setAdapter(new KeyValueAdapter(activity, arrList));
                    lvCanbusInfo.setExpanded(true);
                    // An empty result object still installs an adapter with no rows and shows the
                    // no-data layout.
                    layNoCanbusData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoCanbusData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-speed-data")) {
            try {
                // optJSONObject returns null when result is missing or is not an object, and the
                // else branch shows the no-data layout.
                JSONObject jsonObj = new JSONObject(responseStr).optJSONObject("result");
                if (jsonObj != null) {
                    ArrayList<KeyValueBean> arrList = new ArrayList<>();
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObj.getString(key);
                        arrList.add(new KeyValueBean(WordUtils.capitalize(DATA.splitCamelCase(key)), value));
                    }
                    lvSpeedInfo.setAdapter(new KeyValueAdapter(activity, arrList));
                    lvSpeedInfo.setExpanded(true);
                    layNoSpeedData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoSpeedData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-weight-data")) {
            try {
                JSONObject jsonObj = new JSONObject(responseStr).optJSONObject("result");
                if (jsonObj != null) {
                    ArrayList<KeyValueBean> arrList = new ArrayList<>();
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObj.getString(key);
                        // Here capitalize runs on the raw key before splitting, so unless the key
                        // already contains spaces only its first letter is raised. Canbus and
                        // speed labels capitalize after splitting instead.
                        arrList.add(new KeyValueBean(DATA.splitCamelCase(WordUtils.capitalize(key)), value));
                    }
                    lvWeightInfo.setAdapter(new KeyValueAdapter(activity, arrList));
                    lvWeightInfo.setExpanded(true);
                    layNoWeightData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoWeightData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-fuel-data")) {
            try {
                JSONObject jsonObj = new JSONObject(responseStr).optJSONObject("result");
                if (jsonObj != null) {
                    ArrayList<KeyValueBean> arrList = new ArrayList<>();
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObj.getString(key);
                        arrList.add(new KeyValueBean(DATA.splitCamelCase(WordUtils.capitalize(key)), value));
                    }
                    lvFuelInfo.setAdapter(new KeyValueAdapter(activity, arrList));
                    lvFuelInfo.setExpanded(true);
                    layNoFuelData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoFuelData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-humidity-data")) {
            try {
                JSONObject jsonObj = new JSONObject(responseStr).optJSONObject("result");
                if (jsonObj != null) {
                    ArrayList<KeyValueBean> arrList = new ArrayList<>();
                    Iterator<String> keys = jsonObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = jsonObj.getString(key);
                        arrList.add(new KeyValueBean(DATA.splitCamelCase(WordUtils.capitalize(key)), value));
                    }
                    lvHumidityInfo.setAdapter(new KeyValueAdapter(activity, arrList));
                    lvHumidityInfo.setExpanded(true);
                    layNoHumidityData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoHumidityData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        } else if (apiName.equalsIgnoreCase("/api/v1/vehicle/get-temperature-data")) {
            try {
                // Temperature results are an array. Each element needs deviceTime and a
                // temperaturePerType object; if either is missing, the whole response goes to the
                // catch block. Keys are shown as received, and rows follow the array order.
                JSONArray jsonArray = new JSONObject(responseStr).optJSONArray("result");
                if (jsonArray != null) {
                    ArrayList<TemperatureBean> arrList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String deviceTime = jsonArray.getJSONObject(i).getString("deviceTime");
                        JSONObject jsonObj = jsonArray.getJSONObject(i).getJSONObject("temperaturePerType");
                        ArrayList<KeyValueBean> arrValueList = new ArrayList<>();
                        Iterator<String> keys = jsonObj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = jsonObj.getString(key);
                            arrValueList.add(new KeyValueBean(key, value));
                        }
                        arrList.add(new TemperatureBean(deviceTime, arrValueList));
                    }
                    // No setExpanded call here, because this list is a plain ListView that scrolls
                    // within its own bounds.
                    lvTemperatureInfo.setAdapter(new TemperatureAdapter(activity, arrList));
                    layNoTemperatureData.setVisibility(arrList.isEmpty() ? View.VISIBLE :
                            View.GONE);
                } else {
                    layNoTemperatureData.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        }
    }
}
