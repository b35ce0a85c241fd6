/*
 * Fetches the app's reference lists from the server and stores each one through SharedPrefsHelper.
 * loadInitialData fires thirteen POST requests in a row, each with this object as its callback.
 * fetchDataCallback then routes each reply by its URL to a parser that builds model objects and
 * hands the finished list to the matching save method. Most lists get a placeholder entry at index
 * 0 whose text comes from a string resource; the language and driver lists get none. The six
 * list-options replies share one URL, so which list such a reply fills depends on the static
 * optionListType at the moment the reply is handled.
 */
package com.app.iTrackFMS.util;

import android.app.Activity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.api.CustomSnakeBar;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Driver;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.GeofencePoint;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.minhaj.ArgumentsBean;
import com.app.iTrackFMS.model.minhaj.OptionsBean;
import com.app.iTrackFMS.model.minhaj.ReportListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ApiCallBack. The Activity is the context for every ApiManager and is read again
 * for placeholder strings and the snackbar when replies arrive.
 */
public class LoadData implements ApiCallBack {
    Activity activity;
    SharedPrefsHelper sharedPrefsHelper;
    ApiCallBack apiCallBack;
    CustomSnakeBar customSnakeBar;
    // Selects which option list a list-options response is stored as
    public static int optionListType = 0;

    public LoadData(Activity activity) {
        this.activity = activity;
        // apiCallBack is simply this, and it is passed to every ApiManager so all replies land in
        // fetchDataCallback.
        apiCallBack = this;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
    }

