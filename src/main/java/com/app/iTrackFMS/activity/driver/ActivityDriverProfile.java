/*
 * Shows one driver's profile screen. onCreate inflates the layout into the drawer's content area,
 * binds the views and wires the navigation buttons. It then posts the static selectedDriverID to
 * the profile endpoint through ApiManager, which reports back through fetchDataCallback. That
 * callback fills the text fields, formats the epoch-second dates and loads the photo.
 * rotateViewRTL mirrors the layout when the stored language is Arabic; it only touches view
 * transforms, so it does not matter that it runs after the request is started.
 */
package com.app.iTrackFMS.activity.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.util.DATA;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDriverProfile extends ActivityBaseDrawer implements ApiCallBack {

    /**
     * Shared by every instance and read only once, in loadDriverProfile, so a caller must set it
     * to a numeric id before starting this activity. With the empty default, Long.parseLong
     * throws, the catch logs it, and no request is sent.
     */
    public static String selectedDriverID = "";

    ImageView ivDriver;
    TextView tvDriverFullname;
    TextView tvDriverFirstName;
    TextView tvDriverLastName;
    TextView tvDriverGender;
    TextView tvDriverDOB;
    TextView tvDriverAddress;
    TextView tvDriverLicence;
    TextView tvDriverLicenseStatus;
    TextView tvDriverLicenseExpiry;
    TextView tvDriverPassport;
    TextView tvDriverPassportExpiry;
    TextView tvDriverResidencyStatus;
    Button btnBackToMain;
    Button btnBackToDriver;
    /**
     * Holds this activity so ApiManager can deliver the response to fetchDataCallback.
     */
    ApiCallBack apiCallBack;
    LinearLayout rootLay;
    /**
     * These label views hold no data; they are bound only so rotateViewRTL can flip them back
     * upright.
     */
    TextView tvDrPrLbl1, tvDrPrLbl2, tvDrPrLbl3, tvDrPrLbl4, tvDrPrLbl5, tvDrPrLbl6, tvDrPrLbl7, tvDrPrLbl8, tvDrPrLbl9, tvDrPrLbl10, tvDrPrLbl11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base drawer's mainContent container instead of calling setContentView,
        // so the drawer and side menu stay in place around this screen.
        getLayoutInflater().inflate(R.layout.activity_driver_profile, mainContent);

        apiCallBack = this;

        ivDriver = findViewById(R.id.ivDriver);
        tvDriverFullname = findViewById(R.id.tvDriverFullname);
        tvDriverFirstName = findViewById(R.id.tvDriverFirstName);
        tvDriverLastName = findViewById(R.id.tvDriverLastName);
        tvDriverGender = findViewById(R.id.tvDriverGender);
        tvDriverDOB = findViewById(R.id.tvDriverDOB);
        tvDriverAddress = findViewById(R.id.tvDriverAddress);
        tvDriverLicence = findViewById(R.id.tvDriverLicence);
        tvDriverLicenseStatus = findViewById(R.id.tvDriverLicenseStatus);
        tvDriverLicenseExpiry = findViewById(R.id.tvDriverLicenseExpiry);
        tvDriverPassport = findViewById(R.id.tvDriverPassport);
        tvDriverPassportExpiry = findViewById(R.id.tvDriverPassportExpiry);
        tvDriverResidencyStatus = findViewById(R.id.tvDriverResidencyStatus);
        btnBackToMain = findViewById(R.id.btnBackToMain);
        btnBackToDriver = findViewById(R.id.btnBackToDriver);
        rootLay = findViewById(R.id.rootLay);

        tvDrPrLbl1 = findViewById(R.id.tvDrPrLbl1);
        tvDrPrLbl2 = findViewById(R.id.tvDrPrLbl2);
        tvDrPrLbl3 = findViewById(R.id.tvDrPrLbl3);
        tvDrPrLbl4 = findViewById(R.id.tvDrPrLbl4);
        tvDrPrLbl5 = findViewById(R.id.tvDrPrLbl5);
        tvDrPrLbl6 = findViewById(R.id.tvDrPrLbl6);
        tvDrPrLbl7 = findViewById(R.id.tvDrPrLbl7);
        tvDrPrLbl8 = findViewById(R.id.tvDrPrLbl8);
        tvDrPrLbl9 = findViewById(R.id.tvDrPrLbl9);
        tvDrPrLbl10 = findViewById(R.id.tvDrPrLbl10);
        tvDrPrLbl11 = findViewById(R.id.tvDrPrLbl11);

        btnBackToDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnBackToMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startIntent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the back
                // stack, so the user returns to it instead of stacking a second copy.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startIntent);
            }
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.ivSideMenu).setOnClickListener(view -> {
            drawerLayout.openDrawer(leftDrawer);
        });

        loadDriverProfile();
        rotateViewRTL();
    }

    void loadDriverProfile() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The endpoint receives the id as a JSON number, so a non-numeric string fails here
            // and is caught below.
            jsonObject.put("id", Long.parseLong(selectedDriverID));

            ApiManager apiManager = new ApiManager("api/v1/driver/profile",
                    "post",
                    jsonObject,
                    apiCallBack,
                    activity);
            apiManager.loadURL();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String status, String apiName, String response) {
        // Only responses for this endpoint are handled; the status argument is not checked, so an
        // error body reaches the JSON parsing.
        if (apiName.equalsIgnoreCase("api/v1/driver/profile")) {
            try {
                JSONObject mainJsonObject = new JSONObject(response);
                // A response without a "result" object throws JSONException and ends in the toast
                // below, leaving every field empty.
                JSONObject realResult = mainJsonObject.getJSONObject("result");

                tvDriverFullname.setText(realResult.getString("name"));
                tvDriverFirstName.setText(realResult.getString("firstName"));
                tvDriverLastName.setText(realResult.getString("lastName"));
                tvDriverGender.setText(realResult.getString("gender"));
                tvDriverAddress.setText(realResult.getString("address"));
                // Only license and passport go through convertNullToDashStr; the other strings are
                // shown exactly as returned.
                tvDriverLicence.setText(DATA.convertNullToDashStr(realResult.getString("license")));
                tvDriverLicenseStatus.setText(realResult.getString("licenseStatus"));
                tvDriverPassport.setText(DATA.convertNullToDashStr(realResult.getString("passport")));
                tvDriverResidencyStatus.setText(realResult.getString("residencyStatus"));
                // The dates have their own try so that a missing or malformed date field does not
                // stop the photo from loading. A failure skips the remaining date fields, though,
                // so their views stay blank.
                try {
                    if (realResult.getLong("birthDate") <= 0) {
                        tvDriverDOB.setText("-");
                    } else {
                        // The server sends seconds and Date expects milliseconds, so 1700000000
                        // becomes 1700000000000. A value of zero or below is shown as "-" instead
                        // of a date near the epoch.
                        Date date = new Date(realResult.getLong("birthDate") * 1000);
                        tvDriverDOB.setText(new SimpleDateFormat(DATA.getDateFmt()).format(date));
                    }

                    if (realResult.getLong("licenseExpiry") <= 0) {
                        tvDriverLicenseExpiry.setText("-");
                    } else {
                        Date date = new Date(realResult.getLong("licenseExpiry") * 1000);
                        tvDriverLicenseExpiry.setText(new SimpleDateFormat(DATA.getDateFmt()).format(date));
                    }

                    if (realResult.getLong("passportExpiry") <= 0) {
                        tvDriverPassportExpiry.setText("-");
                    } else {
                        Date date = new Date(realResult.getLong("passportExpiry") * 1000);
                        tvDriverPassportExpiry.setText(new SimpleDateFormat(DATA.getDateFmt()).format(date));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the dates whether or not they succeeded; the default user mipmap is
                // passed as the fallback image.
                DATA.loadImageFromURL(realResult.getString("imageUrl"), ivDriver, R.mipmap.ic_default_user_squire);
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached when a required key is missing or has the wrong type anywhere outside
                // the date block, including "imageUrl".
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    public void rotateViewRTL() {
        // Reads the language saved under "lang_key", defaulting to "en"; only "ar", in any case,
        // triggers mirroring.
        String langKey = sharedPrefsHelper.get("lang_key", "en");
        if (langKey.equalsIgnoreCase("ar")) {
            ivDriver.setRotationY(180);
            tvDriverFullname.setRotationY(180);
            tvDriverFirstName.setRotationY(180);
            tvDriverLastName.setRotationY(180);
            tvDriverGender.setRotationY(180);
            tvDriverDOB.setRotationY(180);
            tvDriverAddress.setRotationY(180);
            tvDriverLicence.setRotationY(180);
            tvDriverLicenseStatus.setRotationY(180);
            tvDriverLicenseExpiry.setRotationY(180);
            tvDriverPassport.setRotationY(180);
            tvDriverPassportExpiry.setRotationY(180);
            tvDriverResidencyStatus.setRotationY(180);
            // Flipping rootLay mirrors the whole layout, which puts the columns in right-to-left
            // order. The rotation on each individual view above and below flips that view's
            // content a second time, so its text and image read normally.
            rootLay.setRotationY(180);

            // Each label needs the same counter-flip as the value views; any label left out here
            // would appear mirrored in Arabic.
            tvDrPrLbl1.setRotationY(180);
            tvDrPrLbl2.setRotationY(180);
            tvDrPrLbl3.setRotationY(180);
            tvDrPrLbl4.setRotationY(180);
            tvDrPrLbl5.setRotationY(180);
            tvDrPrLbl6.setRotationY(180);
            tvDrPrLbl7.setRotationY(180);
            tvDrPrLbl8.setRotationY(180);
            tvDrPrLbl9.setRotationY(180);
            tvDrPrLbl10.setRotationY(180);
            tvDrPrLbl11.setRotationY(180);
        }
    }
}
