/*
 * Shows the server list as rows, each with a name, a URL and delete, edit and set-default actions.
 * An add button taken from ChangeApiEndPoint.ivAdd opens the same dialog that editing uses. Every
 * change mutates the serverBeans list handed in by the caller, stores the whole list through
 * saveAllServers and refreshes the rows with notifyDataSetChanged. Because the caller keeps that
 * same instance, its own checks see each change. The default row is found by comparing each URL
 * with ApiManager.getBaseURL(), and choosing a new default writes base_url, sp_server_pos,
 * client_id and client_secret.
 */
package com.app.iTrackFMS.api.endpoint;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.iTrackFMS.R;
import com.app.iTrackFMS.api.ApiManager;
import com.app.iTrackFMS.util.CustomToast;
import com.app.iTrackFMS.util.SharedPrefsHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ServerAdapter extends ArrayAdapter<ServerBean> {

    Activity activity;
    ArrayList<ServerBean> serverBeans;
    CustomToast customToast;
    SharedPrefsHelper sharedPrefsHelper;

    public ServerAdapter(Activity activity, ArrayList<ServerBean> serverBeans) {
        // The super call gets no data list, so the ArrayAdapter's own storage stays empty;
        // getCount and getView read serverBeans instead.
        super(activity, R.layout.lv_server_row);
        this.activity = activity;
        // Keeps the caller's list itself rather than a copy, so edits made here change the list
        // that the server list dialog checks on save.
        this.serverBeans = serverBeans;
        customToast = new CustomToast(activity);
        sharedPrefsHelper = SharedPrefsHelper.getInstance();

        // ivAdd is null until showServerListDialog has run; in that case no add listener is
        // attached.
        if (ChangeApiEndPoint.ivAdd != null) {
            ChangeApiEndPoint.ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add dialog opens only while the list holds fewer than ten entries;
                    // listPos 0 is ignored when isEdit is false.
                    if (serverBeans.size() >= 10) {
                        customToast.showToast("You can add up to 5 server endpoints", 0, Toast.LENGTH_SHORT);
                    } else {
                        showAddApiEndpointDialog(0, false);
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return serverBeans.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: child views are looked up once per inflated row, cached in a
        // ViewHolder tag, then rebound on each call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.lv_server_row, null);
            holder = new ViewHolder();
            holder.tvAPIEndpoitTittle = convertView.findViewById(R.id.tvAPIEndpoitTittle);
            holder.tvAPIEndpoit = convertView.findViewById(R.id.tvAPIEndpoit);
            holder.tvClientSecret = convertView.findViewById(R.id.tvClientSecret);
            holder.ivDeleteServer = convertView.findViewById(R.id.ivDeleteServer);
            holder.tvSetDefault = convertView.findViewById(R.id.tvSetDefault);
            holder.tvEdit = convertView.findViewById(R.id.tvEdit);
            holder.layClientSec = convertView.findViewById(R.id.layClientSec);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.tvAPIEndpoitTittle.setText(serverBeans.get(position).serverName);
        holder.tvAPIEndpoit.setText(serverBeans.get(position).serverURL);
        holder.tvClientSecret.setText(serverBeans.get(position).serverClientSecret);

        // The client secret row is always hidden.
        holder.layClientSec.setVisibility(View.GONE);
        // Listeners are set again on every bind, so a recycled row acts on its current position
        // and not the one it was first built for.
        holder.ivDeleteServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity, R.style.CustomAlertDialogTheme)
                        .setTitle("Confirm")
                        .setMessage("Are you sure? Do you want to delete this server?")
                        .setPositiveButton("Yes Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion removes the entry from the shared list, then stores the
                                // whole list with saveAllServers.
                                serverBeans.remove(position);
                                // The saved spinner position of a default below this row moves up with it.
                                int spServerPos = sharedPrefsHelper.get("sp_server_pos", 1);
                                // For example, with the default at adapter position 3 (stored as
                                // 4), deleting position 1 gives 2 < 4 and stores 3, while deleting
                                // a later row leaves it unchanged. When nothing is stored, the
                                // value read is 1.
                                if (position + 1 < spServerPos) sharedPrefsHelper.save("sp_server_pos", spServerPos - 1);
                                sharedPrefsHelper.saveAllServers(serverBeans);
                                customToast.showToast("Server has been removed successfully", 0, Toast.LENGTH_SHORT);
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Not Now", null)
                        .create()
                        .show();

            }
        });

        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddApiEndpointDialog(position, true);
            }
        });

        holder.tvSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making a row the default writes base_url, the offset position, client_id and
                // client_secret together.
                sharedPrefsHelper.save("base_url", serverBeans.get(position).serverURL);
                // Stored position is offset by one for the entry dropped from the list
                sharedPrefsHelper.save("sp_server_pos", position + 1);
                String host = "";
                try {
                    URL url = new URL(serverBeans.get(position).serverURL);
                    host = url.getHost();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                sharedPrefsHelper.save("client_id", host);
                sharedPrefsHelper.save("client_secret", serverBeans.get(position).serverClientSecret);
                notifyDataSetChanged();
            }
        });

        // A row is the default when its URL equals ApiManager.getBaseURL() ignoring case; that row
        // shows Default, with set-default and edit disabled and delete hidden, while every other
        // row keeps all three.
        holder.tvSetDefault.setText(ApiManager.getBaseURL().equalsIgnoreCase(serverBeans.get(position).serverURL) ?
                "Default" : "Set As Default");
        holder.tvSetDefault.setEnabled(!ApiManager.getBaseURL().equalsIgnoreCase(serverBeans.get(position).serverURL));
        holder.ivDeleteServer.setVisibility(!ApiManager.getBaseURL().equalsIgnoreCase(serverBeans.get(position).serverURL) ?
                View.VISIBLE : View.GONE);
        holder.tvEdit.setEnabled(!ApiManager.getBaseURL().equalsIgnoreCase(serverBeans.get(position).serverURL));

        return convertView;
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tvAPIEndpoitTittle, tvAPIEndpoit, tvClientSecret, tvEdit, tvSetDefault;
        LinearLayout layClientSec;
        ImageView ivDeleteServer;
    }

    /**
     * Shared by add and edit: when isEdit is true the fields are prefilled from listPos and saving
     * overwrites that bean in place; otherwise saving appends a new ServerBean.
     */
    public void showAddApiEndpointDialog(int listPos, boolean isEdit) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_api_endpoint_add);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDialogTittle = dialog.findViewById(R.id.tvDialogTittle);
        EditText etAPIEndpoitTittle = dialog.findViewById(R.id.etAPIEndpoitTittle);
        EditText etAPIEndpoit = dialog.findViewById(R.id.etAPIEndpoit);
        EditText etClientSecret = dialog.findViewById(R.id.etClientSecret);
        Button btnSaveAPIEndpoit = dialog.findViewById(R.id.btnSaveAPIEndpoit);
        ImageView ivClose = dialog.findViewById(R.id.ivClose);


        if (isEdit) {
            etAPIEndpoitTittle.setText(serverBeans.get(listPos).serverName);
            etAPIEndpoit.setText(serverBeans.get(listPos).serverURL);
            etClientSecret.setText(serverBeans.get(listPos).serverClientSecret);
        }


        // The client secret field is hidden, and the saved secret is always the fixed string "-".
        etClientSecret.setVisibility(View.GONE);

        btnSaveAPIEndpoit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and URL are trimmed before checking, so input made only of whitespace
                // counts as empty.
                String enteredServerName = etAPIEndpoitTittle.getText().toString().trim();
                String enteredURL = etAPIEndpoit.getText().toString().trim();
                String enteredClientSecret = "-";

                // Every check runs, so each invalid field shows its error at the same time;
                // nothing is saved unless all of them pass.
                boolean isAllSetRight = true;
                if (TextUtils.isEmpty(enteredServerName)) {
                    etAPIEndpoitTittle.setError("Pleasr enter server name/title");
                    isAllSetRight = false;
                }
                // Patterns.WEB_URL must match the whole trimmed text, so an empty URL also fails
                // here.
                if (!Patterns.WEB_URL.matcher(enteredURL).matches()) {
                    etAPIEndpoit.setError("Pleasr enter valid API endpoint URL");
                    isAllSetRight = false;
                }
                if (TextUtils.isEmpty(enteredClientSecret)) {
                    etClientSecret.setError("Pleasr enter valid API ID");
                    isAllSetRight = false;
                }

                if (isAllSetRight) {
                    if (isEdit) {
                        serverBeans.get(listPos).serverName = enteredServerName;
                        serverBeans.get(listPos).serverURL = enteredURL;
                        serverBeans.get(listPos).serverClientSecret = enteredClientSecret;
                    } else {
                        ServerBean serverBean = new ServerBean(enteredServerName, enteredURL, enteredClientSecret);
                        serverBeans.add(serverBean);
                    }
                    // The row refresh and saveAllServers both run after the change, which keeps
                    // the shown rows and the stored servers in step.
                    notifyDataSetChanged();
                    sharedPrefsHelper.saveAllServers(serverBeans);
                    customToast.showToast("Server has been added/modified successfully", 0, Toast.LENGTH_SHORT);
                    dialog.dismiss();
                }
            }
        });


        ivClose.setOnClickListener(v -> dialog.dismiss());

        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

}
