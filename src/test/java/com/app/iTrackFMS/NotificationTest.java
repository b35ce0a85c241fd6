/*
 * Exercises notification groups and the push messages stored under them. push() feeds a messaging
 * intent to the messaging service, which writes a row to the local Database and posts a system
 * notification. The groups screen, opened from home, lists groups with per-group counts. From it
 * the setup form creates and edits groups, the swipe menu edits or deletes them, and a tap opens
 * that group's received notifications. Each test logs in first, and the helpers inspect the
 * Database directly to see what each screen action stored or removed.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Spinner;

import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.activity.alarm.ActivitySetupAlarm;
import com.app.iTrackFMS.activity.notification.ActivityNotificationGroups;
import com.app.iTrackFMS.activity.notification.ActivityNotifications;
import com.app.iTrackFMS.db.Database;
import com.app.iTrackFMS.fcm.MyFirebaseMessagingService;
import com.app.iTrackFMS.model.NotificationBean;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** Notification groups, their received notifications and the push that stores them. */
public class NotificationTest extends AppTestBase {

    @Test
    public void pushIsStoredUnderItsGroupAndOpensTheGroups() {
        login("demo", "demo123");
        push("Over Speed", "DXB-1021 at 132 km/h", "1", "Main Depot");

        ArrayList<NotificationBean> rows = new Database(app()).getAllNotifications();
        assertEquals(1, rows.size());
        assertEquals("Over Speed", rows.get(0).title);
        assertEquals("DXB-1021 at 132 km/h", rows.get(0).body);
        assertEquals("1", rows.get(0).command);
        assertEquals("Main Depot", rows.get(0).geofence);
        // A freshly stored push is unread (isread 0); opening its group later flips it, which
        // unread() counts.
        assertEquals(0, rows.get(0).isread);

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one system notification is posted for the stored push, and its content intent
        // targets the groups screen.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("DXB-1021 at 132 km/h", n.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActivityNotificationGroups.class.getName(), opens.getComponent().getClassName());

        // a message with neither a body nor a group is not stored
        push("Ping", "", "", "");
        // Still one row: the push with an empty body and an empty group was not stored.
        assertEquals(1, new Database(app()).getAllNotifications().size());

        // a message with data alone shows the data's text
        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT");
        // This intent carries no gcm.notification extras, only group and message data. The
        // assertion below finds a posted notification whose text is the message extra.
        dataOnly.putExtra("group", "1");
        dataOnly.putExtra("message", "DXB-4102 left Main Depot");
        Robolectric.buildService(MyFirebaseMessagingService.class, dataOnly).create().startCommand(0, 1);
        assertTrue(shadowOf(nm).getAllNotifications().stream()
                .anyMatch(x -> "DXB-4102 left Main Depot".equals(x.extras.getString(Notification.EXTRA_TEXT))));
    }

