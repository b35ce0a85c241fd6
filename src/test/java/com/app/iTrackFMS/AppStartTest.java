package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.activity.ActivitySplash;
import com.app.iTrackFMS.activity.MainActivity;
import com.app.iTrackFMS.api.ApiManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start on a fresh install: the launcher activity creates the database, fills its progress bar
 * and opens the login screen with the default server selected. The server (-Dapp.server=URL, or the
 * in-process stand-in) is entered through the server list, the screen is saved as
 * target/screenshots/login.png, and the login goes through to the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void freshInstallStartsAtLoginAndLogsInOnceTheServerIsEntered() throws Exception {
        // A new process fills the progress bar; the screen is turned during it.
        ActivitySplash.isSplashLoaded = false;
        build(ActivitySplash.class, null).setup().recreate();
        ActivityLogin login = waitForActivity(ActivityLogin.class);
        settle(500);
        assertNull("the turned screen opened login too", nextStarted());

        assertTrue(app().getDatabasePath("saifee_app_db2.sqlite").exists());
        Spinner spServer = login.findViewById(R.id.spServer);
        assertEquals(1, spServer.getSelectedItemPosition());
        assertEquals(ApiManager.BASE_URL_FIXED, prefs().get("base_url", ""));
        enterServer(login);
        assertEquals("Local", spServer.getSelectedItem().toString());

        View root = login.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "login.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        type(login, R.id.etEmailLogin, "demo");
        type(login, R.id.etPasswordLogin, "demo123");
        click(login, R.id.btnLogin);
        waitForActivity(MainActivity.class);
        assertEquals("demo", prefs().getUser().username);
    }
}
