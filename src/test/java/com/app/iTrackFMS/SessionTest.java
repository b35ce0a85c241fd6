/*
 * Robolectric tests that drive the login side of the app end to end: each test reaches a screen
 * through the base class helpers, acts on its views and dialogs, then checks the stored
 * preferences, the database file, toasts and which activity starts next. The tests share state
 * through the app's preferences (isLogin, base_url, the saved user and sites), and they write to
 * these directly to set up a case. For example, clearing isLogin brings back the login screen with
 * the remembered login filled in. Dialogs are read as the latest one shown, so each lookup must
 * come right after the click that opened it.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.activity.ActivityPreferences;
import com.app.iTrackFMS.activity.ActivitySplash;
import com.app.iTrackFMS.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/** Splash with a saved login, saved logins, the server list, the endpoint dialog and logout. */
public class SessionTest extends AppTestBase {

    @Test
    public void splashWithSavedLoginPreloadsListsAndGoesHome() {
        // Logging in first leaves a saved login. Deleting the database and emptying the sites then
        // forces the splash to rebuild both, so four sites and the file existing show a fresh
        // load, not leftovers.
        login("demo", "demo123");
        app().getDatabasePath("saifee_app_db2.sqlite").delete();
        prefs().saveAllSites(new ArrayList<>());

        // The splash passes through ActivityLogin before MainActivity, so the two waits must come
        // in that order.
        start(ActivitySplash.class);
        waitForActivity(ActivityLogin.class);
        waitForActivity(MainActivity.class);

        waitFor(() -> prefs().getAllSites().size() == 4);
        assertTrue(app().getDatabasePath("saifee_app_db2.sqlite").exists());
    }

