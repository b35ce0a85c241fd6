/*
 * Sends one HTTP request per instance to the tracking server and routes the outcome back to the
 * calling screen. The constructor stores the endpoint, method, JSON params, callback and activity,
 * and refreshes the base URL from shared preferences. loadURL then checks connectivity, shows a
 * progress dialog and sends either a POST with a JSON body or a plain GET. A success body goes to
 * ApiCallBack.fetchDataCallback with API_STATUS_SUCCESS. A failure is handled here with a toast, a
 * redirect to the login screen on 401, or a debug web view dialog. Login state and the auth token
 * come from SharedPrefsHelper.
 */
package com.app.iTrackFMS.api;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.util.CheckInternetConnection;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.DATA;
import com.app.iTrackFMS.util.LoadData;
import com.app.iTrackFMS.util.SharedPrefsHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Fallback base URL, used whenever no "base_url" preference has been saved.
     */
    public static final String BASE_URL_FIXED = "https://tracking.example/";

    /**
     * Every ApiManager constructor overwrites this from the "base_url" preference, and loadURL
     * reads it at send time to build BASE_URL + api.
     */
    public static String BASE_URL = "";

    /**
     * Reads the same preference as the constructor but leaves the static BASE_URL unchanged.
     */
    public static String getBaseURL(){
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        return sharedPrefsHelper.get("base_url", BASE_URL_FIXED);
    }

    /**
     * Status strings for the callback's first argument; the handlers in this class pass only
     * API_STATUS_SUCCESS.
     */
    public static final String API_STATUS_SUCCESS = "onSuccess", API_STATUS_ERROR = "onFailure";

    /**
     * Endpoint paths appended to BASE_URL. Each one is also handed back to the callback as
     * apiName, so a caller that runs several requests can tell the responses apart by comparing
     * against these constants.
     */
    public static final String LOGIN = "api/v1/auth/login";
    public static final String LOGOUT = "api/v1/auth/logout";
    public static final String VEHICAL_LIST = "api/v1/vehicle/list";
    public static final String SITE_LIST = "api/v1/site/list";
    public static final String DRIVER_LIST = "api/v1/driver/list";
    public static final String CATEGORY_LIST = "api/v1/category/list";
    public static final String GEOFENCE_LIST = "api/v1/geofence/list";
    public static final String REPORT_LIST = "api/v1/report/list";
    /**
     * On success, a LIST_OPTIONS POST also sets LoadData.optionListType from the request's "type"
     * param before the callback runs.
     */
    public static final String LIST_OPTIONS = "api/v1/list-options";
    public static final String LANGS = "api/v1/langs";
    public static final String PN_CREATE = "api/v1/pn/config/create";
    public static final String PN_LIST = "api/v1/pn/config/list";
    public static final String PN_UPDATE = "api/v1/pn/config/update";
    public static final String PN_DELETE = "api/v1/pn/config/delete";
    public static final String DRIVER_FILTER = "api/v1/driver/filter";
    public static final String VEHICLE_FILTER = "api/v1/vehicle/filter";
    public static final String WEYBILL_FILTER = "/api/v1/waybill/filter";
    public static final String ALARM_FILTER = "api/v1/alarm/filter";
    public static final String DRIVER_EVENTS ="api/v1/driver/events";
    public static final String DRIVER_PROFILE ="api/v1/driver/profile";
    public static final String VEHICLE_POSITIONS ="api/v1/vehicle/positions";
    public static final String VEHICLE_EVENTS ="api/v1/vehicle/events";
    public static final String VEHICLE_TRIPS ="api/v1/vehicle/trips";
    public static final String VEHICLE_TRIP_PATH ="api/v1/vehicle/trip/path";

    public static final String MOBILIZE_VEHICLE ="/api/v1/command/mobilize-vehicle";
    public static final String IMMOBILIZE_VEHICLE ="/api/v1/command/immobilize-vehicle";
    public static final String GET_COMMAND_STATUS ="/api/v1/command/get-command-status";
    public static final String GET_TRACE_DATA ="/api/v1/vehicle/get-trace";
    public static final String GET_TRACE_BY_LEVEL ="/api/v1/vehicle/get-trace-by-level";
    public static final String GET_FUEL_DATA ="/api/v1/vehicle/get-fuel-data";
    public static final String GET_CANBUS_DATA ="/api/v1/vehicle/get-canbus-data";
    public static final String GET_WITH_MODULES ="/api/v1/vehicle/get-with-modules";
    public static final String GET_SPEED_DATA ="/api/v1/vehicle/get-speed-data";
    public static final String GET_WEIGHT_DATA ="/api/v1/vehicle/get-weight-data";
    public static final String GET_TEMPARATURE_DATA ="/api/v1/vehicle/get-temperature-data";
    public static final String GET_HUMIDITY_DATA ="/api/v1/vehicle/get-humidity-data";
    public static final String VEHICLE_LATEST_STATE ="api/v1/vehicle/latest-state";
    public static final String ACCOUNT_STATS ="api/v1/dashboard/account-stats";

    public static final String PUBLIC_LIVE_LOCATION ="api/v1/vehicle/public-live-location";
    public static final String REPORT_GENERATE ="api/v1/report/generate";
    public static final String REPORT_COUNT_RESULT ="api/v1/report/count-result";
    public static final String WAYBILL_GET ="api/v1/waybill/get";


    public static boolean shouldShowPD = true;

    /**
     * getOrPost is compared case-insensitively with "post"; any other string sends a GET.
     */
    private String api, getOrPost;
    private JSONObject jsonParams;
    private Activity activity;
    private ApiCallBack apiCallBack;

    Dialog_CustomProgress customProgressDialog;
    Dialog_CircularProgress dialogCircularProgress;
    CheckInternetConnection checkInternetConnection;
    CustomToast customToast;
    CustomSnakeBar customSnakeBar;

    SharedPrefsHelper sharedPrefsHelper;

    /**
     * Only stores the arguments and builds the UI helpers; nothing is sent until loadURL is
     * called. The handlers later use activity for its package name, for toasts and for starting
     * the login screen, so activity is needed for the whole life of the request.
     */
    public ApiManager(String api, String getOrPost, JSONObject jsonParams, ApiCallBack handler, Activity activity) {

        this.api = api;
        this.getOrPost = getOrPost;
        this.jsonParams = jsonParams;
        this.apiCallBack = handler;
        this.activity = activity;

        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        customProgressDialog = new Dialog_CustomProgress(activity);
        dialogCircularProgress = new Dialog_CircularProgress(activity);

        sharedPrefsHelper = SharedPrefsHelper.getInstance();

        // A base URL changed in preferences therefore takes effect from the next ApiManager that
        // is constructed.
        BASE_URL = sharedPrefsHelper.get("base_url", BASE_URL_FIXED);

        System.out.println("-- url in ApiManager constructor: "+BASE_URL);

        // The login's params hold the password, so they are not logged.
        if (jsonParams != null && !api.equalsIgnoreCase(LOGIN)) {
            System.out.println("-- params in : " + api + " : " + jsonParams.toString());
        }
    }

    /**
     * Sends the request asynchronously and returns at once; the result arrives later in the
     * handler methods. Without a network connection only a snackbar message is shown: there is no
     * progress dialog, no request and no callback.
     */
    public void loadURL() {


        if (!checkInternetConnection.isConnectedToInternet()) {
            customSnakeBar.showToast("No network found. Please check your internet connection and try again");
        }else {

            // Shown before the request, and dismissed first thing in both onSuccess and onFailure,
            // so every answered request clears it.
            customProgressDialog.showProgressDialog();



        // A new client is created for each call, so the headers added below apply only to this
        // request.
        AsyncHttpClient client = new AsyncHttpClient();
        // 1000 * 1000000 is 1,000,000,000 ms, about 11.6 days, which still fits in an int.
        client.setTimeout(1000 * 1000000);

            client.addHeader("Content-Type", "application/json");
            // Sends the "lang_key" preference as Accept-Language, or "en" when none is saved.
            client.addHeader("Accept-Language", sharedPrefsHelper.get("lang_key", "en"));

            // The bearer token is added only while the "isLogin" preference is true.
            // getUser().authToken is read at this moment, so a token saved after a login is used
            // by the next request.
            if(sharedPrefsHelper.get("isLogin", false)) {
                client.addHeader("Authorization", "Bearer " + sharedPrefsHelper.getUser().authToken);
            }

        // The POST branch serialises jsonParams as a UTF-8 JSON body, so jsonParams must be
        // non-null here. The GET branch sends no body and no query string, and uses jsonParams
        // only in the debug dialog.
        if (getOrPost.equalsIgnoreCase("post")) {
            StringEntity entity = null;
            entity = new StringEntity(jsonParams.toString(), "UTF-8");

            client.post(activity, BASE_URL + api, null, entity, "application/json", new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] byteResponse) {

                    customProgressDialog.dismissProgressDialog();
                    try {
                        // A success with no body is only logged; the callback is not called, so
                        // the caller gets no answer.
                        if (byteResponse != null) {
                            String apiResponse = new String(byteResponse);

                            // The callback's class name is shortened by removing the app's package
                            // name from it.
                            System.out.println("-- in activity " + apiCallBack.getClass().getName().replace(activity.getPackageName(), "") + ": status: onSuccess\n" + "apiName: " + api + "\nresult: " + apiResponse+"\nstatusCode: " +statusCode);

                            // remember which option list the response belongs to
                            if (api.equalsIgnoreCase(LIST_OPTIONS)) {
                                // getString throws when jsonParams has no "type". The catch below
                                // then swallows it and the callback is not called. A type not
                                // matched here leaves optionListType at its previous value.
                                // optionListType is set before the callback so the callback sees
                                // the new value.
                                String type = jsonParams.getString("type");
                                // Example: params {"type":"vehicle-status"} set optionListType to
                                // 1.
                                if (type.equalsIgnoreCase("load-status")) {
                                    LoadData.optionListType = 0;
                                } else if (type.equalsIgnoreCase("vehicle-status")) {
                                    LoadData.optionListType = 1;
                                } else if (type.equalsIgnoreCase("residency-status")) {
                                    LoadData.optionListType = 2;
                                } else if (type.equalsIgnoreCase("license-status")) {
                                    LoadData.optionListType = 3;
                                }else if (type.equalsIgnoreCase("alarm-type")) {
                                    LoadData.optionListType = 4;
                                }else if (type.equalsIgnoreCase("waybill-status")){
                                    LoadData.optionListType = 6;
                                }
                            }
                            // The body is passed as a raw string, so the callback does its own
                            // JSON parsing.
                            apiCallBack.fetchDataCallback(API_STATUS_SUCCESS, api, apiResponse);
                        } else {
                            System.out.println("-- responce onsuccess: " + api + " :Error status code: " + statusCode+" Byte responce: " +byteResponse);
                        }
                    } catch (Exception e) {
                        // Any exception raised here, including one thrown inside the callback, is
                        // only printed; the progress dialog has already been dismissed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] byteResponse, Throwable error) {
                    customProgressDialog.dismissProgressDialog();
                    // A failure without a body, such as a network error, reads as "".
                    String apiResponse = byteResponse == null ? "" : new String(byteResponse);
                    try {

                        System.out.println("-- in activity " + apiCallBack.getClass().getName().replace(activity.getPackageName(), "") + ": status: onFailure\n" + "apiName: " + api + "\nresult: " + apiResponse+"\nstatusCode: "+ statusCode);

                        // The login check runs before the 401 check, so a failed login shows the
                        // server's message instead of redirecting to the login screen. The literal
                        // is the same path as LOGIN.
                        if (api.equalsIgnoreCase("api/v1/auth/login")){
                            try{
                            JSONObject jsonObject = new JSONObject(apiResponse);
                            // Example: the body {"message":"Account locked"} shows that text in
                            // the toast, while a JSON body without "message" shows the fallback
                            // text.
                            String msg = jsonObject.optString("message","Invalid username or password. Please try again.");
                            customToast.showToast(msg, 0, Toast.LENGTH_LONG);
                            }catch (JSONException j){
                                j.printStackTrace();
                                // A non-JSON body ends up here, and so does the empty string
                                // produced by a failure without a body.
                                customToast.showToast("Internal server error. JSON Exception", 0, Toast.LENGTH_SHORT);
                            }
                            // A failed login never reaches the callback, so the caller receives
                            // neither a success nor a failure call.
                            return;
                        }else if (statusCode == 401) {

                            sharedPrefsHelper.save("isLogin", false);

                            // Go to login page
                            Intent loginIntent = new Intent(activity.getApplicationContext(), ActivityLogin.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so
                            // pressing Back on the login screen cannot return to a screen of the
                            // old session.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(loginIntent);
                            // finish closes the calling activity as well.
                            activity.finish();
                            return;
                        }

                        // A non-JSON or empty body throws here. The catch then shows the raw body
                        // with the URL and params.
                        JSONObject jsonObject = new JSONObject(apiResponse);
                        // A JSON body without "message" shows no toast, and the callback is not
                        // called either.
                        if (jsonObject.has("message")) {

                            customToast.showToast(jsonObject.getString("message"), 0, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        // This catch is reached for a non-JSON body and for any other error above.
                        // It shows the body in a web view dialog together with the full URL and,
                        // when there are any, the params.
                        e.printStackTrace();
                        try {
                            StringBuilder urlForDebug = new StringBuilder();
                            urlForDebug.append(BASE_URL + api);
                            if (jsonParams != null) {
                                urlForDebug.append("\n" + jsonParams);
                            }

                            DATA.showWebviewDialog(activity, apiResponse, urlForDebug.toString());
                        } catch (Exception e1) {
                            // If the debug dialog itself fails, the error is only printed.
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        } else {
            // The GET branch sends the same headers as POST but no body. Its success path skips
            // the LIST_OPTIONS handling and does not log the status code.
            client.get(BASE_URL + api, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] byteResponse) {

                    customProgressDialog.dismissProgressDialog();
                    try {
                        if (byteResponse != null) {
                            String apiResponse = new String(byteResponse);

                            System.out.println("-- in activity " + apiCallBack.getClass().getName().replace(activity.getPackageName(), "") + ": status: onSuccess\n" + "apiName: " + api + "\nresult: " + apiResponse);

                            // Passes the raw body to the callback with api as apiName, the same
                            // way as the POST branch.
                            apiCallBack.fetchDataCallback(API_STATUS_SUCCESS, api, apiResponse);
                        } else {
                            System.out.println("-- responce onsuccess: " + api + " :Error status code: " + statusCode+" Byte responce: " +byteResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[]byteResponse, Throwable error) {
                    customProgressDialog.dismissProgressDialog();
                    String apiResponse = byteResponse == null ? "" : new String(byteResponse);
                    try {

                        System.out.println("-- in activity " + apiCallBack.getClass().getName().replace(activity.getPackageName(), "") + ": status: onFailure\n" + "apiName: " + api + "\nresult: " + apiResponse);

                        // The GET failure path has no login special case, so every 401 here leads
                        // to the login screen.
                        if (statusCode == 401) {

                            sharedPrefsHelper.save("isLogin", false);

                            // Go to login page
                            Intent loginIntent = new Intent(activity.getApplicationContext(), ActivityLogin.class);
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(loginIntent);
                            activity.finish();
                            return;
                        }

                        // As in the POST branch, an empty or non-JSON body throws here and opens
                        // the debug dialog in the catch.
                        JSONObject jsonObject = new JSONObject(apiResponse);
                        if (jsonObject.has("message")) {

                            customToast.showToast(jsonObject.getString("message"), 0, Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            StringBuilder urlForDebug = new StringBuilder();
                            urlForDebug.append(BASE_URL + api);
                            if (jsonParams != null) {
                                urlForDebug.append("\n" + jsonParams);
                            }

                            DATA.showWebviewDialog(activity, apiResponse, urlForDebug.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
        }
    }

}
