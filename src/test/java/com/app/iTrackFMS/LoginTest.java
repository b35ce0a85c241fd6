package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.activity.MainActivity;

import org.junit.Test;

/** Login against the stand-in server: the good path and the errors the screen and server show. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresUserAndShowsTheAccountCounts() {
        MainActivity home = login("demo", "demo123");

        assertTrue(prefs().get("isLogin", false));
        assertEquals("demo", prefs().getUser().username);
        waitFor(() -> text(home, R.id.tvVehiclesTotal).equals("5"));
        assertEquals("1", text(home, R.id.tvVehiclesMoving));
        assertEquals("4", text(home, R.id.tvDriversTotal));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        ActivityLogin a = openLogin();
        type(a, R.id.etEmailLogin, "demo");
        type(a, R.id.etPasswordLogin, "wrong");
        click(a, R.id.btnLogin);

        waitFor(() -> snackbar(a) != null);
        assertEquals("Invalid username or password", snackbar(a));
        assertFalse(prefs().get("isLogin", false));
        assertNull(nextStarted());
    }
}
