/*
 * Drives the login screen through three cases and checks what each leaves behind. A correct login
 * stores the user, sets the isLogin flag, fills the home screen's counts and prints nothing
 * containing the password. A wrong password shows the server's message in a snackbar. A port with
 * no listener surfaces as a toast. In both failure cases isLogin stays false.
 */
package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.activity.ActivitySplash;
import com.app.iTrackFMS.activity.MainActivity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

/** Login against the stand-in server: the good path and the errors the screen and server show. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginStoresUserAndShowsTheAccountCounts() {
        // System.out is swapped for an in-memory stream during login so everything printed can be
        // searched for the password. The finally block restores it even if login throws, so later
        // tests still print to the console.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        MainActivity home;
        try {
            home = login("demo", "demo123");
        } finally {
            System.setOut(out);
        }
        assertFalse("the password is logged", log.toString().contains("demo123"));

        assertTrue(prefs().get("isLogin", false));
        assertEquals("demo", prefs().getUser().username);
        // The counts arrive after the home screen opens, so this polls until the vehicle total
        // shows. The other two counts are then read once.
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
        // A null here means no further screen was started after the refused login.
        assertNull(nextStarted());
    }

    @Test
    public void unreachableServerIsToldNotIgnored() throws Exception {
        int port;
        // Binding to port 0 gets a free port, and closing the socket right away leaves that port
        // with no listener, so the app's connection attempt fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        start(ActivitySplash.class);
        ActivityLogin a = waitForActivity(ActivityLogin.class);
        enterServer(a, "http://127.0.0.1:" + port + "/");
        type(a, R.id.etEmailLogin, "demo");
        type(a, R.id.etPasswordLogin, "demo123");
        click(a, R.id.btnLogin);

        // The failure shows as a toast rather than a snackbar, so this polls the latest toast
        // text.
        waitFor(() -> "Internal server error. JSON Exception".equals(lastToast()));
        assertFalse(prefs().get("isLogin", false));
    }
}
