/*
 * Lets a user change which API server the app talks to, through dialogs built on the given
 * activity and values kept in SharedPrefsHelper. addActionOnLogo is the entry point: it counts
 * taps on the logo view and, on the tenth, calls showServerListDialog. That dialog lists the
 * stored servers through ServerAdapter, and it publishes its add button in the static ivAdd before
 * building that adapter. showApiEndpointDialog edits a single base_url value directly. The count,
 * handler and runnable fields carry the tap state from one click to the next.
 */
package com.app.iTrackFMS.api.endpoint;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.activity.ActivityLogin;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.util.ArrayList;

public class ChangeApiEndPoint {

    /**
     * Taps counted since the last two-second pause; runnable resets it to 0.
     */
    private int count = 0;
    Activity activity;

    SharedPrefsHelper sharedPrefsHelper;
    CustomToast customToast;

    public ChangeApiEndPoint(Activity activity) {
        this.activity = activity;
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        customToast = new CustomToast(activity);
    }

    /**
     * handler and runnable hold the pending counter reset, so the next tap can cancel it before
     * scheduling a new one.
     */
    Handler handler;
    Runnable runnable;

    /**
     * Shows one text field prefilled with the stored base_url and saves any non-empty text back
     * under that key; when base_url was never stored, the given default is shown instead.
     */
    private void showApiEndpointDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_api_endpoint);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        TextView tvAPIEndpoit = dialog.findViewById(R.id.tvAPIEndpoit);
        EditText etAPIEndpoit = dialog.findViewById(R.id.etAPIEndpoit);
        Button btnSaveAPIEndpoit = dialog.findViewById(R.id.btnSaveAPIEndpoit);


        // Appends the current endpoint below the label text already set by the layout, rather than
        // replacing that text.
        tvAPIEndpoit.setText(tvAPIEndpoit.getText() + "\nCurrent Endpoint:\n" + sharedPrefsHelper.get("base_url", "https://fleet.example/"));
        etAPIEndpoit.setText(sharedPrefsHelper.get("base_url", "https://fleet.example/"));
        btnSaveAPIEndpoit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredURL = etAPIEndpoit.getText().toString();
                // Only the empty string is rejected; the text is not trimmed or checked as a URL,
                // so a lone space is saved.
                if (enteredURL.isEmpty()) {
                    etAPIEndpoit.setError("Pleasr enter api URL");
                } else {
                    sharedPrefsHelper.save("base_url", enteredURL);
                    customToast.showToast("API endpoit has been saved", 0, Toast.LENGTH_LONG);
                    dialog.dismiss();
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.show();
        // Width and height are applied to the window after show(), so the dialog spans the screen
        // width.
        dialog.getWindow().setAttributes(lp);

    }


    /**
     * Static so ServerAdapter's constructor can attach the add-server listener; it is reassigned
     * each time showServerListDialog runs.
     */
    public static TextView ivAdd;

    public void showServerListDialog() {
        Dialog dialog = new Dialog(activity, R.style.TransparentThemeWhite);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_api_endpoint2);
        dialog.setCanceledOnTouchOutside(false);

        // Must be assigned before the ServerAdapter below is created, because its constructor
        // reads ivAdd to attach the add listener.
        ivAdd = dialog.findViewById(R.id.ivAdd);
        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        TextView tvAPIEndpoit = dialog.findViewById(R.id.tvAPIEndpoit);
        ListView lvServers = dialog.findViewById(R.id.lvServers);
        Button btnSaveAPIEndpoit = dialog.findViewById(R.id.btnSaveAPIEndpoit);


        // getAllServers must return at least one entry, because remove(0) on an empty ArrayList
        // throws IndexOutOfBoundsException. The same list instance goes to the adapter, so adds
        // and deletes made there are seen by the save check below.
        ArrayList<ServerBean> serverBeans = sharedPrefsHelper.getAllServers();
        serverBeans.remove(0);
        lvServers.setAdapter(new ServerAdapter(activity, serverBeans));
        btnSaveAPIEndpoit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is refused while the shared list is empty; otherwise, when the host is
                // the login screen, it reloads its server dropdown.
                if (serverBeans.isEmpty()) {
                    customToast.showToast("Please add at least 1 server endpoint", 0, Toast.LENGTH_SHORT);
                } else {
                    dialog.dismiss();
                    if (activity instanceof ActivityLogin) {
                        ((ActivityLogin) activity).loadServersToDropdown();
                    }
                }
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    // Ten taps on the logo, each within 2 seconds of the last, open the server list
    public void addActionOnLogo() {
        ImageView ivLogo = activity.findViewById(R.id.ivLogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked example: taps at 0s, 1s and so on up to 9s, each under 2s apart, bring
                // count to 10 and open the list. An eleventh tap makes it 11, which opens nothing
                // until a 2-second pause resets it to 0.
                count = count + 1;
                if (count > 0) {
                    // Cancelling the previous reset is what lets a steady run of taps keep
                    // counting; without it, the first tap's reset would clear the count 2 seconds
                    // in.
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            count = 0;
                            System.out.println("-- Counter reset : " + count);
                        }
                    };
                    // A new Handler is created on each tap, tied to the looper of the thread
                    // running onClick.
                    handler = new Handler();
                    handler.postDelayed(runnable, 2000);
                }
                System.out.println("-- Counter : " + count);
                if (count == 10) {
                    showServerListDialog();
                }
            }
        });
    }
}
