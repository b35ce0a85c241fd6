/*
 * A process-wide singleton wraps one private SharedPreferences file named after the package. init
 * has to run first; until then getInstance returns null. Single values are read through the
 * generic get and written by three save overloads. The user and every cached list are turned into
 * JSON by one Gson and stored as strings under fixed keys, each list through getList and saveList
 * with a TypeToken giving its element type.
 */
package com.app.iTrackFMS.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.api.endpoint.ServerBean;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Driver;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.LoginBean;
import com.app.iTrackFMS.model.LoginResponse;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.model.minhaj.ReportListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The app's preferences. Single values are typed by their default; the user and the cached lists
 * are kept as JSON. App gives it its context at start-up.
 */
public class SharedPrefsHelper {

    /**
     * Null until init runs; a second init replaces it with a new wrapper over the same file.
     */
    private static SharedPrefsHelper sharedPrefsHelper;

    private SharedPreferences sharedPreferences;
    private Gson gson = new Gson();

    private SharedPrefsHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sharedPrefsHelper = new SharedPrefsHelper(context);
    }

    public static SharedPrefsHelper getInstance() {
        return sharedPrefsHelper;
    }

    /**
     * The default decides the type read: Boolean, Integer or String.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        // Branches on the default's runtime type, so get("safee_marker_label", 4) boxes 4 as an
        // Integer and reads with getInt. A Long or Float default falls to the String branch, where
        // its cast throws ClassCastException; so does a key stored under a type other than the
        // default's.
        if (defValue instanceof Boolean)
            return (T) Boolean.valueOf(sharedPreferences.getBoolean(key, (Boolean) defValue));
        if (defValue instanceof Integer)
            return (T) Integer.valueOf(sharedPreferences.getInt(key, (Integer) defValue));
        // A null default also lands here and yields null for a missing key.
        return (T) sharedPreferences.getString(key, (String) defValue);
    }

    public void save(String key, String value) {
        // apply queues the disk write, but reads through this instance see the new value as soon
        // as it returns.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A list never saved reads as empty.
     */
    private <T> ArrayList<T> getList(String key, Type type) {
        // The type argument is needed because the list's element type is erased at run time; with
        // it Gson builds, for example, LoginBean objects rather than maps.
        return gson.fromJson(sharedPreferences.getString(key, "[]"), type);
    }

    private void saveList(String key, ArrayList<?> list) {
        save(key, gson.toJson(list));
    }

    public LoginResponse getUser() {
        // Before saveUser runs, the stored string is empty, and Gson's fromJson returns null for
        // that, so this returns null.
        return gson.fromJson(sharedPreferences.getString("user", ""), LoginResponse.class);
    }

    public void saveUser(LoginResponse loginResponse) {
        save("user", gson.toJson(loginResponse));
    }

    public ArrayList<LoginBean> getLogins() {
        // The anonymous TypeToken subclass keeps ArrayList<LoginBean> at run time; the other list
        // getters below do the same for their own types and keys.
        return getList("logins", new TypeToken<ArrayList<LoginBean>>() {}.getType());
    }

    public void saveLogin(ArrayList<LoginBean> logins) {
        saveList("logins", logins);
    }

    /**
     * Entry 0 is the "select a server" choice, followed by the saved servers. Until a list is
     * saved, the default server (ApiManager.BASE_URL_FIXED) stands at 1, the login screen's default
     * position.
     */
    public ArrayList<ServerBean> getAllServers() {
        ArrayList<ServerBean> servers = getList("servers", new TypeToken<ArrayList<ServerBean>>() {}.getType());
        // Only a key that was never written gets the default server. Once saveAllServers has run,
        // even with an empty list, the stored list is used as is. On a fresh install, the empty
        // list gains the default here and then the placeholder at 0, giving two entries with the
        // default at position 1.
        if (!sharedPreferences.contains("servers"))
            servers.add(new ServerBean(Uri.parse(ApiManager.BASE_URL_FIXED).getHost(), ApiManager.BASE_URL_FIXED, "-"));
        // The placeholder is added on every read and is not stored here, so the result is one
        // entry longer than what was saved.
        servers.add(0, new ServerBean("Select a server", "", ""));
        return servers;
    }

    public void saveAllServers(ArrayList<ServerBean> servers) {
        // The list is stored as given, so one still holding the placeholder at 0 would come back
        // from getAllServers with two of them.
        saveList("servers", servers);
    }

    public ArrayList<Site> getAllSites() {
        return getList("sites", new TypeToken<ArrayList<Site>>() {}.getType());
    }

    public void saveAllSites(ArrayList<Site> sites) {
        saveList("sites", sites);
    }

    public ArrayList<Geofence> getAllGeofence() {
        return getList("geofences", new TypeToken<ArrayList<Geofence>>() {}.getType());
    }

    public void saveAllGeofence(ArrayList<Geofence> geofences) {
        saveList("geofences", geofences);
    }

    public ArrayList<Category> getAllCategory() {
        return getList("categories", new TypeToken<ArrayList<Category>>() {}.getType());
    }

    public void saveAllCategory(ArrayList<Category> categories) {
        saveList("categories", categories);
    }

    public ArrayList<VehicalBean> getAllVehical() {
        return getList("vehicles", new TypeToken<ArrayList<VehicalBean>>() {}.getType());
    }

    public void saveAllVehical(ArrayList<VehicalBean> vehicles) {
        saveList("vehicles", vehicles);
    }

    public ArrayList<Driver> getAllDriver() {
        return getList("drivers", new TypeToken<ArrayList<Driver>>() {}.getType());
    }

    public void saveAllDriver(ArrayList<Driver> drivers) {
        saveList("drivers", drivers);
    }

    public ArrayList<KeyValue> getLangs() {
        return getList("langs", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveLangs(ArrayList<KeyValue> langs) {
        saveList("langs", langs);
    }

    public ArrayList<ReportListBean> getReportTypes() {
        return getList("report_types", new TypeToken<ArrayList<ReportListBean>>() {}.getType());
    }

    public void saveReportTypes(ArrayList<ReportListBean> reportTypes) {
        saveList("report_types", reportTypes);
    }

    public ArrayList<KeyValue> getLoadStatus() {
        return getList("load_status", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveLoadStatus(ArrayList<KeyValue> list) {
        saveList("load_status", list);
    }

    public ArrayList<KeyValue> getVehicleStatus() {
        return getList("vehicle_status", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveVehicleStatus(ArrayList<KeyValue> list) {
        saveList("vehicle_status", list);
    }

    public ArrayList<KeyValue> getResidenyStatus() {
        return getList("residency_status", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveResidenyStatus(ArrayList<KeyValue> list) {
        saveList("residency_status", list);
    }

    public ArrayList<KeyValue> getLicenseStatus() {
        return getList("license_status", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveLicenseStatus(ArrayList<KeyValue> list) {
        saveList("license_status", list);
    }

    public ArrayList<KeyValue> getAlarmTypes() {
        return getList("alarm_types", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveAlarmTypes(ArrayList<KeyValue> list) {
        saveList("alarm_types", list);
    }

    /**
     * The waybill status list saved by saveWaybillStatus.
     */
    public ArrayList<KeyValue> getWaybillStatus() {
        return getList("waybill_status", new TypeToken<ArrayList<KeyValue>>() {}.getType());
    }

    public void saveWaybillStatus(ArrayList<KeyValue> list) {
        saveList("waybill_status", list);
    }

    public ArrayList<String> getImmobilizedVehicles() {
        // Vehicle ids are kept as plain strings. As with every list here, the whole list is
        // rewritten on each save.
        return getList("immobilized_vehicles", new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void saveImmobilizedVehicles(ArrayList<String> vehicleIds) {
        saveList("immobilized_vehicles", vehicleIds);
    }
}
