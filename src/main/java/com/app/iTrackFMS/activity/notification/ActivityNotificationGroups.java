/*
 * Shows the notification groups from the server, each paired with the locally stored notifications
 * whose command equals the group id. On every resume, loadNotifGroups reads all stored
 * notifications, renders any cached list response from shared preferences at once, then posts a
 * fresh list request. The response comes back through fetchDataCallback, which caches it and
 * parses it again. Swiping a row opens the setup screen for editing, or asks for confirmation and
 * posts a delete; a successful delete triggers a reload. The chosen group is handed to
 * ActivityNotifications or ActivitySetupAlarm through their static fields before the screen opens.
 */
package com.app.iTrackFMS.activity.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.alarm.ActivitySetupAlarm;
import com.app.iTrackFMS.adapter.NotifGroupsAdapter;
import com.app.iTrackFMS.api.ApiCallBack;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.model.NotifGroupBean;
import com.app.iTrackFMS.model.NotificationBean;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotificationGroups extends ActivityBaseDrawer implements ApiCallBack {
    SwipeMenuListView lvNotifications;
    TextView tvShowAllNotif;
    /**
     * A snapshot of every stored notification, taken at the start of each loadNotifGroups.
     * parseNotifGroupsData splits it per group, so it must be set before any parse runs.
     */
    ArrayList<NotificationBean> notificationBeensFromDB;
    /**
     * The rows shown in the list, indexed by list position in the tap and swipe handlers. Each
     * successful parse replaces the whole list.
     */
    ArrayList<NotifGroupBean> notifGroupBeens;

    @Override
    protected void onResume() {
        // Reloading on every resume, before super.onResume, means that returning from the setup or
        // notification screens refreshes both the groups and their notification lists.
        loadNotifGroups();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_notifications_list, mainContent);

        lvNotifications = findViewById(R.id.lvNotifications);
        tvShowAllNotif = findViewById(R.id.tvShowAllNotif);
        setupSwipMenu();
        lvNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped group goes through a static field, not Intent extras.
                // ActivityNotifications reads it in onCreate, so it must be assigned before open
                // is called.
                ActivityNotifications.notifGroupBean = notifGroupBeens.get(position);
                openActivity.open(ActivityNotifications.class, false);
            }
        });

        Button btnSetup = findViewById(R.id.btnSetup);
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity.open(ActivitySetupAlarm.class, false);
            }
        });

        findViewById(R.id.btnBackToMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // If MainActivity is already in the back stack, CLEAR_TOP finishes the activities
                // above it instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        tvShowAllNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<NotificationBean> notificationBeens = database.getAllNotifications();
                // A null result and an empty result both show the same "no notifications" toast.
                if (notificationBeens != null) {
                    if (!notificationBeens.isEmpty()) {
                        // Builds a placeholder group with empty strings, null types and a null
                        // unread list, holding every stored notification, so ActivityNotifications
                        // can show them all as one list.
                        ActivityNotifications.notifGroupBean = new NotifGroupBean("", "", "", "", "", "", null, notificationBeens, null);
                        openActivity.open(ActivityNotifications.class, false);
                    } else {
                        customToast.showToast(getResources().getString(R.string.str76), 0, Toast.LENGTH_SHORT);
                    }
                } else {
                    customToast.showToast(getResources().getString(R.string.str76), 0, Toast.LENGTH_SHORT);
                }
            }
        });

        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));

    }

    void setupSwipMenu() {
        lvNotifications.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // The index follows the order in which the creator adds the items: 0 is Edit, 1 is
                // Delete.
                switch (index) {
                    case 0:
                        // Edit mode is signalled twice: the group goes in the static field and the
                        // boolean extra "isForEdit" is set to true.
                        ActivitySetupAlarm.notifGroupBeanForEdit = notifGroupBeens.get(position);
                        Intent intent = new Intent(activity, ActivitySetupAlarm.class);
                        intent.putExtra("isForEdit", true);
                        startActivity(intent);
                        break;
                    case 1:
                        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getResources().getString(R.string.str61)).setMessage(getResources().getString(R.string.str62)).setPositiveButton(getResources().getString(R.string.str63), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is captured as final. The group id is only looked
                                // up when the user confirms, and the result arrives in
                                // fetchDataCallback.
                                deleteNotifGroups(notifGroupBeens.get(position).id);
                            }
                        }).setNegativeButton(getResources().getString(R.string.str64), null).create().show();
                        break;
                }
                // Returning false lets the swipe menu close after the action.
                return false;
            }
        });


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                // A width of 90 dp is converted to pixels so the button has the same physical size
                // on every screen density.
                editItem.setWidth(dp2px(90));
                editItem.setTitle("Edit");
                editItem.setTitleSize(18);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lvNotifications.setMenuCreator(creator);
    }

    private int dp2px(int dp) {
        // applyDimension multiplies by the display density and the cast truncates. For example, 90
        // dp at a density of 2.625 gives 236.25, which becomes 236 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void loadNotifGroups() {
        // The snapshot is taken before both the cached parse and the network parse, so both split
        // the same database state.
        notificationBeensFromDB = database.getAllNotifications();
        try {
            JSONObject jPostData = new JSONObject();
            String savedData = sharedPrefsHelper.get("notif_groups_data", "");
            // Cached data is drawn immediately. ApiManager.shouldShowPD is set to false only in
            // this case; with no cache the flag is left as it was.
            if (!savedData.isEmpty()) {
                ApiManager.shouldShowPD = false;
                parseNotifGroupsData(savedData);
            }
            // An empty JSON body is posted. Because this activity is the callback, the reply
            // arrives in fetchDataCallback.
            ApiManager apiManager = new ApiManager("api/v1/pn/config/list", "post", jPostData, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteNotifGroups(String groupId) {
        try {
            JSONObject jPostData = new JSONObject();
            // A non-numeric id makes Long.parseLong throw NumberFormatException. The generic catch
            // absorbs it, and no request is sent.
            jPostData.put("id", Long.parseLong(groupId));
            ApiManager apiManager = new ApiManager("api/v1/pn/config/delete", "post", jPostData, this, activity);
            apiManager.loadURL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchDataCallback(String tag, String postUrl, String response) {
        // The two requests are told apart by their path, compared case-insensitively with the same
        // strings passed to ApiManager.
        if (postUrl.equalsIgnoreCase("api/v1/pn/config/list")) {
            // The raw response is saved before parsing, so the next loadNotifGroups can draw it
            // without waiting for the network.
            sharedPrefsHelper.save("notif_groups_data", response);
            parseNotifGroupsData(response);
        } else if (postUrl.equalsIgnoreCase("api/v1/pn/config/delete")) {
            try {
                JSONObject mainObject = new JSONObject(response);
                String status = mainObject.getString("status");

                // Any status other than "success" does nothing. A missing "status" key throws and
                // shows the snackbar.
                if (status.equalsIgnoreCase("success")) {
                    customToast.showToast(getResources().getString(R.string.str65), 0, Toast.LENGTH_LONG);
                    loadNotifGroups();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                customSnakeBar.showToast("Internal server error. JSON Exception");
            }
        }
    }

    /**
     * Rebuilds the whole group list from a response of the form {"result": [...]}. Any missing
     * field throws, and neither the list nor the adapter is then replaced.
     */
    private void parseNotifGroupsData(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);
            JSONArray jArray = mainObject.getJSONArray("result");
            ArrayList<NotifGroupBean> groups = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                // getString turns a numeric JSON value into text, so an id of 42 becomes "42" and
                // can match a notification's command string.
                String id = jArray.getJSONObject(i).getString("id");
                String name = jArray.getJSONObject(i).getString("name");
                String siteId = jArray.getJSONObject(i).getString("siteId");
                String categoryId = jArray.getJSONObject(i).getString("categoryId");
                String geofenceId = jArray.getJSONObject(i).getString("geofenceId");
                String vehicleId = jArray.getJSONObject(i).getString("vehicleId");
                ArrayList<String> types = new ArrayList<>();
                JSONArray typesArray = jArray.getJSONObject(i).getJSONArray("types");
                for (int j = 0; j < typesArray.length(); j++) {
                    types.add(typesArray.getString(j));
                }

                ArrayList<NotificationBean> notificationBeensForThisGroup = new ArrayList<>();
                ArrayList<NotificationBean> unreadNotificationBeensForThisGroup = new ArrayList<>();
                // Every group scans every stored notification, so the cost is groups ×
                // notifications comparisons.
                if (notificationBeensFromDB != null) {
                    for (int k = 0; k < notificationBeensFromDB.size(); k++) {
                        // A notification belongs to a group when its command equals the group id,
                        // ignoring case. If two groups share an id, both collect the same
                        // notifications.
                        if (id.equalsIgnoreCase(notificationBeensFromDB.get(k).command)) {
                            notificationBeensForThisGroup.add(notificationBeensFromDB.get(k));
                            // An isread value of 0 marks a notification as unread. Such
                            // notifications are added to both lists, so the unread list is a
                            // subset of the full one.
                            if (notificationBeensFromDB.get(k).isread == 0) {
                                unreadNotificationBeensForThisGroup.add(notificationBeensFromDB.get(k));
                            }
                        }
                    }
                }

                NotifGroupBean notifGroupBean = new NotifGroupBean(id, name, siteId, categoryId, geofenceId, vehicleId, types, notificationBeensForThisGroup, unreadNotificationBeensForThisGroup);
                groups.add(notifGroupBean);
            }
            // The list and adapter are swapped only after every entry parses, so a malformed
            // response leaves the previous rows on screen.
            notifGroupBeens = groups;
            lvNotifications.setAdapter(new NotifGroupsAdapter(activity, notifGroupBeens));
        } catch (JSONException e) {
            e.printStackTrace();
            customSnakeBar.showToast("Internal server error. JSON Exception");
        }
    }
}