    @Test
    public void savedLoginIsSuggestedAndRememberedAndDoneLogsIn() {
        ActivityLogin a = openLogin();
        type(a, R.id.etEmailLogin, "demo");
        type(a, R.id.etPasswordLogin, "demo123");
        // Remember is ticked before logging in so that the credentials are stored by that same
        // login.
        a.findViewById(R.id.cbRememberPass).performClick();
        ((EditText) a.findViewById(R.id.etPasswordLogin)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForActivity(MainActivity.class);
        waitFor(() -> prefs().getWaybillStatus().size() == 5);
        assertEquals("demo", prefs().getUser().username);

        // Back at the login screen (as after a logout) the saved login is filled in and suggested.
        prefs().save("isLogin", false);
        ActivityLogin again = openLogin();
        assertEquals("demo", text(again, R.id.etEmailLogin));
        assertEquals("demo123", text(again, R.id.etPasswordLogin));
        assertTrue(((CheckBox) again.findViewById(R.id.cbRememberPass)).isChecked());
        AutoCompleteTextView user = again.findViewById(R.id.etEmailLogin);
        // Clearing the password first means the later check proves the suggestion refills it, not
        // the earlier prefill.
        type(again, R.id.etPasswordLogin, "");
        user.requestFocus();
        // The prefix "de" matches the one saved login, so the adapter holds exactly one row.
        user.setText("de");
        settle(200);
        // One suggestion; the window has no focus in the host, so its list is opened here.
        assertEquals(1, user.getAdapter().getCount());
        user.showDropDown();
        // The suggestions are read from the latest list popup that the shadow application
        // recorded, and row 0 is the only one.
        ListView suggestions = shadowOf(app()).getLatestListPopupWindow().getListView();
        suggestions.performItemClick(row(suggestions, 0), 0, 0);
        assertEquals("demo", text(again, R.id.etEmailLogin));
        assertEquals("demo123", text(again, R.id.etPasswordLogin));
    }

    @Test
    public void emptyFieldsAndNoServerShowTheScreensMessages() {
        ActivityLogin a = openLogin();
        // With both fields empty only the email error is checked. The fields are then filled one
        // at a time, so each message shows in turn.
        click(a, R.id.btnLogin);
        assertEquals("Please enter email", ((EditText) a.findViewById(R.id.etEmailLogin)).getError().toString());
        type(a, R.id.etEmailLogin, "demo");
        click(a, R.id.btnLogin);
        assertEquals("Please enter password", ((EditText) a.findViewById(R.id.etPasswordLogin)).getError().toString());
        type(a, R.id.etPasswordLogin, "demo123");
        ((Spinner) a.findViewById(R.id.spServer)).setSelection(0);
        settle(100);
        click(a, R.id.btnLogin);
        assertEquals("Please select a server", lastToast());
        // After settling, isLogin is still false and no activity was started, which shows that the
        // refusal stopped the login.
        settle(300);
        assertFalse(prefs().get("isLogin", false));
        assertNull(nextStarted());
    }

    @Test
    public void serverListAddsEditsSetsDefaultAndDeletes() {
        ActivityLogin a = openLogin();
        // The taps that entered the server are counted no more once two seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Ten taps on the logo open the server list, read as the latest dialog. It is kept in a
        // variable because later dialogs replace it as latest.
        for (int i = 0; i < 10; i++) click(a, R.id.ivLogo);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.lvServers);
        // The default server of a fresh install and the one entered at the start.
        assertEquals(2, lv.getAdapter().getCount());

        // Add: a URL that is not one is refused, then a good one is saved.
        list.findViewById(R.id.ivAdd).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.etAPIEndpoitTittle)).setText("Backup");
        EditText url = add.findViewById(R.id.etAPIEndpoit);
        url.setText("not a url");
        add.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        // An invalid URL sets the field error and leaves the dialog open, and the list count stays
        // at 2.
        assertEquals("Pleasr enter valid API endpoint URL", url.getError().toString());
        assertTrue(add.isShowing());
        url.setText("http://backup.example:8080/");
        add.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        assertFalse(add.isShowing());
        // Two servers plus the one just saved gives 3 rows.
        assertEquals(3, lv.getAdapter().getCount());

        // Edit the new row's name, make it the default, then delete the first server.
        row(lv, 2).findViewById(R.id.tvEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etAPIEndpoitTittle)).setText("Backup 2");
        edit.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        // The default row shows "Default" and hides its delete icon, so it can't be removed from
        // its row.
        row(lv, 2).findViewById(R.id.tvSetDefault).performClick();
        assertEquals("Default", ((TextView) row(lv, 2).findViewById(R.id.tvSetDefault)).getText().toString());
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.ivDeleteServer).getVisibility());
        // Deleting asks for confirmation, and the positive button confirms it: 3 rows minus 1
        // leaves 2.
        row(lv, 0).findViewById(R.id.ivDeleteServer).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(2, lv.getAdapter().getCount());

        // Saving refreshes the login spinner: the placeholder, the remaining server and the default.
        list.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        settle(100);
        Spinner sp = a.findViewById(R.id.spServer);
        // The spinner count of 3 is the placeholder plus the two servers. base_url now holds the
        // default's URL.
        assertEquals(3, sp.getCount());
        assertEquals("Backup 2", sp.getSelectedItem().toString());
        assertEquals("http://backup.example:8080/", prefs().get("base_url", ""));
    }

    @Test
    public void endpointDialogFromUsernameOrLinkRefusesAnEmptyUrl() {
        ActivityLogin a = openLogin();
        // This username, submitted through login, opens the endpoint dialog instead of logging in.
        // The dialog is prefilled with the current server URL.
        type(a, R.id.etEmailLogin, "ChangeEndPointValue");
        click(a, R.id.btnLogin);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = d.findViewById(R.id.etAPIEndpoit);
        assertEquals(serverUrl(), et.getText().toString());
        et.setText("");
        d.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        // An empty URL gets its own error, and the dialog stays shown.
        assertEquals("Pleasr enter api URL", et.getError().toString());
        assertTrue(d.isShowing());
        d.dismiss();

        // The forgot password link opens the same endpoint dialog. A valid URL saved there closes
        // it and becomes base_url.
        click(a, R.id.tvForgotPass);
        Dialog link = ShadowDialog.getLatestDialog();
        ((EditText) link.findViewById(R.id.etAPIEndpoit)).setText("http://other.example/");
        link.findViewById(R.id.btnSaveAPIEndpoit).performClick();
        assertFalse(link.isShowing());
        assertEquals("http://other.example/", prefs().get("base_url", ""));
    }

    @Test
    public void logoutEndsTheTokenAndA401ReturnsToLogin() {
        MainActivity home = login("demo", "demo123");
        click(home, R.id.laySettings);
        ActivityPreferences p = waitForActivity(ActivityPreferences.class);
        // Cancel keeps the user logged in; Logout ends the session.
        click(p, R.id.btnLogout);
        // The negative button leaves isLogin true, and no activity starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        assertTrue(prefs().get("isLogin", false));
        assertNull(nextStarted());
        click(p, R.id.btnLogout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForActivity(ActivityLogin.class);
        assertFalse(prefs().get("isLogin", false));
        // The long settle lets the logout's work finish before isLogin is set again below.
        settle(1000);

        // The old token is no longer accepted: a request made with it brings back the login.
        prefs().save("isLogin", true);
        // MainActivity starts with the flag set but the ended token. Its request is refused, and
        // the app returns to the login screen and clears isLogin.
        start(MainActivity.class);
        waitForActivity(ActivityLogin.class);
        assertFalse(prefs().get("isLogin", false));
    }
}
