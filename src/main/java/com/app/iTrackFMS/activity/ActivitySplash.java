/*
 * A splash screen that creates the database and, when the saved login flag is set, starts loading
 * the initial data. It then opens the login screen. The first time in a process it waits for a
 * background thread to fill the progress bar over about five seconds. When isSplashLoaded is
 * already set, it opens login at once. On Lollipop and later, the switch uses an explode exit
 * transition.
 */
package com.app.iTrackFMS.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Window;
import android.widget.ProgressBar;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.db.Database;
import com.app.iTrackFMS.util.LoadData;
import com.app.iTrackFMS.util.OpenActivity;

public class ActivitySplash extends BaseActivity
{

    /**
     * The progress goes up by 2 on each step, reaching 100 after the 50 steps.
     */
    int progress = 0;
    ProgressBar mainLoader;
    OpenActivity openActivity;
    /**
     * This is static, so it lasts for the process. Once one splash completes, later launches skip
     * the wait.
     */
    public static boolean isSplashLoaded = false;
    /** Ended when the screen is destroyed, so only a screen still shown opens login. */
    Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.requestFeature has to be called before setContentView, which is why the
        // transition setup comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
            getWindow().setExitTransition(new Explode());
        }
        setContentView(R.layout.activity_splash);
        Database db = new Database(this);
        db.createDatabase();
        openActivity = new OpenActivity(this);
        mainLoader = (ProgressBar) findViewById(R.id.pb_mainLoader);

        // Logging out from preferences saves this flag as false, so a logged-out user gets no data
        // load here.
        if (sharedPrefsHelper.get("isLogin", false)) {
            new LoadData(activity).loadInitialData();
        }

        if (isSplashLoaded)
            openActivity.open(ActivityLogin.class, true);
        else {
            // Fill the progress bar over about five seconds, then go to the login screen
            splashThread = new Thread() {
                public void run() {
                    super.run();
                    mainLoader.setProgress(0);
                    // 50 steps of 100 ms take about 5 s, and 50 × 2 brings the bar to 100.
                    for (int index = 0; index < 50; index++) {
                        try {
                            sleep(100);
                            progress = progress + 2;
                            mainLoader.setProgress(progress);
                        } catch (InterruptedException e) {
                            // An interrupt from onDestroy ends the thread before isSplashLoaded is
                            // set and before login opens.
                            return;
                        }
                    }
                    mainLoader.setProgress(0);
                    isSplashLoaded = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // startActivity and finish are posted to the UI thread, because this code
                        // runs on the splash thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ActivitySplash.this.startActivity(new Intent(activity, ActivityLogin.class), ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                                finish();
                            }
                        });
                    } else {
                        openActivity.open(ActivityLogin.class, true);
                    }
                }
            };
            splashThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (splashThread != null) splashThread.interrupt();
        super.onDestroy();
    }
}