    @Test
    public void groupIsListedCreatedEditedAndDeleted() {
        MainActivity home = login("demo", "demo123");
        push("Over Speed", "DXB-1021 at 132 km/h", "1", "");
        click(home, R.id.layMonitor);
        ActivityNotificationGroups groups = waitForActivity(ActivityNotificationGroups.class);
        SwipeMenuListView lv = groups.findViewById(R.id.lvNotifications);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("Depot speeding", rowText(lv, 0, R.id.tvVehicleEventName));
        // The count "1" matches the single push sent to group "1" above.
        assertEquals("1", rowText(lv, 0, R.id.tvVehicleEventCount));

        // create: site North Depot, geofence Main Depot, two alarm types
        click(groups, R.id.btnSetup);
        ActivitySetupAlarm setup = waitForActivity(ActivitySetupAlarm.class);
        type(setup, R.id.etGroupName, "Harbour brakes");
        select(setup, R.id.spSites, 1);
        select(setup, R.id.spGeofence, 1);
        // The vehicle spinner stays disabled with only a site and a geofence chosen.
        assertFalse(setup.findViewById(R.id.spVehical).isEnabled());
        tick(setup, 1);
        tick(setup, 2);
        click(setup, R.id.btnLoadDriver);
        // Saving closes the form on its own, so the test waits for it to finish before reading the
        // toast.
        waitFor(setup::isFinishing);
        assertEquals("Notification group saved", lastToast());

        // the list is fetched again: the new group is listed
        ActivityNotificationGroups again = reopen(home);
        SwipeMenuListView lv2 = again.findViewById(R.id.lvNotifications);
        waitFor(() -> lv2.getAdapter().getCount() == 2);
        assertEquals("Harbour brakes", rowText(lv2, 1, R.id.tvVehicleEventName));

        // edit: the form opens filled in; renamed
        menu(lv2, 1, 0);
        // Swipe-menu item 0 is edit. The form opens with the saved name, and after settling its
        // spinners return to the positions picked at creation.
        ActivitySetupAlarm edit = waitForActivity(ActivitySetupAlarm.class);
        assertEquals("Harbour brakes", text(edit, R.id.etGroupName));
        // The spinners are restored after the form opens, so a short settle is needed before their
        // positions are checked.
        settle(100);
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spSites)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spGeofence)).getSelectedItemPosition());
        type(edit, R.id.etGroupName, "Harbour braking");
        click(edit, R.id.btnLoadDriver);
        waitFor(edit::isFinishing);

        ActivityNotificationGroups third = reopen(home);
        SwipeMenuListView lv3 = third.findViewById(R.id.lvNotifications);
        waitFor(() -> lv3.getAdapter().getCount() == 2 && rowText(lv3, 1, R.id.tvVehicleEventName).equals("Harbour braking"));

        // delete with confirmation
        menu(lv3, 1, 1);
        // Swipe-menu item 1 is delete. It raises a confirm dialog, and only the positive button
        // removes the group.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this notification group?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lv3.getAdapter().getCount() == 1);
        assertEquals("Notification group deleted", lastToast());
    }

    @Test
    public void groupFormNamesWhatIsMissing() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.layMonitor);
        ActivityNotificationGroups groups = waitForActivity(ActivityNotificationGroups.class);
        click(groups, R.id.btnSetup);
        ActivitySetupAlarm setup = waitForActivity(ActivitySetupAlarm.class);

        // Checks run in a fixed order: site first, then group name, then alarm type. Each click
        // reports only the first missing field, so filling them one at a time walks through all
        // three messages.
        select(setup, R.id.spSites, 0);
        click(setup, R.id.btnLoadDriver);
        assertEquals("Please select a site", lastToast());
        select(setup, R.id.spSites, 2);
        click(setup, R.id.btnLoadDriver);
        assertEquals("Please enter a group name", lastToast());
        type(setup, R.id.etGroupName, "Yard");
        click(setup, R.id.btnLoadDriver);
        assertEquals("Please select at least one alarm type", lastToast());
        // After the last refused save, the settle gives a late finish time to happen; the form
        // must still be open.
        settle(300);
        assertFalse(setup.isFinishing());
    }

    @Test
    public void receivedNotificationsAreReadAndDeleted() {
        MainActivity home = login("demo", "demo123");
        // Two pushes go to group "1" and one to group "9". Only one group row is listed, and its
        // count is 2.
        push("Over Speed", "DXB-1021 at 132 km/h", "1", "");
        push("Over Speed", "DXB-4102 at 118 km/h", "1", "");
        push("Harsh Brake", "SHJ-3310 braked hard", "9", "");
        click(home, R.id.layMonitor);
        ActivityNotificationGroups groups = waitForActivity(ActivityNotificationGroups.class);
        SwipeMenuListView lv = groups.findViewById(R.id.lvNotifications);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("2", rowText(lv, 0, R.id.tvVehicleEventCount));

        // a group's notifications, marked read on opening
        lv.performItemClick(row(lv, 0), 0, 0);
        ActivityNotifications list = waitForActivity(ActivityNotifications.class);
        SwipeMenuListView nl = list.findViewById(R.id.lvNotifications);
        assertEquals(2, nl.getAdapter().getCount());
        // Opening the group's list clears every posted system notification.
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The later push is shown first, at position 0.
        assertEquals("DXB-4102 at 118 km/h", rowText(nl, 0, R.id.tvNotifContent));
        // Opening group "1" marks its two rows read, leaving only the group "9" push unread.
        waitFor(() -> unread() == 1);

        // delete one by swiping
        menu(nl, 0, 0);
        // Swiping removes the row from the list and from the Database: three rows drop to two.
        assertEquals(1, nl.getAdapter().getCount());
        assertEquals(2, new Database(app()).getAllNotifications().size());

        // show all, then delete all with confirmation
        click(groups, R.id.tvShowAllNotif);
        ActivityNotifications all = waitForActivity(ActivityNotifications.class);
        SwipeMenuListView al = all.findViewById(R.id.lvNotifications);
        assertEquals(2, al.getAdapter().getCount());
        click(all, R.id.ivDelAll);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> al.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, all.findViewById(R.id.tvNoNotif).getVisibility());
        // With no rows, getAllNotifications returns null, not an empty list.
        assertNull(new Database(app()).getAllNotifications());

        // with nothing stored, show all says so
        click(groups, R.id.tvShowAllNotif);
        assertEquals("No notifications", lastToast());
    }

    /** Delivers a push as Firebase would: the messaging event with the message's extras. */
    private void push(String title, String body, String group, String geofence) {
        // The gcm.notification.* extras carry the title and body that the service reads as the
        // notification part; group and geofence travel as plain data extras. startCommand delivers
        // the intent as one message, stored before this returns.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("gcm.notification.title", title);
        intent.putExtra("gcm.notification.body", body);
        intent.putExtra("group", group);
        intent.putExtra("geofence", geofence);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Needs at least one stored row, since an empty table makes getAllNotifications return null.
     */
    private int unread() {
        int n = 0;
        for (NotificationBean b : new Database(app()).getAllNotifications()) if (b.isread == 0) n++;
        return n;
    }

    private ActivityNotificationGroups reopen(MainActivity home) {
        click(home, R.id.layMonitor);
        return waitForActivity(ActivityNotificationGroups.class);
    }

    /** Opens the row's swipe menu and taps its item. */
    private void menu(SwipeMenuListView lv, int position, int index) {
        // After the menu opens, child 0 of the row is the content and the menu items start at
        // child 1, hence 1 + index. performClick returns true only if the item has a click
        // listener. The settle lets the item's action run before the caller asserts.
        lv.smoothOpenMenu(position);
        ViewGroup row = (ViewGroup) row(lv, position);
        assertTrue(row.getChildAt(1 + index).performClick());
        settle(50);
    }

    /** Ticks the alarm type shown at this grid position. */
    private void tick(ActivitySetupAlarm a, int position) {
        // row(gv, position) gives the grid cell; the click on its checkbox toggles that alarm type
        // in the form.
        GridView gv = a.findViewById(R.id.gvAlarmType);
        ((CheckBox) row(gv, position).findViewById(R.id.cbAlarmTypeRow)).performClick();
    }
}