    public void loadInitialData() {
        // The first seven requests share this one empty JSON body; only the list-options requests
        // below get bodies with content.
        JSONObject requestBody = new JSONObject();
        // The static ApiManager.shouldShowPD flag is set false again before each of the thirteen
        // requests, so every ApiManager here is built while it is false.
        ApiManager.shouldShowPD = false;

//-- Sites
        new ApiManager("api/v1/site/list", "post", requestBody, apiCallBack, activity).loadURL();

        ApiManager.shouldShowPD = false;
//-- Geofence
        new ApiManager("api/v1/geofence/list", "post", requestBody, apiCallBack, activity).loadURL();

        ApiManager.shouldShowPD = false;
//-- Category
        new ApiManager("api/v1/category/list", "post", requestBody, apiCallBack, activity).loadURL();

        ApiManager.shouldShowPD = false;
//-- Vehicles
        new ApiManager("api/v1/vehicle/list", "post", requestBody, apiCallBack, activity).loadURL();
        ApiManager.shouldShowPD = false;
//-- Driver
        new ApiManager("api/v1/driver/list", "post", requestBody, apiCallBack, activity).loadURL();

        ApiManager.shouldShowPD = false;
//-- Language
        new ApiManager("api/v1/langs", "post", requestBody, apiCallBack, activity).loadURL();

        ApiManager.shouldShowPD = false;
//-- Report types
        new ApiManager("api/v1/report/list", "post", requestBody, apiCallBack, activity).loadURL();

        try {
            // Each list-options request gets its own JSONObject holding a single type field. put
            // declares JSONException, but with a literal key and a string value it does not raise
            // one here.
            requestBody = new JSONObject();
            requestBody.put("type","load-status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        // The six list-options replies carry no type of their own. The handler picks the list to
        // fill from optionListType as it stands when each reply arrives, not from the type sent here.
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();
        try {
            requestBody = new JSONObject();
            requestBody.put("type","vehicle-status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();

        try {
            requestBody = new JSONObject();
            requestBody.put("type","residency-status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();

        try {
            requestBody = new JSONObject();
            requestBody.put("type","license-status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();


        try {
            requestBody = new JSONObject();
            requestBody.put("type", "alarm-type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();
        try {
            requestBody = new JSONObject();
            requestBody.put("type", "waybill-status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.shouldShowPD = false;
        new ApiManager("api/v1/list-options", "post", requestBody, apiCallBack, activity).loadURL();

    }

    /**
     * Picks a branch by comparing execURL to each request path, ignoring case; status is never
     * read, so every branch parses response as JSON whatever it holds. Each branch builds its
     * whole list before saving it, so a JSONException part way through means nothing is saved for
     * that list.
     */
    @Override
    public void fetchDataCallback(String status, String execURL, String response) {
        JSONObject object;
        if (execURL.equalsIgnoreCase("api/v1/site/list")) {
            try {
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<Site> sites = new ArrayList<>();
                // The placeholder site, with id 0 and an empty third field, goes first; a result
                // holding two sites therefore saves a list of three, with the placeholder at index
                // 0.
                Site defaultSite = new Site(0L, "" + activity.getResources().getString(R.string.str30), "");
                sites.add(defaultSite);
                for (int i = 0; i < result.length(); i++) {
                    // Site ids are read as long, so a missing or non-numeric id throws
                    // JSONException and abandons the whole site list.
                    long id = result.getJSONObject(i).getLong("id");
                    String name = result.getJSONObject(i).getString("name");
                    Site site = new Site(id, name, "");
                    sites.add(site);
                }
                sharedPrefsHelper.saveAllSites(sites);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure the user sees a toast and saveAllSites is not called.
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/geofence/list")) {
            try {
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<Geofence> geofences = new ArrayList<>();
                // The geofence placeholder has ids of 0, the str31 text as its name, and an empty
                // point list.
                Geofence defaultGeo = new Geofence("", 0L, 0L, "" + activity.getResources().getString(R.string.str31), "", "", new ArrayList<>());
                geofences.add(defaultGeo);
                for (int i = 0; i < result.length(); i++) {
                    long id = result.getJSONObject(i).getLong("id");
                    long companyId = result.getJSONObject(i).getLong("companyId");
                    String name = result.getJSONObject(i).getString("name");
                    String code = result.getJSONObject(i).getString("code");
                    String description = result.getJSONObject(i).getString("description");
                    // Every geofence must carry a points array, and every point needs alt, lat and
                    // lon; one bad point drops the entire geofence list.
                    JSONArray points = result.getJSONObject(i).getJSONArray("points");
                    ArrayList<GeofencePoint> geofencePoints = new ArrayList<>();
                    for (int j = 0; j < points.length(); j++) {
                        double alt = points.getJSONObject(j).getDouble("alt");
                        double lat = points.getJSONObject(j).getDouble("lat");
                        double lon = points.getJSONObject(j).getDouble("lon");
                        GeofencePoint geofencePoint = new GeofencePoint(alt, lat, lon);
                        geofencePoints.add(geofencePoint);
                    }
                    Geofence geofence = new Geofence("", id, companyId, name, code, description, geofencePoints);
                    geofences.add(geofence);
                }
                sharedPrefsHelper.saveAllGeofence(geofences);

            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/category/list")) {
            try {
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<Category> categories = new ArrayList<>();
                // The category placeholder has both id and siteId set to 0, and its name comes
                // from str32.
                Category defaultCategory = new Category("", 0L, 0L, "" + activity.getResources().getString(R.string.str32));
                categories.add(defaultCategory);
                for (int i = 0; i < result.length(); i++) {
                    long id = result.getJSONObject(i).getLong("id");
                    long siteId = result.getJSONObject(i).getLong("siteId");
                    String name = result.getJSONObject(i).getString("name");
                    Category category = new Category("", id, siteId, name);
                    categories.add(category);
                }
                sharedPrefsHelper.saveAllCategory(categories);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/vehicle/list")) {
            try {
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<VehicalBean> vList = new ArrayList<>();
                // In the vehicle placeholder the plate-number slot holds the str33 text, every id
                // is 0 and every other string is empty.
                VehicalBean defaultVehicle = new VehicalBean("", "", "" + activity.getResources().getString(R.string.str33), 0L, "", 0L, "", 0L, "", 0L, "", "", "", "");
                vList.add(defaultVehicle);
                for (int i = 0; i < result.length(); i++) {
                    // Vehicle ids are read as strings, unlike site, geofence and category ids.
                    // company is required and must hold both id and name.
                    String id = result.getJSONObject(i).getString("id");
                    String plateNo = result.getJSONObject(i).getString("plateNo");
                    long companyId = result.getJSONObject(i).getJSONObject("company").getLong("id");
                    String companyName = result.getJSONObject(i).getJSONObject("company").getString("name");
                    // site, category and device are optional. When a key is missing or holds JSON
                    // null (JSONObject.NULL equals null), its id stays 0 and its strings stay
                    // empty.
                    long siteId = 0L;
                    String siteName = "";
                    if (result.getJSONObject(i).has("site") && (!result.getJSONObject(i).get("site").equals(null))) {
                        siteId = result.getJSONObject(i).getJSONObject("site").getLong("id");
                        siteName = result.getJSONObject(i).getJSONObject("site").getString("name");
                    }
                    long categoryId = 0L;
                    String categoryName = "";
                    if (result.getJSONObject(i).has("category") && (!result.getJSONObject(i).get("category").equals(null))) {
                        categoryId = result.getJSONObject(i).getJSONObject("category").getLong("id");
                        categoryName = result.getJSONObject(i).getJSONObject("category").getString("name");
                    }
                    long deviceId = 0L;
                    String sim = "";
                    String imei = "";
                    String type = "";
                    String serial = "";
                    if (result.getJSONObject(i).has("device") && (!result.getJSONObject(i).get("device").equals(null))) {
                        deviceId = result.getJSONObject(i).getJSONObject("device").getLong("id");
                        sim = result.getJSONObject(i).getJSONObject("device").getString("sim");
                        imei = result.getJSONObject(i).getJSONObject("device").getString("imei");
                        type = result.getJSONObject(i).getJSONObject("device").getString("type");
                        serial = result.getJSONObject(i).getJSONObject("device").getString("serial");
                    }
                    VehicalBean vehicalBean = new VehicalBean("", id, plateNo, companyId, companyName, siteId, siteName, categoryId, categoryName, deviceId, sim, imei, type, serial);
                    vList.add(vehicalBean);
                }
                sharedPrefsHelper.saveAllVehical(vList);
                // The printed size includes the placeholder, so n vehicles print n + 1.
                System.out.println("-- all vehicle list size: " + vList.size());
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/list-options")) {
            try {
                // Every option item needs key and value strings; the placeholder added below uses
                // an empty key.
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<KeyValue> list = new ArrayList<>();
                // optionListType 0 to 4 and 6 select the load, vehicle, residency, license,
                // alarm-type and waybill lists. Any other value, 5 included, gets no placeholder
                // here and is not saved below.
                if (optionListType == 0) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str34));
                    list.add(defStatus);
                } else if (optionListType == 1) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str35));
                    list.add(defStatus);
                } else if (optionListType == 2) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str36));
                    list.add(defStatus);
                } else if (optionListType == 3) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str37));
                    list.add(defStatus);
                } else if (optionListType == 4) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str38));
                    list.add(defStatus);
                } else if (optionListType == 6) {
                    KeyValue defStatus = new KeyValue("", "" + activity.getResources().getString(R.string.str39));
                    list.add(defStatus);
                }
                // Server entries follow in reply order, so whenever a placeholder was added it
                // stays at index 0.
                for (int i = 0; i < result.length(); i++) {
                    String key = result.getJSONObject(i).getString("key");
                    String value = result.getJSONObject(i).getString("value");
                    KeyValue keyValue = new KeyValue(key, value);
                    list.add(keyValue);
                }

                // This chain must pick the same optionListType branch as the placeholder chain above, so
                // each list is saved with its own placeholder.
                if (optionListType == 0) {
                    sharedPrefsHelper.saveLoadStatus(list);
                } else if (optionListType == 1) {
                    sharedPrefsHelper.saveVehicleStatus(list);
                } else if (optionListType == 2) {
                    sharedPrefsHelper.saveResidenyStatus(list);
                } else if (optionListType == 3) {
                    sharedPrefsHelper.saveLicenseStatus(list);
                } else if (optionListType == 4) {
                    sharedPrefsHelper.saveAlarmTypes(list);
                } else if (optionListType == 6) {
                    sharedPrefsHelper.saveWaybillStatus(list);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/langs")) {
            try {
                // Languages get no placeholder, and a parse failure in this branch is only
                // printed, with no toast.
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<KeyValue> list = new ArrayList<>();

                for (int i = 0; i < result.length(); i++) {
                    String key = result.getJSONObject(i).getString("key");
                    String value = result.getJSONObject(i).getString("value");
                    KeyValue keyValue = new KeyValue(key, value);
                    list.add(keyValue);
                }
                sharedPrefsHelper.saveLangs(list);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (execURL.equalsIgnoreCase("api/v1/driver/list")) {
            try {
                // Drivers get no placeholder. Every field, licenseStatus and residencyStatus
                // included, is read as a string and must be present.
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<Driver> list = new ArrayList<>();

                for (int i = 0; i < result.length(); i++) {
                    String id = result.getJSONObject(i).getString("id");
                    String name = result.getJSONObject(i).getString("name");
                    String mobile = result.getJSONObject(i).getString("mobile");
                    String gender = result.getJSONObject(i).getString("gender");
                    String licenseStatus = result.getJSONObject(i).getString("licenseStatus");
                    String residencyStatus = result.getJSONObject(i).getString("residencyStatus");
                    Driver driver = new Driver(id, name, mobile, gender, licenseStatus, residencyStatus);
                    list.add(driver);
                }
                sharedPrefsHelper.saveAllDriver(list);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        } else if (execURL.equalsIgnoreCase("api/v1/report/list")) {
            try {
                // Every report needs id, name and an arguments array. Every argument needs key,
                // name, type, required and an options array, which may be empty.
                object = new JSONObject(response);
                JSONArray result = object.getJSONArray("result");
                ArrayList<ReportListBean> list = new ArrayList<>();

                for (int i = 0; i < result.length(); i++) {
                    JSONObject resultItem = result.getJSONObject(i);
                    String id = resultItem.getString("id");
                    String name = resultItem.getString("name");
                    ArrayList<ArgumentsBean> argumentList = new ArrayList<>();
                    JSONArray arguments = resultItem.getJSONArray("arguments");
                    for (int j = 0; j<arguments.length(); j++){
                        String key = arguments.getJSONObject(j).getString("key");
                        String nameArg = arguments.getJSONObject(j).getString("name");
                        String type = arguments.getJSONObject(j).getString("type");
                        String required = arguments.getJSONObject(j).getString("required");
                        ArrayList<OptionsBean> optionList = new ArrayList<>();
                        JSONArray options = arguments.getJSONObject(j).getJSONArray("options");
                        for (int k =0; k<options.length(); k++){
                            String optKey = options.getJSONObject(k).getString("key");
                            String optVal = options.getJSONObject(k).getString("value");
                            OptionsBean option = new OptionsBean(optKey, optVal);
                            optionList.add(option);
                        }
                        // defaultValue is the only optional argument field; an argument without it
                        // gets an empty string.
                        String defValue = "";
                        if (arguments.getJSONObject(j).has("defaultValue")) {
                            defValue = arguments.getJSONObject(j).getString("defaultValue");
                        }
                        ArgumentsBean argumentsBean = new ArgumentsBean(key, nameArg, type, required, optionList, defValue);
                        argumentList.add(argumentsBean);
                    }
                    ReportListBean reportListBean = new ReportListBean(id, name, argumentList);
                    list.add(reportListBean);
                }
                // Here the placeholder is inserted at index 0 after the loop, so it still comes
                // first; three reports therefore save a list of four.
                ReportListBean listBean = new ReportListBean("",""+activity.getResources().getString(R.string.str123),new ArrayList<>());
                list.add(0, listBean);
                sharedPrefsHelper.saveReportTypes(list);
            } catch (Exception e) {
                // This branch catches every Exception, not just JSONException, and shows no toast;
                // on failure no report list is saved.
                e.printStackTrace();
            }
        }
    }
}
