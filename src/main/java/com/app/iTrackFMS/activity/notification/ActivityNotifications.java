/*
 * Lists the notifications of one group, received through the static notifGroupBean field, which
 * the caller must set before opening this screen. onCreate cancels the posted system notifications
 * and binds the group's list to the adapter. A single background thread then passes each unread
 * notification to database.updateNotif while a progress dialog is shown. Rows can be deleted one
 * at a time by swiping, or all at once for the group. Each delete changes the database and the
 * in-memory list, then updates the empty-state text. A hidden checkbox can swap the list for every
 * stored notification and back.
 */
package com.app.iTrackFMS.activity.notification;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityBaseDrawer;
import com.app.iTrackFMS.adapter.NotificationAdapter;
import com.app.iTrackFMS.api.Dialog_CustomProgress;
import com.app.iTrackFMS.model.NotifGroupBean;
import com.app.iTrackFMS.model.NotificationBean;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActivityNotifications extends ActivityBaseDrawer {
    /**
     * Set by the calling screen and read in onCreate, in the uncheck branch and in delete-all. It
     * must be non-null when the activity is created.
     */
    public static NotifGroupBean notifGroupBean;
    SwipeMenuListView lvNotifications;
    NotificationAdapter notificationAdapter;
    CheckBox cbShowAllNotif;
    TextView tvNoNotif;
    /**
     * In the default mode this is the same object as notifGroupBean.notificationBeens, so removing
     * or clearing entries here also changes the group bean's list.
     */
    ArrayList<NotificationBean> notificationBeens;

    ImageView ivDelAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_notifications, mainContent);

        findViewById(R.id.ivBackGMgm).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.ivSideMenu).setOnClickListener(view -> drawerLayout.openDrawer(leftDrawer));

        lvNotifications = (SwipeMenuListView) findViewById(R.id.lvNotifications);
        tvNoNotif = findViewById(R.id.tvNoNotif);
        lvNotifications.setFastScrollEnabled(true);

        setupSwipMenu();

        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only those of the shown
        // group.
        nMgr.cancelAll();

        notificationBeens = notifGroupBean.notificationBeens;
        notificationAdapter = new NotificationAdapter(activity, notificationBeens);
        lvNotifications.setAdapter(notificationAdapter);

        Dialog_CustomProgress dialogCustomProgress = new Dialog_CustomProgress(activity);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The worker thread cannot touch views, so showing the dialog is posted to the
                // main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCustomProgress.showProgressDialog();
                    }
                });
                for (int i = 0; i < notificationBeens.size(); i++) {
                    NotificationBean notificationBean = notificationBeens.get(i);
                    System.out.println("--notification data: command: " + notificationBean.command + " body: " + notificationBean.body);
                    // Only unread entries reach the database; read ones are skipped.
                    if (notificationBean.isread == 0) {
                        database.updateNotif(notificationBean);
                    }
                }
                // The handler is bound to the main looper, so the dismiss runs on the UI thread
                // just as the earlier runOnUiThread does.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialogCustomProgress.dismissProgressDialog();
                    }
                });
            }
        });

        // The one task above still runs; the thread ends after it.
        executor.shutdown();

        if (notificationBeens.isEmpty()) {
            tvNoNotif.setVisibility(View.VISIBLE);
        } else {
            tvNoNotif.setVisibility(View.GONE);
        }

        cbShowAllNotif = findViewById(R.id.cbShowAllNotif);
        // The checkbox starts hidden, but the listener below still handles any change to its
        // checked state.
        cbShowAllNotif.setVisibility(View.GONE);

        cbShowAllNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // When checked, the field points to every stored notification, so swipe
                    // deletes afterwards remove from that list. A null or empty result only shows
                    // the empty text and keeps the old adapter.
                    notificationBeens = database.getAllNotifications();
                    if (notificationBeens != null) {
                        if (!notificationBeens.isEmpty()) {
                            tvNoNotif.setVisibility(View.GONE);
                            notificationAdapter = new NotificationAdapter(activity, notificationBeens);
                            lvNotifications.setAdapter(notificationAdapter);
                            customToast.showToast(getResources().getString(R.string.str77), 0, Toast.LENGTH_LONG);
                        } else {
                            tvNoNotif.setVisibility(View.VISIBLE);
                            tvNoNotif.setText(getResources().getString(R.string.str76));
                        }
                    } else {
                        tvNoNotif.setVisibility(View.VISIBLE);
                        tvNoNotif.setText(getResources().getString(R.string.str76));
                    }
                } else {
                    // Unchecking restores the group's own list object and a new adapter over it.
                    notificationBeens = notifGroupBean.notificationBeens;
                    notificationAdapter = new NotificationAdapter(activity, notificationBeens);
                    lvNotifications.setAdapter(notificationAdapter);
                }
            }
        });

        ivDelAll = findViewById(R.id.ivDelAll);
        ivDelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getResources().getString(R.string.str61)).setMessage(getResources().getString(R.string.str120)).setPositiveButton(getResources().getString(R.string.str63), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The group's rows are deleted in the database by group id. Clearing the
                        // in-memory list also empties the list held by the group bean, since it is
                        // the same object in default mode.
                        database.deleteNotificationsByGroup(notifGroupBean.id);
                        notificationBeens.clear();
                        notificationAdapter.notifyDataSetChanged();
                        if (notificationBeens.isEmpty()) {
                            tvNoNotif.setVisibility(View.VISIBLE);
                        } else {
                            tvNoNotif.setVisibility(View.GONE);
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.str64), null).create().show();
            }
        });
    }

    void setupSwipMenu() {
        lvNotifications.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Only one menu item is created, so index 0 is the delete button.
                switch (index) {
                    case 0:
                        // The database row is removed by notification id, and then the list entry
                        // by position. The position matches a row only because the adapter shows
                        // this same list.
                        database.deleteNotification(notificationBeens.get(position).id);
                        notificationBeens.remove(position);
                        notificationAdapter.notifyDataSetChanged();
                        if (notificationBeens.isEmpty()) {
                            tvNoNotif.setVisibility(View.VISIBLE);
                        } else {
                            tvNoNotif.setVisibility(View.GONE);
                        }
                        break;
                }
                return false;
            }
        });


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // The 90 dp width is converted to pixels so the button keeps the same physical
                // width on every density.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lvNotifications.setMenuCreator(creator);
    }

    private int dp2px(int dp) {
        // applyDimension scales dp by the display density, and the cast drops the fraction. For
        // example, 90 dp at a density of 1.5 gives 135 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


}
