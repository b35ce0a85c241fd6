package com.app.iTrackFMS.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinning progress shown while a request is out.
 */
public class Dialog_CustomProgress extends Dialog {

    private Activity activity;

    public Dialog_CustomProgress(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(activity));
    }

    /**
     * A caller that cleared ApiManager.shouldShowPD gets no dialog for that one request; the flag
     * is set back for the next.
     */
    public void showProgressDialog() {
        if (!ApiManager.shouldShowPD) {
            ApiManager.shouldShowPD = true;
            return;
        }
        show();
    }

    /**
     * Does nothing once the screen is closing or gone.
     */
    public void dismissProgressDialog() {
        if (isShowing() && !activity.isFinishing() && !activity.isDestroyed())
            dismiss();
    }
}
