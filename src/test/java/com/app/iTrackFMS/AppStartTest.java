package com.app.iTrackFMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import com.app.iTrackFMS.activity.ActivityLogin;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher activity creates the database, fills its progress bar and opens the login
 * screen, which is saved as target/screenshots/login.png. With -Dapp.server=URL it runs against that
 * server; otherwise against the in-process stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @Test
    public void splashCreatesDatabaseAndOpensLogin() throws Exception {
        ActivityLogin login = openLogin();

        assertTrue(app().getDatabasePath("saifee_app_db2.sqlite").exists());
        Spinner spServer = login.findViewById(R.id.spServer);
        assertEquals(1, spServer.getSelectedItemPosition());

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
    }
}
