/*
 * Login screen that prefills the most recently saved account and checks that a server is chosen in
 * the spinner. It then posts the credentials, with the FCM token, to api/v1/auth/login through
 * ApiManager. The JSON reply comes back in fetchDataCallback, which stores the user, sets the
 * isLogin flag, updates the saved-logins list and opens MainActivity. Shared preferences link the
 * parts: the spinner and the endpoint dialog both write base_url, the token listener writes
 * fcm_token for dologin to read, and sp_server_pos restores the spinner choice. A stored isLogin
 * flag sends the user straight to MainActivity at startup.
 */
package com.app.iTrackFMS.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.api.CustomSnakeBar;
import com.app.iTrackFMS.api.endpoint.ChangeApiEndPoint;
import com.app.iTrackFMS.api.endpoint.ServerBean;
import com.app.iTrackFMS.model.LoginBean;
import com.app.iTrackFMS.model.LoginResponse;
import com.app.iTrackFMS.util.CheckInternetConnection;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.HideShowKeypad;
import com.app.iTrackFMS.util.LoadData;
import com.app.iTrackFMS.util.OpenActivity;
import com.app.iTrackFMS.util.SharedPrefsHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity implements ApiCallBack {
    CheckInternetConnection checkInternetConnection;
    Activity activity;
    AutoCompleteTextView etEmailLogin;
    EditText etPasswordLogin;
    Button btnLogin;
    CustomToast customToast;
    OpenActivity openActivity;
    /**
     * Points at this activity, so ApiManager delivers the login reply to fetchDataCallback below.
     */
    ApiCallBack apiCallBack;
    Dialog dialogFP;
    HideShowKeypad hideShowKeypad;
    TextView tvSignup, tvForgotPass;
    CustomSnakeBar customSnakeBar;
    SharedPrefsHelper sharedPrefsHelper;
    /**
     * Holds the credentials of the last request sent by dologin. fetchDataCallback reads it after
     * a successful reply and skips updating the saved-logins list while it is still null.
     */
    LoginBean loginBean = null;
    CheckBox cbRememberPass;
    Spinner spServer;
    /**
     * Backs the server spinner. The selection listener indexes it by spinner position to pick the
     * base_url.
     */
    ArrayList<ServerBean> serverBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        activity = this;
        checkInternetConnection = new CheckInternetConnection(activity);
        customToast = new CustomToast(activity);
        openActivity = new OpenActivity(activity);
        hideShowKeypad = new HideShowKeypad(activity);
        customSnakeBar = CustomSnakeBar.getCustomSnakeBarInstance(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        apiCallBack = this;
        etEmailLogin = findViewById(R.id.etEmailLogin);
        etPasswordLogin = findViewById(R.id.etPasswordLogin);
        btnLogin = findViewById(R.id.btnLogin);
        tvForgotPass = findViewById(R.id.tvForgotPass);
        cbRememberPass = findViewById(R.id.cbRememberPass);
        spServer = findViewById(R.id.spServer);

        // fetchDataCallback re-adds an account at the end of the list on each successful login, so
        // the last entry is the most recent account and is used to prefill the fields.
        ArrayList<LoginBean> logins = sharedPrefsHelper.getLogins();

        if (!logins.isEmpty()) {
            etEmailLogin.setText(logins.get(logins.size() - 1).username);
            etPasswordLogin.setText(logins.get(logins.size() - 1).password);

            // The stored password is empty when Remember was unchecked at that login, so a
            // non-empty one means the box should start checked.
            if (!logins.get(logins.size() - 1).password.isEmpty())
                cbRememberPass.setChecked(true);
        }

        ArrayAdapter<LoginBean> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, logins);
        // With a threshold of 1, saved usernames are suggested after one typed character. Picking
        // one fills in its stored password, which may be empty.
        etEmailLogin.setThreshold(1);
        etEmailLogin.setAdapter(adapter);
        etEmailLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginBean clickedItem = (LoginBean) parent.getItemAtPosition(position);
                etPasswordLogin.setText(clickedItem.password);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dologin();
            }
        });

        etPasswordLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // The Done key on the password field submits the form. Returning false leaves the
                // event unconsumed, so the keyboard's default Done handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    dologin();
                }

                return false;
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite the view's name, this link opens the API endpoint dialog, not the
                // forgot-password dialog.
                showApiEndpointDialog();
            }
        });

        boolean isLogin = sharedPrefsHelper.get("isLogin", false);

        // A previous successful login set this flag, so the form is bypassed. Otherwise any
        // pending notifications are cleared.
        if (isLogin)
            openActivity.open(MainActivity.class, true);
        else
            ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // The token arrives asynchronously and is saved under fcm_token. If the user logs in
        // before it arrives, dologin sends the default "none" instead.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            System.out.println("Fetching FCM registration token failed" + task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        System.out.println("-- FCM token created");

                        sharedPrefsHelper.save("fcm_token", token);
                    }
                });

        // Setting the stored selection here fires the spinner listener, which rewrites base_url
        // from the chosen server.
        loadServersToDropdown();

        new ChangeApiEndPoint(activity).addActionOnLogo();

        findViewById(R.id.btnPrivacyPolicy).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://fleet.example/privacy-policy.html"));
            startActivity(intent);
        });

    }

    public void dologin() {
        String email = etEmailLogin.getText().toString();
        String password = etPasswordLogin.getText().toString();

        // Typing this exact text (case ignored) as the username opens the endpoint dialog instead
        // of logging in.
        if (email.equalsIgnoreCase("ChangeEndPointValue")) {
            showApiEndpointDialog();
            return;
        }

        // Position 0 of the server list is treated as "no server chosen". The saved position
        // defaults to 1, so a first launch starts on the second entry.
        if (spServer.getSelectedItemPosition() == 0) {
            customToast.showToast("Please select a server", 0, Toast.LENGTH_SHORT);
            return;
        }

        if (email.isEmpty()) {
            etEmailLogin.setError("Please enter email");
            return;
        }

        if (password.isEmpty()) {
            etPasswordLogin.setError("Please enter password");
            return;
        }

        // Kept in a field so that fetchDataCallback can save these credentials once the server
        // accepts them.
        loginBean = new LoginBean(email, password);

        try {
            JSONObject requestParams = new JSONObject();
            requestParams.put("username", email);
            requestParams.put("password", password);
            requestParams.put("fcmToken", sharedPrefsHelper.get("fcm_token", "none"));

            new ApiManager("api/v1/auth/login", "post", requestParams, apiCallBack, activity).loadURL();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a dialog with an email field. Submitting an empty field only shows a toast.
     */
    public void initForgotPassDialog() {

        dialogFP = new Dialog(activity);
        dialogFP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFP.setContentView(R.layout.dialog_forgot_password);

        EditText etEmailForgotPassword = dialogFP.findViewById(R.id.etEmailForgotPassword);
        Button btnSubmitFP = dialogFP.findViewById(R.id.btnSubmitFP);


        btnSubmitFP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = etEmailForgotPassword.getText().toString();

                if (email.isEmpty())
                    customToast.showToast("Please enter your email address to reset your password.", 0, Toast.LENGTH_SHORT);
                else {
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("email", email);
                }
            }
        });

        dialogFP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogFP.show();
    }


    /**
     * Shows base_url, defaulting to the fleet.example address, and lets the user overwrite it. A
     * later spinner selection writes base_url again and replaces the value saved here.
     */
    public void showApiEndpointDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_api_endpoint);
        // Only a touch outside the dialog is blocked from closing it. Saving a non-empty URL
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        TextView tvApiEndpoint = dialog.findViewById(R.id.tvAPIEndpoit);
        EditText etAPIEndpoit = dialog.findViewById(R.id.etAPIEndpoit);
        Button btnSaveAPIEndpoit = dialog.findViewById(R.id.btnSaveAPIEndpoit);

        tvApiEndpoint.setText(tvApiEndpoint.getText() + "\nCurrent Endpoint:\n" + sharedPrefsHelper.get("base_url", "https://fleet.example/"));
        etAPIEndpoit.setText(sharedPrefsHelper.get("base_url", "https://fleet.example/"));

        btnSaveAPIEndpoit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String endpoit =  etAPIEndpoit.getText().toString();
                if (endpoit.isEmpty()) {
                    etAPIEndpoit.setError("Pleasr enter api URL");
                    return;
                }

                sharedPrefsHelper.save("base_url", endpoit);
                customToast.showToast("API endpoit has been saved", 0, Toast.LENGTH_LONG);
                dialog.dismiss();
            }
        });

        // The copied window attributes are widened to full screen width and applied just after
        // show().
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }


    @Override
    public void fetchDataCallback(String tag, String type, String result) {
        // Only the login endpoint's reply is handled here. The type string must match the path
        // passed to ApiManager in dologin.
        if (type.equalsIgnoreCase("api/v1/auth/login")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // With status "error", the server's message is shown in a snackbar and nothing is
                // stored, so the user stays on this screen.
                if (status.equalsIgnoreCase("error")) {
                    customSnakeBar.showToast(jsonObject.getString("message"));
                    return;
                }

                JSONObject resultJson = jsonObject.getJSONObject("result");
                String id = resultJson.getString("id");
                String name = resultJson.getString("name");
                String username = resultJson.getString("username");
                String nickname = resultJson.getString("nickname");
                String authToken = resultJson.getString("authToken");
                long lastLogin = resultJson.getLong("lastLogin");

                String cId, cName, cImage;
                // org.json represents a JSON null as JSONObject.NULL, whose equals(null) is true.
                // So both a missing and a null company leave the company fields as empty strings.
                if (resultJson.has("company") && !resultJson.get("company").equals(null)) {
                    JSONObject jsonCinfo = resultJson.getJSONObject("company");
                    cId = jsonCinfo.getString("id");
                    cName = jsonCinfo.getString("name");
                    cImage = jsonCinfo.getString("imageUrl");
                } else {
                    cId = "";
                    cName = "";
                    cImage = "";
                }

                // When a flag is absent, enableReport and enableWaybill default to true and
                // minimizeApp defaults to false.
                boolean enableReport = resultJson.has("enableReport") ? resultJson.getBoolean("enableReport") : true;
                boolean enableWaybill = resultJson.has("enableWaybill") ? resultJson.getBoolean("enableWaybill") : true;
                boolean minimizeApp = resultJson.has("minimizeApp") ? resultJson.getBoolean("minimizeApp") : false;

                LoginResponse loginResponse = new LoginResponse(id, name, username, nickname, "", authToken, lastLogin, cId, cName, cImage, enableReport, enableWaybill, minimizeApp);
                // The isLogin flag set here lets onCreate skip this screen on the next launch.
                sharedPrefsHelper.save("isLogin", true);
                sharedPrefsHelper.saveUser(loginResponse);

                if (loginBean != null) {
                    ArrayList<LoginBean> logins = sharedPrefsHelper.getLogins();
                    // Entries with the same username (ignoring case) are removed before re-adding,
                    // so this account moves to the end of the list.
                    for (int i = 0; i < logins.size(); i++) {
                        if (logins.get(i).username.equalsIgnoreCase(loginBean.username))
                            logins.remove(i);
                    }

                    // When Remember is unchecked, only the username is kept, and onCreate will
                    // later leave the box unchecked for it.
                    if (!cbRememberPass.isChecked())
                        loginBean.password = "";

                    logins.add(loginBean);
                    sharedPrefsHelper.saveLogin(logins);
                }

                new LoadData(activity).loadInitialData();
                openActivity.open(MainActivity.class, true);
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    public void loadServersToDropdown() {
        serverBeans = sharedPrefsHelper.getAllServers();
        ArrayAdapter<ServerBean> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, serverBeans);
        spServer.setAdapter(adapter);
        spServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both the position and that server's URL are stored. For example, choosing index
                // 2 saves sp_server_pos=2 and base_url set to serverBeans[2].serverURL, so the
                // next launch reselects it.
                sharedPrefsHelper.save("sp_server_pos", position);
                sharedPrefsHelper.save("base_url", serverBeans.get(position).serverURL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spServer.setSelection(sharedPrefsHelper.get("sp_server_pos", 1));
    }
}
