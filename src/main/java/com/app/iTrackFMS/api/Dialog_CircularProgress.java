/*
 * A borderless progress dialog that holds a donut progress view, whose value callers set through
 * setProgress. onCreate runs on the first show. It makes the window untitled and transparent,
 * stops touches outside from dismissing it, inflates the layout and resets the donut to 0.
 */
package com.app.iTrackFMS.api;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.app.iTrackFMS.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class Dialog_CircularProgress extends Dialog {

    private LinearLayout ll_progress_dialog;
    private Activity activity;
    public DonutProgress donut_progress;
    public Dialog_CircularProgress(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_circular_progress);

        initUI();
    }

    private void initUI() {

        ll_progress_dialog = (LinearLayout) findViewById(R.id.ll_progress_dialog);

        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        donut_progress.setProgress(0);

    }

    /**
     * Calling this while the dialog is already visible does nothing, so repeated calls never stack
     * dialogs.
     */
    public void showProgressDialog() {
        if (isShowing()) {
            return;
        }
        show();
    }

    public void dismissProgressDialog() {

        dismiss();
    }

    /**
     * Works only after the dialog has been shown once, because donut_progress is assigned in
     * onCreate.
     */
    public void setProgress(int progress){

        donut_progress.setProgress(progress);

    }

}
