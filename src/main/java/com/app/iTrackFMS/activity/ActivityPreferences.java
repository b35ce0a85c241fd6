/*
 * A settings screen shown inside the drawer layout, where the user views and changes the language,
 * the distance unit, the speed unit and the date format, all kept in sharedPrefsHelper, and can
 * also go to the main screen, log out or open the privacy policy. onCreate reads the saved values
 * into the four labels, and showPrefsDialog saves a pick and then reads all three unit and date
 * values back into their labels. A language pick in showLangDialog saves the key and name, then
 * replaces this activity with a new one carrying isLanguageChanged. That new instance's onCreate
 * rewrites the first entry of each cached list in the new language and reloads the initial data.
 */
package com.app.iTrackFMS.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.Category;
import com.app.iTrackFMS.model.Geofence;
import com.app.iTrackFMS.model.KeyValue;
import com.app.iTrackFMS.model.Site;
import com.app.iTrackFMS.model.VehicalBean;
import com.app.iTrackFMS.util.LoadData;
import com.app.iTrackFMS.util.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityPreferences extends ActivityBaseDrawer {

    /**
     * The dialog click handlers write to these labels after a save, so they must be assigned in
     * onCreate before any dialog can open.
     */
    TextView tvDistance, tvSpeed, tvDate, tvLang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is attached into mainContent rather than set as the whole content
        // view, so the drawer views used further down stay in place.
        getLayoutInflater().inflate(R.layout.activity_preferences, mainContent, true);

        new UserInfo(activity, findViewById(R.id.layUserInfo)).showUserInfo();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is only logged.
            for (String key : extras.keySet()) {
                System.out.println("-- key: " + key + "  Value: " + extras.get(key));
                if (key.equalsIgnoreCase("type")) {

                }
            }
        }

        tvDistance = findViewById(R.id.tvDistance);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvDate = findViewById(R.id.tvDate);
        tvLang = findViewById(R.id.tvLang);
        // The shown language name falls back to "English" when none is saved; the key saved
        // alongside it in showLangDialog is not read here.
        tvLang.setText(sharedPrefsHelper.get("lang", "English"));

        tvLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ArrayAdapter in showLangDialog shows each KeyValue by its toString text.
                showLangDialog("Select Language", sharedPrefsHelper.getLangs());
            }
        });

        // Distance and speed are stored as the picked option's position (1 for miles) rather
        // than text or a resource id, so the label follows the current locale and an update that
        // renumbers resources keeps the choice. The first option in each dialog is the default.
        tvDistance.setText(getResources().getString(sharedPrefsHelper.get("distance_unit", 0) == 1 ? R.string.str143 : R.string.str141));
        // The same rule holds for speed: a stored 1 shows str144, and any other value, including
        // the unset default 0, shows str142.
        tvSpeed.setText(getResources().getString(sharedPrefsHelper.get("speed_unit", 0) == 1 ? R.string.str144 : R.string.str142));
        // The date format is stored as its text, so it is shown directly, with "yyyy/MM/dd" when
        // nothing is saved.
        tvDate.setText(sharedPrefsHelper.get("date_formate", "yyyy/MM/dd"));

        tvDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the tapped row's position indexes this array, and that position
                // is what gets saved.
                int[] stringIds = {R.string.str141, R.string.str143};
                showPrefsDialog("Select Distance Unit", stringIds, "distance");
            }
        });

        tvSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row 0 (str142) saves 0 and row 1 (str144) saves 1, which matches the 1 test used
                // for the label.
                int[] stringIds = {R.string.str142, R.string.str144};
                showPrefsDialog("Select Speed Unit", stringIds, "speed");
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three rows save the resolved text rather than the position, because
                // showPrefsDialog stores dataList.get(position) for "date_time".
                int[] stringIds = {R.string.str150, R.string.str151, R.string.str152};
                showPrefsDialog("Select Date Format", stringIds, "date_time");
            }
        });

        findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Clearing the task with a new task leaves MainActivity as the only activity, so
                // this screen and anything under it are discarded.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Confirm").setMessage("Are you sure? Do you want to logout?").setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        JSONObject jsonObject = new JSONObject();
                        // The request body is an empty JSON object.
                        ApiManager apiManager = new ApiManager("api/v1/auth/logout", "post", jsonObject, apiCallBack, activity);
                        // This static flag is cleared after the manager is built but before
                        // loadURL, so it is already in effect when the request starts.
                        ApiManager.shouldShowPD = false;
                        apiManager.loadURL();

                        // The login flag is cleared without waiting for the logout reply, so the
                        // user is logged out locally even if the request fails. ActivitySplash
                        // reads this flag to decide whether to load data.
                        sharedPrefsHelper.save("isLogin", false);

                        Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton("Cancel", null).create().show();
            }
        });

        findViewById(R.id.btnChangeAPI).setVisibility(View.GONE);
        findViewById(R.id.btnChangeAPI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView tvVersion = findViewById(R.id.tvVersion);
        tvVersion.setText("11-2022");
        // Only showLangDialog's restart sets this extra, so an ordinary visit skips the rewrite
        // below.
        boolean isLanguageChanged = getIntent().getBooleanExtra("isLanguageChanged", false);
        System.out.println("-- isLanguageChanged in oncreate: " + isLanguageChanged);
        if (isLanguageChanged) {
            // Replace the cached "all" entries at the head of each list with texts in the new language
            try {
                ArrayList<Site> sitesList = sharedPrefsHelper.getAllSites();
                // A list is rewritten only if it is non-empty, and index 0 is taken to be its
                // "all" placeholder. Removing it and inserting at 0 keeps the other entries in
                // order, so [all (old language), A, B] becomes [all (new language), A, B].
                if (sitesList != null && sitesList.size() > 0) {
                    sitesList.remove(0);
                    // The placeholder site has id 0 and an empty third field.
                    sitesList.add(0, new Site(0l, activity.getResources().getString(R.string.str30), ""));
                    sharedPrefsHelper.saveAllSites(sitesList);
                }
                ArrayList<Category> categoryList = sharedPrefsHelper.getAllCategory();
                if (categoryList != null && categoryList.size() > 0) {
                    categoryList.remove(0);
                    categoryList.add(0, new Category("", 0, 0, activity.getResources().getString(R.string.str32)));
                    sharedPrefsHelper.saveAllCategory(categoryList);
                }
                ArrayList<VehicalBean> vehicleList = sharedPrefsHelper.getAllVehical();
                if (vehicleList != null && vehicleList.size() > 0) {
                    vehicleList.remove(0);
                    vehicleList.add(0, new VehicalBean("", "", activity.getResources().getString(R.string.str33), 0, "", 0, "", 0, "", 0,"", "", "", ""));
                    sharedPrefsHelper.saveAllVehical(vehicleList);
                }
                ArrayList<Geofence> geofenceslist = sharedPrefsHelper.getAllGeofence();
                if (geofenceslist != null && geofenceslist.size() > 0) {
                    geofenceslist.remove(0);
                    geofenceslist.add(0, new Geofence("", 0, 0, activity.getResources().getString(R.string.str31), "", "", new ArrayList<>()));
                    sharedPrefsHelper.saveAllGeofence(geofenceslist);
                }
                ArrayList<KeyValue> loadStatusList = sharedPrefsHelper.getLoadStatus();
                if (loadStatusList != null && loadStatusList.size() > 0) {
                    loadStatusList.remove(0);
                    loadStatusList.add(0, new KeyValue("", activity.getResources().getString(R.string.str34)));
                    sharedPrefsHelper.saveLoadStatus(loadStatusList);
                }
                ArrayList<KeyValue> vehicleStatusList = sharedPrefsHelper.getVehicleStatus();
                if (vehicleStatusList != null && vehicleStatusList.size() > 0) {
                    vehicleStatusList.remove(0);
                    vehicleStatusList.add(0, new KeyValue("", activity.getResources().getString(R.string.str35)));
                    sharedPrefsHelper.saveVehicleStatus(vehicleStatusList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The initial data is fetched again after the placeholders are replaced.
            new LoadData(activity).loadInitialData();
        }

        findViewById(R.id.ivBackGMgm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the overridden onBackPressed, so the back icon and the system
                // back key behave the same.
                onBackPressed();
            }
        });
        findViewById(R.id.ivSideMenu).setOnClickListener(v -> {
            // drawerLayout and leftDrawer come from the base drawer activity.
            drawerLayout.openDrawer(leftDrawer);
        });

        findViewById(R.id.btnPrivacyPolicy).setOnClickListener(v -> {
            // The policy page opens in whatever app handles ACTION_VIEW for this URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://fleet-app.example/privacy-policy.html"));
            startActivity(intent);
        });
    }

    /**
     * super is not called, so back never returns to the previous screen. It always restarts
     * MainActivity as the only activity in a cleared task.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows a one-tap list built from string resources. "distance" and "speed" save the picked
     * position; "date_time" saves the picked text. Any other type saves nothing but still
     * refreshes the labels.
     */
    public void showPrefsDialog(String title, int[] stringIds, String type) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prefs);

        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        tvDialogTittle.setText(title);

        ListView lvPrefs = dialog.findViewById(R.id.lvDialPrefs);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);

        ArrayList<String> dataList = new ArrayList<>();

        // The texts are built in the same order as stringIds, so a list position is also an index
        // into stringIds.
        for (int l = 0; l < stringIds.length; l++) {
            dataList.add(getResources().getString(stringIds[l]));
        }

        lvPrefs.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, dataList));
        lvPrefs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the save, and the label refresh happens on every pick.
                dialog.dismiss();
                // The type match ignores case, so "Distance" also saves the distance unit.
                if (type.equalsIgnoreCase("distance")) {
                    sharedPrefsHelper.save("distance_unit", position);
                } else if (type.equalsIgnoreCase("speed")) {
                    sharedPrefsHelper.save("speed_unit", position);
                } else if (type.equalsIgnoreCase("date_time")) {
                    sharedPrefsHelper.save("date_formate", dataList.get(position));
                }

                // All three labels are re-read whatever the type, so the screen matches storage
                // even when nothing was saved.
                tvDistance.setText(getResources().getString(sharedPrefsHelper.get("distance_unit", 0) == 1 ? R.string.str143 : R.string.str141));
                tvSpeed.setText(getResources().getString(sharedPrefsHelper.get("speed_unit", 0) == 1 ? R.string.str144 : R.string.str142));
                tvDate.setText(sharedPrefsHelper.get("date_formate", "yyyy/MM/dd"));
            }
        });
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // The window background is made transparent so the dialog layout's own background is what
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The copied attributes are applied after show(), which makes the dialog span the full
        // width and wrap its height.
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * This builds the same dialog layout as showPrefsDialog, but fills it with language KeyValue
     * entries. A pick saves the language and restarts the screen, while closing through ivClose
     * changes nothing.
     */
    public void showLangDialog(String title, ArrayList<KeyValue> listData) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_prefs);

        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        tvDialogTittle.setText(title);

        ListView lvPrefs = dialog.findViewById(R.id.lvDialPrefs);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);

        lvPrefs.setAdapter(new ArrayAdapter<KeyValue>(activity, android.R.layout.simple_list_item_1, listData));
        lvPrefs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // Both the key and the display name are stored; the label shown on this screen
                // uses the name.
                sharedPrefsHelper.save("lang_key", listData.get(position).key);
                sharedPrefsHelper.save("lang", listData.get(position).value);
                tvLang.setText(sharedPrefsHelper.get("lang", "English"));

                // Restart the screen so the new language is applied
                Intent intent = new Intent(activity, ActivityPreferences.class);
                intent.putExtra("isLanguageChanged", true);
                startActivity(intent);
                // Finishing after the start leaves only the new preferences instance, which runs
                // the placeholder rewrite in onCreate.
                finish();
            }
        });
        ivClose.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void fetchDataCallback(String name, String url, String response) {
        // Every API response, including the logout reply, is passed on to the base class handler.
        super.fetchDataCallback(name, url, response);
        url.equalsIgnoreCase("api/v1/auth/logout");
    }
}
