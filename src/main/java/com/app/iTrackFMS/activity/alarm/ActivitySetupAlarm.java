/*
 * Builds and saves an alarm group: the user picks a site, then a category narrowed to that site,
 * then a vehicle narrowed to both, optionally a geofence, names the group and ticks alarm types.
 * Every spinner reports to onItemSelected, which rebuilds the dependent spinner's adapter and
 * keeps the chosen ids in the string fields. The save button validates the input, stores spinner
 * positions in RememberFilter, and setupAlarm posts a JSON body to a create or update path.
 * fetchDataCallback closes the screen when the reply reports success. In edit mode the static
 * notifGroupBeanForEdit must be set before launch, because onCreate, the selection handler and
 * setupAlarm all read it.
 */
package com.app.iTrackFMS.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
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
import com.app.iTrackFMS.adapter.AlrmTypeAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.AlarmType;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.NotifGroupBean;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.ExpandableHeightGridView;
import com.app.iTrackFMS.util.RememberFilter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySetupAlarm extends ActivityBaseDrawer implements AdapterView.OnItemSelectedListener, ApiCallBack {
    EditText etGroupName;
    Spinner spGeofence, spSites, spCategory, spVehical;
    boolean isForEdit = false;
    /**
     * Null means nothing is chosen in that spinner. Android's JSONObject.put drops a key whose
     * value is null, so an unset id is left out of the request rather than sent as an empty value.
     */
    String siteId = null, categoryId = null, vehicleId = null, geofenceId = null;
    ArrayList<Site> sites;
    ArrayList<KeyValue> alarmTypes;
    ArrayList<AlarmType> alarmTypesArray;
    ArrayList<Category> categories, categoriesFiltered;
    /**
     * Static, so the caller assigns it before starting this screen with isForEdit true. Its saved
     * types, site, category, vehicle, geofence, name and id drive both the prefilled form and the
     * update request.
     */
    public static NotifGroupBean notifGroupBeanForEdit;
    ApiCallBack apiCallBack;
    AutoCompleteTextView actvSearch;
    Button btnLoadDriver, btnBackToMain;
    ExpandableHeightGridView gvAlarmType;
    AlrmTypeAdapter alrmTypeAdapter;
    ArrayList<Geofence> geofences;

    @Override
    protected void onResume() {
        // Runs after onCreate and on every return to the screen. Edit mode reapplies the saved
        // group's site and geofence. Otherwise only the remembered site position is restored, and
        // the rest follows through the selection cascade.
        if (isForEdit)
            setupDataForEdit();
        else
            setFilters();
        super.onResume();
    }

    ArrayList<VehicalBean> vehicalBeens, vehicalBeensFiltered;
    /**
     * Numeric id of the chosen site, kept so the category branch can also match vehicles by site.
     * It is not cleared when the site returns to position 0.
     */
    long selectedSiteId;

    /**
     * Saves positions, not ids, into static fields, so they are only meaningful against the same
     * filtered lists when the screen is rebuilt.
     */
    public void saveFilters() {
        RememberFilter.spSitePos = spSites.getSelectedItemPosition();
        RememberFilter.spCategoryPos = spCategory.getSelectedItemPosition();
        RememberFilter.spVehicalPos = spVehical.getSelectedItemPosition();
    }

    /**
     * Only the site is set here. Category and vehicle positions index into lists that exist only
     * after the site and category branches of onItemSelected have filtered them, so those branches
     * apply them.
     */
    public void setFilters() {
        spSites.setSelection(RememberFilter.spSitePos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_setup_alarm, mainContent);

        isForEdit = getIntent().getBooleanExtra("isForEdit", false);
        // Handed to ApiManager so that request results come back to fetchDataCallback on this
        // activity.
        apiCallBack = this;

        btnLoadDriver = (Button) findViewById(R.id.btnLoadDriver);
        btnBackToMain = (Button) findViewById(R.id.btnBackToMain);
        spSites = (Spinner) findViewById(R.id.spSites);
        spCategory = (Spinner) findViewById(R.id.spCategory);
        spVehical = (Spinner) findViewById(R.id.spVehical);
        spGeofence = (Spinner) findViewById(R.id.spGeofence);
        actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
        gvAlarmType = (ExpandableHeightGridView) findViewById(R.id.gvAlarmType);

        spSites.setOnItemSelectedListener(this);
        spCategory.setOnItemSelectedListener(this);
        spVehical.setOnItemSelectedListener(this);
        spGeofence.setOnItemSelectedListener(this);

        etGroupName = (EditText) findViewById(R.id.etGroupName);
        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        // Index 0 of the site, category, vehicle and geofence lists is treated as a "none chosen"
        // entry by onItemSelected, so each list is expected to begin with such an entry.
        sites = sharedPrefsHelper.getAllSites();
        ArrayAdapter<Site> adapter = new ArrayAdapter<Site>(
                activity,
                R.layout.my_spinner_item,
                sites);
        spSites.setAdapter(adapter);


        // get category list
        categories = sharedPrefsHelper.getAllCategory();

        // get vehical list
        vehicalBeens = sharedPrefsHelper.getAllVehical();

        // Vehical filter
        ArrayAdapter<VehicalBean> adaptervehical;
        adaptervehical = new ArrayAdapter<VehicalBean>(
                activity,
                android.R.layout.simple_dropdown_item_1line,
                vehicalBeens);
        // Suggestions appear after one typed character and come from the full vehicle list,
        // independent of the site and category filters.
        actvSearch.setThreshold(1);
        actvSearch.setAdapter(adaptervehical);

        // geofence
        geofences = sharedPrefsHelper.getAllGeofence();
        ArrayAdapter<Geofence> adaptergeofence = new ArrayAdapter<Geofence>(
                activity,
                R.layout.my_spinner_item,
                geofences);
        spGeofence.setAdapter(adaptergeofence);


        // get alarm types, skipping the first entry
        alarmTypes = sharedPrefsHelper.getAlarmTypes();
        alarmTypesArray  = new ArrayList<AlarmType>();
        // Index 0 is skipped. In edit mode a type starts ticked when its key is in the saved
        // types; for example, entries [first, A, B] with saved types [B] give a grid of A unticked
        // and B ticked.
        for (int i=0;i<alarmTypes.size();i++){
            if (i!=0){
                if (isForEdit){
                    boolean isSel = false;
                    isSel =  notifGroupBeanForEdit.types.contains(alarmTypes.get(i).key);
                    alarmTypesArray.add(new AlarmType(alarmTypes.get(i).key,alarmTypes.get(i).value,isSel));
                }else{
                    alarmTypesArray.add(new AlarmType(alarmTypes.get(i).key,alarmTypes.get(i).value,false));
                }
            }
        }
        alrmTypeAdapter = new AlrmTypeAdapter(activity,alarmTypesArray);
        gvAlarmType.setAdapter(alrmTypeAdapter);
        gvAlarmType.setExpanded(true);

        //---- button on click

        btnLoadDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // siteId stays null until a site other than position 0 is picked, so a site is the
                // one required filter.
                if (siteId == null) {
                    customToast.showToast(getResources().getString(R.string.str26), 0, Toast.LENGTH_SHORT);
                    return;
                }
                String groupname = etGroupName.getText().toString();
                if (groupname.isEmpty()){
                    // An empty message still sets the field's error state and marks it, while the
                    // toast carries the text.
                    etGroupName.setError("");
                    customToast.showToast(getResources().getString(R.string.str67), 0, Toast.LENGTH_SHORT);
                    return;
                }

                // Reads the isSelected flags on the same AlarmType objects that were given to the
                // grid adapter, keeping the keys of the ticked ones in grid order.
                ArrayList<String> selectedTypes = new ArrayList<>();
                for(int i=0;i<alarmTypesArray.size();i++){
                    System.out.println("--type: "+alarmTypesArray.get(i).key +" issel: "+ alarmTypesArray.get(i).isSelected);
                    if (alarmTypesArray.get(i).isSelected){
                        selectedTypes.add(alarmTypesArray.get(i).key);
                    }
                }

                if(selectedTypes.isEmpty()){
                    customToast.showToast(getResources().getString(R.string.str66), 0, Toast.LENGTH_SHORT);
                    return;
                }

                // Positions are remembered before the request is sent, whatever its outcome.
                saveFilters();
                setupAlarm(groupname, selectedTypes);

            }
        });

        // show tool tip
        DATA.showToolTip(activity, getResources().getString(R.string.str27), spSites);

        // back button
        findViewById(R.id.ivBackGMgm).setOnClickListener(v -> {onBackPressed(); });

        // side menu button
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> {drawerLayout.openDrawer(leftDrawer); });
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // One listener serves all four spinners and dispatches on the view id. The position i
        // indexes whichever list currently backs that spinner's adapter.
        switch (adapterView.getId()) {
            case R.id.spSites:
                // Going back to the first site entry clears siteId and leaves the category spinner
                // holding only its first entry, disabled.
                if (i == 0) {
                    siteId = null;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        // The first category entry is always carried over at the head, so
                        // categories must not be empty.
                        categoriesFiltered.add(categories.get(0));
                        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(adapter);
                    }
                    spCategory.setEnabled(false);
                } else {
                    selectedSiteId = sites.get(i).id;
                    siteId = "" + sites.get(i).id;
                    if (categories != null) {
                        categoriesFiltered = new ArrayList<>();
                        categoriesFiltered.add(categories.get(0));
                        // Example: site id 7 with categories [first, c1 site 7, c2 site 3, c3 site
                        // 7] gives the filtered list [first, c1, c3].
                        for (int j = 0; j < categories.size(); j++) {
                            if (categories.get(j).siteId == selectedSiteId)
                                categoriesFiltered.add(categories.get(j));
                        }
                        ArrayAdapter<Category> adapter = new ArrayAdapter<Category>(activity, R.layout.my_spinner_item, categoriesFiltered);
                        spCategory.setAdapter(adapter);
                        spCategory.setEnabled(true);

                        DATA.showToolTip(activity, getResources().getString(R.string.str28), spCategory);

                        // Edit mode selects the category whose id text equals the saved
                        // categoryId, ignoring case, and a later match overrides an earlier one.
                        // Otherwise a remembered position is reused only if it is nonzero and
                        // inside the new list; with three entries, a saved 4 is ignored.
                        if (isForEdit) {
                            if (categoriesFiltered != null) {
                                for (int j = 0; j < categoriesFiltered.size(); j++) {
                                    if (notifGroupBeanForEdit.categoryId.equalsIgnoreCase("" + categoriesFiltered.get(j).id))
                                        spCategory.setSelection(j);
                                }
                            }
                        } else {
                            if (RememberFilter.spCategoryPos != 0 && RememberFilter.spCategoryPos < categoriesFiltered.size())
                                spCategory.setSelection(RememberFilter.spCategoryPos);
                        }
                    }
                }
                break;

            case R.id.spCategory:
                if (i == 0) {
                    categoryId = null;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        ArrayAdapter<VehicalBean> vehicalBeenArrayAdapter = new ArrayAdapter<VehicalBean>(
                                activity,
                                R.layout.my_spinner_item,
                                vehicalBeensFiltered);
                        spVehical.setAdapter(vehicalBeenArrayAdapter);
                    }
                    spVehical.setEnabled(false);
                } else {
                    // categoriesFiltered is read here, so the site branch must have built it
                    // before a category position other than 0 can be picked.
                    categoryId = categoriesFiltered.get(i).id + "";
                    long selectedCategoryId = categoriesFiltered.get(i).id;
                    if (vehicalBeens != null) {
                        vehicalBeensFiltered = new ArrayList<>();
                        vehicalBeensFiltered.add(vehicalBeens.get(0));
                        for (int j = 0; j < vehicalBeens.size(); j++) {
                            // Both ids must match. For example, with site 7 and category 12, a
                            // vehicle at site 7 in category 5 is dropped.
                            if (vehicalBeens.get(j).site_id == selectedSiteId && vehicalBeens.get(j).category_id == selectedCategoryId)
                                vehicalBeensFiltered.add(vehicalBeens.get(j));
                        }
                        ArrayAdapter<VehicalBean> vehicalBeenArrayAdapter = new ArrayAdapter<VehicalBean>(
                                activity,
                                R.layout.my_spinner_item,
                                vehicalBeensFiltered);
                        spVehical.setAdapter(vehicalBeenArrayAdapter);
                        // A chosen geofence keeps the vehicle spinner locked.
                        spVehical.setEnabled(geofenceId == null);

                        if (isForEdit) {
                            if (vehicalBeensFiltered != null) {
                                for (int j = 0; j < vehicalBeensFiltered.size(); j++) {
                                    // Mirrors the category restore: the saved vehicleId is
                                    // compared as text, and the last matching position wins.
                                    if (notifGroupBeanForEdit.vehicleId.equalsIgnoreCase("" + vehicalBeensFiltered.get(j).id))
                                        spVehical.setSelection(j);
                                }
                            }
                        } else {
                            if (RememberFilter.spVehicalPos != 0 && RememberFilter.spVehicalPos < vehicalBeensFiltered.size())
                                spVehical.setSelection(RememberFilter.spVehicalPos);
                        }
                    }
                }
                break;

            case R.id.spGeofence:
                // Clearing the geofence unlocks the vehicle spinner. Choosing one resets the
                // vehicle to its first entry and locks it, so a group can hold a geofence or a
                // picked vehicle.
                if (i == 0) {
                    geofenceId = null;
                    spVehical.setEnabled(true);
                } else {
                    geofenceId = geofences.get(i).id + "";
                    spVehical.setSelection(0);
                    spVehical.setEnabled(false);
                    DATA.showToolTip(activity, getResources().getString(R.string.str29), spVehical);
                }
                break;

            case R.id.spVehical:
                if (i == 0) {
                    vehicleId = null;
                } else {
                    // The vehicle id is already a string and is stored unchanged.
                    vehicleId = vehicalBeensFiltered.get(i).id;
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Only the name, site and geofence are set directly. Category and vehicle are then picked by
     * the site and category branches of onItemSelected using the same saved bean. equalsIgnoreCase
     * is called on the saved siteId and geofenceId, so both must be non-null.
     */
    public void setupDataForEdit() {

        etGroupName.setText(notifGroupBeanForEdit.name);

        if (sites != null) {
            for (int j = 0; j < sites.size(); j++) {
                if (notifGroupBeanForEdit.siteId.equalsIgnoreCase("" + sites.get(j).id))
                    spSites.setSelection(j);
            }
        }

        if (geofences != null) {
            for (int j = 0; j < geofences.size(); j++) {
                if (notifGroupBeanForEdit.geofenceId.equalsIgnoreCase("" + geofences.get(j).id))
                    spGeofence.setSelection(j);
            }
        }


    }


    /**
     * Builds the request body from the current id fields and the given type keys, dropping empty
     * keys. Edit mode adds the saved id and posts to the update path; otherwise it posts to the
     * create path. Any exception is only printed, so no request is sent and the user gets no
     * message.
     */
    public void setupAlarm(String name, ArrayList<String> alarms) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("siteId", siteId);
            jsonObject.put("categoryId", categoryId);
            jsonObject.put("vehicleId", vehicleId);
            jsonObject.put("geofenceId", geofenceId);
            JSONArray jsonArray = new JSONArray();
            if (alarms != null) {
                for (int j = 0; j < alarms.size(); j++) {
                    if (!alarms.get(j).isEmpty())
                        jsonArray.put(alarms.get(j));
                }
            }
            jsonObject.put("types", jsonArray);

            ApiManager apiManager;
            if (isForEdit) {
                jsonObject.put("id", notifGroupBeanForEdit.id);
                apiManager = new ApiManager("api/v1/pn/config/update", "post", jsonObject, apiCallBack, activity);
            } else {
                apiManager = new ApiManager("api/v1/pn/config/create", "post", jsonObject, apiCallBack, activity);
            }
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches on the action path, which is the path passed to ApiManager. Success shows a message
     * and closes the screen. Any other status leaves the form open with no message, and an
     * unparsable reply shows an error toast.
     */
    @Override
    public void fetchDataCallback(String status, String action, String response) {
        if (action.equalsIgnoreCase("api/v1/pn/config/create") || action.equalsIgnoreCase("api/v1/pn/config/update")) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                    customToast.showToast(getResources().getString(R.string.str68), 0, Toast.LENGTH_LONG);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
            }
        }

    }

}
